/*
 * Holds per-video reaction counts that Gson reads in and toString writes back out as JSON text.
 */
package br.com.belvizo.luccastoonplugin.entities

import com.google.gson.annotations.SerializedName

data class ReactionInfo(@SerializedName("video_id") val videoId: Int,
                        @SerializedName("heart") val heart: Int,
                        @SerializedName("happy") val happy: Int,
                        @SerializedName("scared") val scared: Int,
                        @SerializedName("cry") val sad: Int) {

    override fun toString(): String {
        // Builds the JSON by hand, putting the counts in a reactions array of one-key objects
        // ordered heart, scared, cry, happy.
        return "{\"video_id\":${videoId},\"reactions\":[{\"heart\":${heart}},{\"scared\":${scared}},{\"cry\":${sad}},{\"happy\":${happy}}]}"
    }
}
