/*
 * Drives the plug-in the way Unity would. It starts a local reactions server and points the
 * reactions.url property at it, sets up ads and loads the intro interstitial on a bare Robolectric
 * activity, then asks Bridge to start the video or movie player. The activity Bridge tried to
 * start is read back from the host's shadow and built from that same intent, so its extras reach
 * it. After a second of main-looper time the example prints the screen's title and each list row;
 * once the screen is torn down it prints every message logged for Unity. main runs the test
 * through JUnit so it can be launched as a plain program.
 */
package example

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.belvizo.luccastoonplugin.R
import br.com.belvizo.luccastoonplugin.Unity
import br.com.belvizo.luccastoonplugin.entities.Constants
import br.com.belvizo.luccastoonplugin.usecases.Bridge
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import reactions.ReactionsServer
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess

/**
 * The start: does Unity's part under Robolectric (the Android host here) and prints what opened.
 * Data folder: -Dexample.data (default example/data); -Dexample.movie=true opens the movie player.
 * Run with: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {

    @Test
    fun start() {
        val folder = File(System.getProperty("example.data", "example/data")).absolutePath
        val server = ReactionsServer.start()
        // The property is set before Bridge or any player runs, so code that reads reactions.url
        // later finds the local server.
        System.setProperty("reactions.url", server.url())

        val unityActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val bridge = Bridge()
        bridge.initializeAdmob(unityActivity)
        bridge.loadInterstitial(unityActivity, Constants.AD_UNIT_INTRO_INTERSTITIAL_ID, Constants.INTRO_INTERSTITIAL)
        // The order is folder, playlist, favourites, reactions, config, and both start calls take
        // the five values in exactly that order.
        val paths = arrayOf(folder, "$folder/Playlist.json", "$folder/Favorites.json", "$folder/Reactions.json", "$folder/Config.json")
        // toBoolean() on a missing property gives false, so the video player is the default.
        if (System.getProperty("example.movie").toBoolean()) {
            // The 0 is the index of the item to start at; with 1 the movie screen would open on
            // the second item.
            bridge.startMoviePlayer(paths[0], paths[1], paths[2], paths[3], paths[4], 0, unityActivity)
        } else {
            bridge.startPlayer(paths[0], paths[1], paths[2], paths[3], paths[4], 0, true, unityActivity)
        }

        // Robolectric records started activities instead of launching them, so the screen is built
        // by hand from this intent; if Bridge started nothing, the intent is null and the next
        // line fails.
        val intent = shadowOf(unityActivity).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        // Advances the main looper by one simulated second so posted work runs before the screen
        // is read, such as the ad stubs' load answers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val screen = controller.get()
        println("opened: ${screen.javaClass.simpleName}")
        // Both player screens carry this view, as their tests read it on each.
        println("title: ${screen.findViewById<TextView>(R.id.videoTitleTextView).text}")
        // ?.let skips the listing when the screen has no video list.
        screen.findViewById<RecyclerView>(R.id.videosRecyclerView)?.let { list ->
            for (position in 0 until list.adapter!!.itemCount) {
                // Unity.row binds a fresh holder, so every position prints, including rows that
                // were never laid out.
                val row = Unity.row(screen, position)
                println("list: ${row.titleTextView.text} (${row.videoLengthTextView.text})")
            }
        }
        // Tearing the screen down first lets close-time work happen before the log is printed and
        // the server stops, such as posting reactions.
        controller.pause().stop().destroy()
        // These lines come from the UnityPlayer stub, one per UnitySendMessage call, in the form
        // object.method(message).
        ShadowLog.getLogsForTag("UnityPlayer").forEach { println("sent to Unity: ${it.msg}") }
        server.stop()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // The exit code is 1 when any failure was reported, after each failure's trace is
            // printed to stderr.
            val result = JUnitCore.runClasses(StartExample::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
