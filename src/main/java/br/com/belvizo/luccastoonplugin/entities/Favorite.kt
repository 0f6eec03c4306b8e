/*
 * Describes one favorite video parsed from the favorites JSON. PlaylistProvider matches favorites
 * to playlist entries by id alone.
 */
package br.com.belvizo.luccastoonplugin.entities

data class Favorite(
    val id: Int,
    val title: String,
    val duration: String,
    val thumb: String,
    val m3u8: String,
    val videoFile: String
) {
    override fun toString(): String {
        return "Favorite(id=$id, title='$title', duration='$duration', thumb='$thumb', m3u8='$m3u8', videoFile='$videoFile')"
    }
}
