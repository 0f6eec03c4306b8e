/*
 * Starts the movie player through Bridge at index 1 and checks the queue built from the copied
 * data and that no movie is marked favourite. It then checks that the title follows both player
 * seeks and list taps, that taps on the player switch its layout back and forth, and that the back
 * button closes the screen and sends Unity a single message.
 */
package br.com.belvizo.luccastoonplugin

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import br.com.belvizo.luccastoonplugin.data.PlaylistProvider
import br.com.belvizo.luccastoonplugin.usecases.Bridge
import br.com.belvizo.luccastoonplugin.views.MoviePlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MoviePlayerActivityTest {

    @Test
    fun startMoviePlayerPlaysTheMoviesAndTellsUnityWhenClosed() {
        val host = Unity.activity()
        val data = Unity.data()
        Bridge().startMoviePlayer(data.path, "$data/Playlist.json", "$data/Favorites.json", "$data/Reactions.json", "$data/Config.json", 1, host)
        val screen = Unity.open(MoviePlayerActivity::class.java, shadowOf(host).nextStartedActivity).get()

        val player = Unity.player(screen)
        // The local item is resolved against the data folder given to startMoviePlayer, and the
        // remote ones keep their URLs, all in playlist order.
        assertEquals(listOf("https://cdn.example/movies/rainbow/index.m3u8", "$data/counting.mp4", "https://cdn.example/movies/night/index.m3u8"),
            Unity.queued(player))
        assertTrue(PlaylistProvider.playList.none { it.isFavorite })
        assertEquals("Counting to Ten", screen.findViewById<TextView>(R.id.videoTitleTextView).text.toString())
        // seekTo(windowIndex, position) moves to the third item; the title changes with no idle
        // needed.
        player.seekTo(2, 0)
        assertEquals("The Night Sky", screen.findViewById<TextView>(R.id.videoTitleTextView).text.toString())
        Unity.row(screen, 0).videoThumbImageView.performClick()
        assertEquals("Colours of the Rainbow", screen.findViewById<TextView>(R.id.videoTitleTextView).text.toString())

        val playerContainer = screen.findViewById<View>(R.id.playerContainer)
        playerContainer.performClick()
        // After the first tap, the player's top is pinned below the back button.
        assertEquals(R.id.backButton, (playerContainer.layoutParams as ConstraintLayout.LayoutParams).topToBottom)
        // Lets the first tap's layout transition run out before the second tap.
        Unity.idle()
        playerContainer.performClick()
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, (playerContainer.layoutParams as ConstraintLayout.LayoutParams).topToTop)

        screen.findViewById<View>(R.id.backButton).performClick()
        assertTrue(screen.isFinishing)
        // Unity gets exactly one message, the one sent on close, in this exact wording.
        assertEquals(listOf("BackgroundWatcher.ReturnToMetaverseCinema(Androd native call)"), Unity.messages())
    }
}
