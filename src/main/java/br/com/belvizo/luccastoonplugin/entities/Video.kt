/*
 * Holds the same video fields as RawVideoInfo, plus mutable favorite and playing flags.
 */
package br.com.belvizo.luccastoonplugin.entities

data class Video(
    val id: Int,
    val title: String,
    val thumb: String,
    val m3u8: String,
    val videoFile: String,
    val duration: String,
    var isFavorite: Boolean = false,
    var isPlaying: Boolean = false
) {

    override fun toString(): String {
        return "Video(id=$id, title='$title', thumb='$thumb', m3u8='$m3u8', videoFile='$videoFile', isFavorite=$isFavorite, isPlaying=$isPlaying)"
    }
}
