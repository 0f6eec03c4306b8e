/*
 * Entry points a Unity host calls to launch the plugin's video or movie player, share an image and
 * drive AdMob ads. Each player launch registers the caller's context, builds player data from the
 * given JSON paths, derives favorites and a playlist from that data, sets the fragment's play
 * index and only then starts the player activity. Ad calls go to AdMobOperations. Static reward
 * flags are set by the static callbacks and polled through the instance methods, and status
 * updates go back to Unity's "AdMobListener" object.
 */
package br.com.belvizo.luccastoonplugin.usecases;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import br.com.belvizo.luccastoonplugin.data.ContextProvider;
import br.com.belvizo.luccastoonplugin.data.FavoritesProvider;
import br.com.belvizo.luccastoonplugin.data.PlayerDataProvider;
import br.com.belvizo.luccastoonplugin.data.PlaylistProvider;
import br.com.belvizo.luccastoonplugin.utils.Debug;
import br.com.belvizo.luccastoonplugin.views.MoviePlayerActivity;
import br.com.belvizo.luccastoonplugin.views.PlayerFragment;
import br.com.belvizo.luccastoonplugin.views.VideoPlayerActivity;

import com.unity3d.player.UnityPlayer;

public class Bridge extends Application {
    /**
     * Tags the notification permission request so its result can be matched to it.
     */
    final int PERMISSION_REQUEST_CODE = 112;

    public void RequestNotificationPermission(Context context) {
        // Checar versão do Android
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            // The cast throws if the context is not an Activity; that exception is caught and only
            // logged.
            try {
                // The request is made only when no rationale should be shown; otherwise nothing
                // happens.
                if (!((Activity) (context)).shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS))
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST_CODE);


            } catch (Exception ex) {
                Log.d("LUCCASTOONPLUGIN", "POST_NOTIFICATIONS RequestNotificationPermission exception: " + ex.getMessage());
            }
        }
    }

    public void startPlayer(String resourcesFolderPath, String playlistJsonPath, String favoritesJsonPath, String reactionsJsonPath, String configJsonPath, int playIndex, boolean shouldDisplayAds, Context currentActivity) {
        Debug.Companion.log("Start player!");

        ContextProvider.INSTANCE.registerContext(currentActivity);

        // Player data must be generated first, because the favorites, playlist and play index
        // steps below all read it through getPlayerData.
        PlayerDataProvider.INSTANCE.generatePlayerData(resourcesFolderPath, playlistJsonPath, favoritesJsonPath, reactionsJsonPath, configJsonPath, playIndex, shouldDisplayAds);

        FavoritesProvider.INSTANCE.generateFavorites(PlayerDataProvider.INSTANCE.getPlayerData());

        PlaylistProvider.INSTANCE.generatePlaylist(PlayerDataProvider.INSTANCE.getPlayerData());

        // The index comes from the generated player data, not straight from the playIndex
        // argument.
        PlayerFragment.Companion.setPlayIndex(PlayerDataProvider.INSTANCE.getPlayerData().getPlayIndex());

        // The activity starts last, so every provider is filled before the player opens.
        Intent intent = new Intent(currentActivity, VideoPlayerActivity.class);
        currentActivity.startActivity(intent);
    }

    public void startMoviePlayer(String resourcesFolderPath, String playlistJsonPath, String favoritesJsonPath, String reactionsJsonPath, String configJsonPath, int playIndex, Context currentActivity) {
        Debug.Companion.log("*******------------***********--------- Start movie player!");

        ContextProvider.INSTANCE.registerContext(currentActivity);

        // Movies never show ads, unlike startPlayer.
        PlayerDataProvider.INSTANCE.generatePlayerData(resourcesFolderPath, playlistJsonPath, favoritesJsonPath, reactionsJsonPath, configJsonPath, playIndex, false);

        FavoritesProvider.INSTANCE.generateFavorites(PlayerDataProvider.INSTANCE.getPlayerData());

        // Uses the movie playlist builder rather than the one startPlayer uses.
        PlaylistProvider.INSTANCE.generateMoviePlaylist(PlayerDataProvider.INSTANCE.getPlayerData());

        PlayerFragment.Companion.setPlayIndex(PlayerDataProvider.INSTANCE.getPlayerData().getPlayIndex());

        Intent intent = new Intent(currentActivity, MoviePlayerActivity.class);
        currentActivity.startActivity(intent);
    }

    public void shareImage(String filePath, Context currentActivity) {
        ShareImage.INSTANCE.share(filePath, currentActivity);
    }

    public void initializeAdmob(Activity currentActivity) {

        AdMobOperations.INSTANCE.initializeAdMob(currentActivity);
    }

    public void loadInterstitial(Activity currentActivity, String adUnitId, String key) {

        AdMobOperations.INSTANCE.loadInterstitialAd(currentActivity, adUnitId, key);
    }

    public void showInterstitial(Activity currentActivity, String adUnitId, String key) {

        AdMobOperations.INSTANCE.showInterstitial(currentActivity, adUnitId, key);
    }

    public void loadRewarded(Activity currentActivity, String adUnitId, String key) {
        // Resets both flags before loading, so a reward from an earlier ad is not reported for
        // this one.
        hasReward = false;
        hasDismissed = true;
        AdMobOperations.INSTANCE.loadRewardedAd(currentActivity, adUnitId, key);
    }

    public void showRewarded(Activity currentActivity, String adUnitId, String key) {
        AdMobOperations.INSTANCE.showRewarded(currentActivity, adUnitId, key);
    }

    /**
     * Static, so the static ad callbacks and any Bridge instance share the same reward state.
     */
    public static boolean hasReward = false;
    public static boolean hasDismissed = true;

    /**
     * Reads and clears the flag: after one earned reward, the first call returns true and later
     * calls return false until another reward arrives.
     */
    public boolean hasAdReward() {
        if (hasReward) {
            hasReward = false;
            return true;
        }

        return false;
    }

    public boolean hasRewardDismissed() {
        return hasDismissed;
    }

    /**
     * Marks the reward as not yet dismissed, so hasRewardDismissed returns false until
     * onDismissReward runs.
     */
    public static void onUserEarnedReward(String key) {
        Log.d("DEBUGPLUGIN", "onUserEarnedReward");
        hasReward = true;
        hasDismissed = false;

    }

    /**
     * Only the dismissed flag changes, so an earned reward can still be read after dismissal; the
     * key is not used.
     */
    public static void onDismissReward(String key) {
        Log.d("DEBUGPLUGIN", "onDismissReward");
        hasDismissed = true;

    }

    public static void updateHasRewardedAd(String message) {
        // The message is passed to Unity unchanged.
        UnityPlayer.UnitySendMessage("AdMobListener", "UpdateHasRewardedAd", message);
    }

    public static void adUnitStatusChanged(String key, int status) {
        Log.d("DEBUGPLUGIN", String.format("Ad status changed %s to %d ", key, status));
        // Sent as "key:status", e.g. key "abc" with status 2 gives "abc:2".
        UnityPlayer.UnitySendMessage("AdMobListener", "AdUnitStatusChanged", String.format("%s:%d", key, status));
    }
}
