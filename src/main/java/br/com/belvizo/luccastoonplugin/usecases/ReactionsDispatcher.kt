/*
 * Keeps per-video counts of four reaction types and posts them to a reactions server when the
 * video changes or a caller flushes them. registerReaction increments the counters.
 * dispatchReactions takes a snapshot of them and resets them, and sendPostRequest sends that
 * snapshot in a coroutine through an asynchronous OkHttp call. Both public methods read and write
 * the same unsynchronized fields.
 */
package br.com.belvizo.luccastoonplugin.usecases

import br.com.belvizo.luccastoonplugin.entities.ReactionInfo
import br.com.belvizo.luccastoonplugin.utils.Debug
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

class ReactionsDispatcher {
    /**
     * A value of -1 means no reactions are pending, and dispatchReactions sends nothing while it
     * holds.
     */
    private var videoId: Int = -1
    private var heartCount = 0
    private var happyCount = 0
    private var scaredCount = 0
    private var sadCount = 0

    val client = OkHttpClient()
    // The system property "reactions.url" points the dispatcher at another server.
    val REACTIONS_URL: String = System.getProperty("reactions.url", "https://reactions.example/api/v1/reaction/")

    fun registerReaction(videoId: Int, reactionType: Int) {
        Debug.log("registerReaction videoId = $videoId, reactionType = $reactionType")

        // Example: registerReaction(5,0) twice, then registerReaction(7,1). The first call finds
        // -1, so nothing is sent. The third call posts heart=2 for video 5, resets the counters,
        // then counts happy=1 for video 7.
        if (videoId != this.videoId) {
            dispatchReactions()
        }

        this.videoId = videoId
        // Reaction types outside 0..3 change no counter, but the video id is still recorded.
        when (reactionType) {
            0 -> heartCount++
            1 -> happyCount++
            2 -> scaredCount++
            3 -> sadCount++
        }
    }

    fun dispatchReactions() {
        if (videoId == -1) {
            return
        }
        Debug.log("dispatchReactions -> videoid = $videoId, heartCount = $heartCount, happyCount = $happyCount, scaredCount = $scaredCount, sadCount = $sadCount")
        val reactionInfo = ReactionInfo(videoId, heartCount, happyCount, scaredCount, sadCount)
        // ReactionInfo is built before the reset below, so clearing the fields does not change the
        // queued body. Its string form is sent with a JSON media type.
        sendPostRequest(reactionInfo.toString())
        videoId = -1
        heartCount = 0
        happyCount = 0
        scaredCount = 0
        sadCount = 0
    }

    private fun sendPostRequest(reactionsInfoJson: String) {
        GlobalScope.launch {
            Debug.log("reactionsInfoJson ->\n$reactionsInfoJson")
            val requestBody =
                reactionsInfoJson.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

            val request = Request.Builder()
                .url(REACTIONS_URL)
                .post(requestBody)
                .build()

            // enqueue runs the call on OkHttp's own threads, and a failure is only printed.
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                }

                override fun onResponse(call: Call, response: Response) {
                    response.use {
                        if (!response.isSuccessful) throw IOException("Unexpected code $response")

                        for ((name, value) in response.headers) {
                            Debug.log("$name: $value")
                        }

                        println(response.body!!.string())
                    }
                }
            })
        }
    }
}
