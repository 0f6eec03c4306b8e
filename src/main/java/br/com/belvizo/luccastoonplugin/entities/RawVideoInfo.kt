/*
 * One video entry as Gson reads it from JSON, each field bound to the key named in its
 * SerializedName.
 */
package br.com.belvizo.luccastoonplugin.entities

import com.google.gson.annotations.SerializedName

/**
 * duration is kept as a String, exactly as the JSON gives it.
 */
data class RawVideoInfo(@SerializedName("id") val id: Int,
                     @SerializedName("title") val title: String,
                     @SerializedName("thumb") val thumb: String,
                     @SerializedName("m3u8") val m3u8: String,
                     @SerializedName("videoFile") val videoFile: String,
                     @SerializedName("duration") val duration: String)
