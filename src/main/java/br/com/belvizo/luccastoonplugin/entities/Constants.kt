/*
 * Groups string constants used across the plugin: a log tag, ad placement names and ad unit
 * identifiers. Two of the identifiers are marked as test IDs.
 */
package br.com.belvizo.luccastoonplugin.entities

/**
 * These values are const, so Kotlin copies them into each place that uses them. After changing
 * one, everything that reads it must be recompiled.
 */
object Constants {

    //Tag to be used to debug the code.
    const val TAG = "DEBUGPLUGIN"

    //Placement IDs

    const val INTRO_INTERSTITIAL = "introInterstitial"
    const val CHRISTMAS_REWARDED = "christmasRewarded"
    const val VOA_VOA_INTERSTITIAL = "voaVoaInterstitial"
    const val VOA_VOA_REPLAY_REWARDED = "voaVoaReplayRewarded"
    const val PLAYER_INTERSTITIAL = "ca-app-pub-0000000000000000/0000000003"

    //Ad Units
    const val AD_UNIT_REWARDED_TEST_ID = "ca-app-pub-3940256099942544/5224354917"
    const val AD_UNIT_INTERSTITIAL_TEST_ID = "ca-app-pub-3940256099942544/8691691433"
    const val AD_UNIT_INTRO_INTERSTITIAL_ID = "ca-app-pub-0000000000000000/0000000001"
    const val AD_UNIT_CHRISTMAS_REWARDED_ID = "ca-app-pub-0000000000000000/0000000002"
    const val AD_UNIT_PLAYER_INTERSTITIAL_ID = "ca-app-pub-0000000000000000/0000000003"
    const val AD_UNIT_VOA_VOA_INTERSTITIAL_ID = "ca-app-pub-0000000000000000/0000000004"
    const val AD_UNIT_VOA_VOA_REPLAY_REWARDED_ID = "ca-app-pub-0000000000000000/0000000005"

}
