/*
 * Checks Bridge's calls the way Unity makes them, on a bare Robolectric activity: sharing an
 * image, requesting notification permission, and loading and showing interstitial and rewarded
 * ads. The ad tests read the messages that the UnityPlayer stub logs, in the form
 * AdMobListener.AdUnitStatusChanged(key:status). A status of 1 follows a load, and 0 follows a
 * show or a failed load. The ad stubs answer loads through the main looper, so Unity.idle() has to
 * run between a load and a show, or the show finds no ad.
 */
package br.com.belvizo.luccastoonplugin

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import br.com.belvizo.luccastoonplugin.usecases.Bridge
import br.com.belvizo.luccastoonplugin.views.NavTestActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    /**
     * JUnit builds a new instance for every test method, so each test gets a fresh host and
     * Bridge.
     */
    private val host = Unity.activity()
    private val bridge = Bridge()

    /**
     * For example, status("intro", 1) gives AdMobListener.AdUnitStatusChanged(intro:1).
     */
    private fun status(key: String, status: Int) = "AdMobListener.AdUnitStatusChanged($key:$status)"

    @Test
    fun shareImageOpensTheChooserWithTheImage() {
        // The file sits under filesDir, which the expected URI below maps to the files segment;
        // the bytes themselves are arbitrary.
        val image = File(host.filesDir, "shot.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }

        bridge.shareImage(image.path, host)

        val chooser = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.type!!.startsWith("image/"))
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The authority is the library package plus .fileprovider, the one ShareImage passes to
        // getUriForFile.
        assertEquals("content://br.com.belvizo.luccastoonplugin.fileprovider/files/shot.png", uri.toString())
    }

    @Test
    fun notificationPermissionIsRequestedFromAnActivityAndOnlyLoggedForOtherContexts() {
        bridge.RequestNotificationPermission(host)
        val request = shadowOf(host).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions)
        assertEquals(112, request.requestCode)

        // The application context is not an Activity, so no request is made; single() demands
        // exactly one log line under LUCCASTOONPLUGIN instead.
        bridge.RequestNotificationPermission(RuntimeEnvironment.getApplication())
        assertTrue(ShadowLog.getLogsForTag("LUCCASTOONPLUGIN").single().msg.startsWith("POST_NOTIFICATIONS RequestNotificationPermission exception"))
    }

    @Test
    fun anInterstitialReportsLoadedThenShown() {
        bridge.initializeAdmob(host)
        bridge.loadInterstitial(host, "ca-app-pub-3940256099942544/8691691433", "intro")
        // Runs the load answer that the stub posted; without it, showInterstitial would find no
        // loaded ad.
        Unity.idle()
        bridge.showInterstitial(host, "ca-app-pub-3940256099942544/8691691433", "intro")

        assertEquals(listOf(status("intro", 1), status("intro", 0)), Unity.messages())
    }

    @Test
    fun adsShownBeforeLoadingOrFailingToLoadReportNothingOrZero() {
        bridge.initializeAdmob(host)
        // Shows made before any load send nothing, which is why the expected list holds only the
        // two failed loads.
        bridge.showInterstitial(host, "unit", "early")
        bridge.showRewarded(host, "unit", "early")
        // An empty ad unit id makes the stubs fail the load, which reports status 0.
        bridge.loadInterstitial(host, "", "broken")
        bridge.loadRewarded(host, "", "brokenReward")
        Unity.idle()

        assertEquals(listOf(status("broken", 0), status("brokenReward", 0)), Unity.messages())
        // No rewarded ad was ever shown, so no reward was earned.
        assertFalse(bridge.hasAdReward())
    }

    @Test
    fun aRewardIsReadOnceAndTheDismissalIsReported() {
        bridge.initializeAdmob(host)
        bridge.loadRewarded(host, "ca-app-pub-3940256099942544/5224354917", "christmas")
        // hasRewardDismissed is already true before any rewarded ad has been shown.
        assertTrue(bridge.hasRewardDismissed())
        Unity.idle()
        bridge.showRewarded(host, "ca-app-pub-3940256099942544/5224354917", "christmas")

        // The first read returns the reward and the second returns false, so reading the reward
        // also consumes it.
        assertTrue(bridge.hasAdReward())
        assertFalse(bridge.hasAdReward())
        assertTrue(bridge.hasRewardDismissed())
        // Called on the class, not on an instance; the text reaches Unity unchanged, as the last
        // expected message shows.
        Bridge.updateHasRewardedAd("true")
        assertEquals(listOf(status("christmas", 1), status("christmas", 0), "AdMobListener.UpdateHasRewardedAd(true)"), Unity.messages())
    }

    @Test
    fun navTestActivityOpensItsLayout() {
        val screen = Robolectric.buildActivity(NavTestActivity::class.java).setup().get()
        // The content frame holds exactly one child, the inflated layout.
        assertEquals(1, screen.findViewById<ViewGroup>(android.R.id.content).childCount)
    }
}
