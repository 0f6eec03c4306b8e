/*
 * Loads, caches and shows interstitial and rewarded ads from the Mobile Ads SDK, storing each
 * loaded ad under a key chosen by the caller. initializeAdMob must run first because it creates
 * both maps, which the load methods then fill and the show methods read. Every public method posts
 * its work through runOnUiThread, so the maps are read and changed on the UI thread. Status goes
 * out through Bridge.adUnitStatusChanged: 1 when an ad has loaded, and 0 when a load fails or an
 * ad starts showing. When an ad starts showing, its entry is removed so that the same key can be
 * loaded again.
 */
package br.com.belvizo.luccastoonplugin.usecases

import android.app.Activity
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

object AdMobOperations {
    /**
     * Each map is keyed by the caller's key, not by ad unit id; it is assigned only in
     * initializeAdMob, and reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var interstitialAds: HashMap<String, InterstitialAd>
    private lateinit var rewardedAds: HashMap<String, RewardedAd>


    /**
     * The getter rebuilds this on every read from the SDK's current configuration, marking
     * requests as child-directed and registering the listed ids as test devices.
     */
    private val adMobConfiguration: RequestConfiguration
        get() = MobileAds.getRequestConfiguration().toBuilder()
            .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
            .setTestDeviceIds(
                listOf(
                    "70175383B5FC9E58CEFD822DA8B841D9",
                    "616881BA5F908AF18EDE814FB06D504E",
                    "3D0EFA586C071E630464F2BB9F02F2A0",
                    "9A91FAF7CF9D61D26B87EB7D1658B4D8",
                    "C1E92152A7739D9CE839A8679BA13737"
                )
            )
            .build()

    fun initializeAdMob(activity: Activity) {
        activity.runOnUiThread {
            // The request configuration is applied before the SDK is initialized.
            MobileAds.setRequestConfiguration(adMobConfiguration)
            MobileAds.initialize(activity.applicationContext) {}
            // The maps are replaced here, so calling initializeAdMob again drops any ads already
            // cached.
            interstitialAds = HashMap()
            rewardedAds = HashMap()
        }
    }

    /**
     * Each load gets a new request with no extra parameters.
     */
    private fun getAdRequest(): AdRequest {
        return AdRequest.Builder().build()
    }

    /*
        Interstitial Ads
     */
    fun loadInterstitialAd(activity: Activity, adUnitId: String, key: String){
        activity.runOnUiThread {
            // A key that is already cached is not loaded again; a key whose load has not yet
            // finished is not in the map, so calling again starts another load.
            if(!interstitialAds.containsKey(key)) {
                Log.d("DEBUGPLUGIN", "Ad started loading. $key")
                InterstitialAd.load(activity.applicationContext, adUnitId, getAdRequest(), object : InterstitialAdLoadCallback() {

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        Log.d("DEBUGPLUGIN", "Ad failed to load. $key")
                        Log.d("DEBUGPLUGIN", adError.message)
                        // Nothing is cached on failure, so a later call with the same key tries
                        // the load again.
                        Bridge.adUnitStatusChanged(key, 0)
                    }

                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        Log.d("DEBUGPLUGIN", "Ad was loaded. $key")
                        Bridge.adUnitStatusChanged(key, 1)
                        // The callback is attached before the ad is stored, so it is in place for
                        // any show.
                        interstitialAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                Log.d("DEBUGPLUGIN", "Ad was dismissed.")
                            }

                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                Log.d("DEBUGPLUGIN", "Ad failed to show.")
                            }

                            override fun onAdShowedFullScreenContent() {
                                Log.d("DEBUGPLUGIN", "Ad showed fullscreen content.")
                                // After the ad starts showing, status returns to 0 and the key is
                                // freed so the next loadInterstitialAd call fetches a new ad.
                                Bridge.adUnitStatusChanged(key, 0)
                                interstitialAds.remove(key)
                            }
                        }
                        interstitialAds[key] = interstitialAd
                    }
                })
            } else {
                Log.d("DEBUGPLUGIN", "Ad already loaded. $key")
            }
        }
    }

    fun showInterstitial(activity: Activity, adUnitId: String, key: String){
        activity.runOnUiThread {
            // Only ads whose onAdLoaded has run are in the map; otherwise the call only logs.
            if (interstitialAds.containsKey(key)){
                interstitialAds[key]?.show(activity)
            } else {
                Log.d("DEBUGPLUGIN", "The interstitial ad wasn't ready yet.");
            }
        }
    }

    /*
       Rewarded Ads
    */
    fun loadRewardedAd(activity: Activity, adUnitId: String, key: String) {
        activity.runOnUiThread {
            if (!rewardedAds.containsKey(key)) {
                Log.d("DEBUGPLUGIN", "Rewarded Ad started loading. $key")
                RewardedAd.load(activity.applicationContext, adUnitId, getAdRequest(), object : RewardedAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        Log.d("DEBUGPLUGIN", "Rewarded Ad failed to load. $key")
                        Log.d("DEBUGPLUGIN", adError.message)
                        Bridge.adUnitStatusChanged(key, 0)
                    }

                    override fun onAdLoaded(rewardedAd: RewardedAd) {
                        Log.d("DEBUGPLUGIN", "Rewarded Ad was loaded. $key")
                        Bridge.adUnitStatusChanged(key, 1)
                        // The ad becomes showable for this key here; showRewarded looks it up by
                        // the same key.
                        rewardedAds[key] = rewardedAd

                        rewardedAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                Log.d("DEBUGPLUGIN", "Rewarded Ad was dismissed.")
                                // Dismissal is reported separately from the reward, so the caller
                                // is told about both the close and any reward earned.
                                Bridge.onDismissReward(key)
                            }

                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                Log.d("DEBUGPLUGIN", "Rewarded Ad failed to show.")
                            }

                            override fun onAdShowedFullScreenContent() {
                                Log.d("DEBUGPLUGIN", "Rewarded Ad showed fullscreen content.")
                                Bridge.adUnitStatusChanged(key, 0)
                                // The shown ad is dropped, and status returns to 0, so
                                // loadRewardedAd can fetch a new one for this key.
                                rewardedAds.remove(key)
                            }
                        }
                    }
                })
            } else {
                Log.d("DEBUGPLUGIN", "Rewarded Ad already loaded. $key")
            }
        }
    }

    fun showRewarded(activity: Activity, adUnitId: String, key: String) {
        activity.runOnUiThread {
            if (rewardedAds.containsKey(key)) {
                Log.d("DEBUGPLUGIN", "RewardedAds contains key: $key")

                // Bridge.onUserEarnedReward is called only when the SDK invokes this listener;
                // closing the ad without earning the reward triggers only the dismissal callback.
                rewardedAds[key]?.show(activity, object : OnUserEarnedRewardListener {
                    override fun onUserEarnedReward(rewardItem: RewardItem) {
                        Log.d("DEBUGPLUGIN", "User earned the reward.")
                        Bridge.onUserEarnedReward(key)
                    }
                })
            } else {
                Log.d("DEBUGPLUGIN", "The rewarded ad wasn't ready yet. $key");
            }
        }
    }
}
