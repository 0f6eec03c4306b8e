/*
 * Holds the base URLs parsed from the config JSON. PlaylistProvider prepends them, unchanged, to
 * each playlist entry's thumb and m3u8 paths.
 */
package br.com.belvizo.luccastoonplugin.entities

import com.google.gson.annotations.SerializedName

data class Config(
    @SerializedName("baseDownloadUrl")
    val baseDownloadUrl: String,
    @SerializedName("baseStreamingUrl")
    val baseStreamingUrl: String,
    @SerializedName("baseThumbUrl")
    val baseThumbUrl: String,
    @SerializedName("baseMovieStreamingUrl")
    val baseMovieStreamingUrl:String
)
