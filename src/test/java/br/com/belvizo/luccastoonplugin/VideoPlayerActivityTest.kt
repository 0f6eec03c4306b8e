/*
 * Runs the video player the way Unity starts it. Each test copies the shipped data, has Bridge
 * start the player at an index, and builds the screen from the intent. The tests follow one item
 * change through the title, favourite icon, list highlight and ad messages, and switch layouts
 * with taps. They also rewrite Favorites.json and count reactions, checking that the counts reach
 * a local server on a video change and on close. The last test rebuilds the player's data when no
 * Bridge call came first. The click helper idles after each click, so layout and animation work
 * posted by the click has run before the next assertion.
 */
package br.com.belvizo.luccastoonplugin

import android.graphics.Color
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import br.com.belvizo.luccastoonplugin.data.ContextProvider
import br.com.belvizo.luccastoonplugin.data.PlayerDataProvider
import br.com.belvizo.luccastoonplugin.data.PlaylistProvider
import br.com.belvizo.luccastoonplugin.views.VideoPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import reactions.ReactionsServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoPlayerActivityTest {
    /**
     * Made per test instance, so one test's favourite changes never reach another.
     */
    private val data = Unity.data()

    /**
     * Uses a fresh host each time; the first test builds its own host so that it can check the
     * registered context.
     */
    private fun open(playIndex: Int) = Unity.open(VideoPlayerActivity::class.java, Unity.startPlayer(Unity.activity(), data, playIndex))

    private fun VideoPlayerActivity.title() = findViewById<TextView>(R.id.videoTitleTextView).text.toString()

    /**
     * createdFromResId names the drawable resource the background was loaded from, so icons
     * compare by id.
     */
    private fun VideoPlayerActivity.favoriteIcon() = shadowOf(findViewById<ImageButton>(R.id.favoritesButton).background).createdFromResId

    private fun VideoPlayerActivity.player() = Unity.player(this)

    private fun VideoPlayerActivity.row(position: Int) = Unity.row(this, position)

    private fun VideoPlayerActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        Unity.idle()
    }

    private fun VideoPlayerActivity.constraints(id: Int) = findViewById<View>(id).layoutParams as ConstraintLayout.LayoutParams

    @Test
    fun startPlayerOpensThePlaylistAtPlayIndex() {
        val host = Unity.activity()
        val controller = Unity.open(VideoPlayerActivity::class.java, Unity.startPlayer(host, data, 2))
        val screen = controller.get()

        // Bridge registers the calling activity, not the player screen, as the shared context.
        assertSame(host, ContextProvider.context)
        assertEquals("The Night Sky", screen.title())
        // Item 2 starts as a favourite, taken from the shipped Favorites.json.
        assertEquals(R.drawable.pl_btn_favorite_active, screen.favoriteIcon())
        assertEquals(listOf("Colours of the Rainbow", "Counting to Ten", "The Night Sky"), (0..2).map { screen.row(it).titleTextView.text.toString() })
        assertEquals("https://cdn.example/thumbs/rainbow.jpg", PlaylistProvider.playList[0].thumb)
        val player = screen.player()
        // All three items are queued, and playIndex 2 chose the item that plays first.
        assertEquals(2, player.currentWindowIndex)
        // The local item is resolved against the copied data folder, while the remote ones keep
        // their URLs.
        assertEquals(listOf("https://cdn.example/stream/rainbow/index.m3u8", "$data/counting.mp4", "https://cdn.example/stream/night/index.m3u8"),
            Unity.queued(player))

        // Back from another app: the screen's new player replaces the old one, which is released.
        controller.pause().stop().restart().resume()
        // A released player ends its playback thread; if the thread were still alive after the
        // five-second join, the old player would not have been released.
        player.playbackLooper.thread.join(5_000)
        assertFalse(player.playbackLooper.thread.isAlive)
        // The new player resumes at the same item, index 2.
        assertEquals(2, screen.player().currentWindowIndex)
    }

    @Test
    fun aMediaChangeShowsAnAdAndUpdatesTitleFavoriteAndHighlight() {
        val screen = open(0).get()
        assertEquals(R.drawable.pl_btn_favorite_normal, screen.favoriteIcon())
        // Counts the messages sent while opening, so that only those caused by the tap are
        // compared.
        val shown = Unity.messages().size

        screen.row(2).videoThumbImageView.performClick()
        Unity.idle()

        assertEquals(2, screen.player().currentWindowIndex)
        assertEquals("The Night Sky", screen.title())
        assertEquals(R.drawable.pl_btn_favorite_active, screen.favoriteIcon())
        // The playing row's title turns #FAD802, while the other rows stay white.
        assertEquals(Color.parseColor("#FAD802"), screen.row(2).titleTextView.currentTextColor)
        assertEquals(Color.WHITE, screen.row(0).titleTextView.currentTextColor)
        val ad = "AdMobListener.AdUnitStatusChanged(${Unity.PLAYER_AD}"
        // The item change shows the interstitial loaded earlier (status 0) and then loads the next
        // one (status 1).
        assertEquals(listOf("$ad:0)", "$ad:1)"), Unity.messages().drop(shown))
    }

    @Test
    fun aTapOnThePlayerSwitchesBetweenFullScreenAndWindowed() {
        val screen = open(0).get()
        // The player opens full screen, its bottom tied to the parent's bottom.
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, screen.constraints(R.id.playerContainer).bottomToBottom)

        screen.click(R.id.playerContainer)
        // After one tap it is windowed, its bottom pinned above the video list.
        assertEquals(R.id.videosRecyclerView, screen.constraints(R.id.playerContainer).bottomToTop)

        screen.click(R.id.playerContainer)
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, screen.constraints(R.id.playerContainer).bottomToBottom)
    }

    @Test
    fun theFavoritesButtonTogglesTheVideoAndRewritesFavoritesJson() {
        val screen = open(0).get()
        // Reads the ids in file order with a regex rather than parsing the JSON; for example,
        // ..."id":13..."id":11... gives [13, 11].
        fun favoriteIds() = Regex("\"id\":(\\d+)").findAll(File(data, "Favorites.json").readText()).map { it.groupValues[1].toInt() }.toList()

        screen.click(R.id.favoritesButton)
        assertEquals(R.drawable.pl_btn_favorite_active, screen.favoriteIcon())
        // Video 0 (id 11) is appended after the existing entry 13.
        assertEquals(listOf(13, 11), favoriteIds())

        screen.click(R.id.favoritesButton)
        assertEquals(R.drawable.pl_btn_favorite_normal, screen.favoriteIcon())
        // A second tap removes 11 again and leaves 13 alone.
        assertEquals(listOf(13), favoriteIds())
    }

    @Test
    fun reactionsAreCountedPerVideoAndPostedOnAVideoChangeAndOnClose() {
        val server = ReactionsServer.start()
        // Set before the screen opens, so its reactions are posted to this server.
        System.setProperty("reactions.url", server.url())
        val controller = open(0)
        val screen = controller.get()

        screen.click(R.id.reactionsButton)
        // Opening the reactions panel moves loveButton's end onto the parent's end.
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, screen.constraints(R.id.loveButton).endToEnd)
        screen.click(R.id.loveButton)
        // A reaction shows its matching image, here heart for love.
        assertEquals(R.drawable.heart, shadowOf(screen.findViewById<ImageView>(R.id.reactionImage).drawable).createdFromResId)
        screen.click(R.id.loveButton)
        screen.click(R.id.laughButton)
        // Changing to video 12 posts video 11's counts: heart 2, happy 1.
        screen.row(1).videoThumbImageView.performClick()
        // This sad reaction counts for video 12 and stays unposted until the screen closes.
        screen.click(R.id.sadButton)

        Unity.await { server.totals(11).isNotEmpty() }
        // All four kinds are posted, zeros included.
        assertEquals(mapOf("cry" to 0, "happy" to 1, "heart" to 2, "scared" to 0), server.totals(11))
        assertTrue(server.totals(12).isEmpty())

        // Destroying the screen posts the pending count for video 12.
        controller.pause().stop().destroy()
        Unity.await { server.totals(12).isNotEmpty() }
        assertEquals(mapOf("cry" to 1, "happy" to 0, "heart" to 0, "scared" to 0), server.totals(12))
        server.stop()
    }

    @Test
    fun theBackButtonClosesThePlayer() {
        val screen = open(0).get()
        screen.click(R.id.backButton)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun startedWithoutBridgeItRebuildsItsDataFromTheFilesDirAndClosesWithNoPlaylist() {
        // Nulls the providers' static fields by reflection so the screen starts as if Bridge had
        // never run; the set only matches fields named playerData or playList.
        for (provider in listOf(PlayerDataProvider, PlaylistProvider)) {
            provider.javaClass.declaredFields.filter { it.name in setOf("playerData", "playList") }
                .forEach { it.isAccessible = true; it.set(null, null) }
        }
        // Only create runs, and no intent is given.
        val screen = Robolectric.buildActivity(VideoPlayerActivity::class.java).create().get()
        Unity.idle()

        // The rebuilt paths point into Resources under the external files folder.
        val resources = File(screen.getExternalFilesDir(null), "Resources")
        assertEquals("$resources/Playlist.json", PlayerDataProvider.playerData.playlistJsonPath)
        assertEquals("$resources/Favorites.json", PlayerDataProvider.playerData.favoritesJsonPath)
        assertTrue(PlayerDataProvider.playerData.shouldDisplayAds)
        // The ad still loads under the player's key, reporting status 1, before the screen closes.
        assertEquals(listOf("AdMobListener.AdUnitStatusChanged(${Unity.PLAYER_AD}:1)"), Unity.messages())
        // No playlist file exists in that folder, so the screen finishes itself.
        assertTrue(screen.isFinishing)
    }
}
