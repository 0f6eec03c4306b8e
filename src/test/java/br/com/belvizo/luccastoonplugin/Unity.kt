/*
 * Helpers that the Robolectric tests share. startPlayer sets up ads, has Bridge start the video
 * player and returns the intent Bridge tried to launch. open builds that intent into the real
 * screen and idles, and row, player and queued then read that screen. messages reads what the
 * UnityPlayer stub logged, and await polls for work finished off the main thread.
 */
package br.com.belvizo.luccastoonplugin

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import br.com.belvizo.luccastoonplugin.usecases.Bridge
import br.com.belvizo.luccastoonplugin.views.PlayerFragment
import br.com.belvizo.luccastoonplugin.views.VideosAdapter
import com.google.android.exoplayer2.Player
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.nio.file.Files
import java.time.Duration

/** What the tests need of Unity's side: its activity, the shipped data and the messages it got. */
object Unity {
    /** The key that VideoPlayerActivity loads and shows its interstitials under. */
    const val PLAYER_AD = "ca-app-pub-0000000000000000/0000000000"

    /**
     * A bare Activity driven through create, start and resume; it serves as the host that calls
     * Bridge.
     */
    fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** A fresh copy of example/data, since the player rewrites Favorites.json. */
    fun data(): File {
        val folder = Files.createTempDirectory("data").toFile()
        // The path is relative to the working directory; run from anywhere else, copyRecursively
        // throws NoSuchFileException.
        File("example/data").copyRecursively(folder)
        return folder
    }

    fun startPlayer(host: Activity, data: File, playIndex: Int): Intent {
        Bridge().initializeAdmob(host)
        Bridge().startPlayer(data.path, "$data/Playlist.json", "$data/Favorites.json", "$data/Reactions.json", "$data/Config.json", playIndex, true, host)
        // Robolectric records the start instead of performing it; the value is null when Bridge
        // started nothing.
        return shadowOf(host).nextStartedActivity
    }

    fun <T : Activity> open(type: Class<T>, intent: Intent): ActivityController<T> {
        val controller = Robolectric.buildActivity(type, intent).setup()
        // setup has run create through resume; idling lets posted work finish before the test
        // reads the screen, such as the ad stubs' load answers.
        idle()
        return controller
    }

    /** Runs what is due on the main thread, layout transitions and reaction animations included. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /** The player of a screen's PlayerFragment. */
    fun player(screen: AppCompatActivity) = (screen.supportFragmentManager.findFragmentById(R.id.playerContainer) as PlayerFragment).player

    /** The list's row at position, bound by the screen's own adapter. */
    fun row(screen: Activity, position: Int): VideosAdapter.VideosViewHolder {
        val list = screen.findViewById<RecyclerView>(R.id.videosRecyclerView)
        val adapter = list.adapter as VideosAdapter
        // Creates a holder of view type 0 and binds it, so any position can be read whether or not
        // it was laid out.
        return adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, position) }
    }

    /** The URIs queued in the player, in order. */
    fun queued(player: Player) = (0 until player.mediaItemCount).map { player.getMediaItemAt(it).playbackProperties!!.uri.toString() }

    /**
     * Tests compare whole lists, relying on the log starting empty in each test.
     */
    fun messages(): List<String> = ShadowLog.getLogsForTag("UnityPlayer").map { it.msg }

    fun await(condition: () -> Boolean) {
        // Polls every 20 ms for at most 10 seconds and returns quietly on timeout, so the
        // assertion that follows reports the failure.
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
    }
}
