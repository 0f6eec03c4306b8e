/*
 * Builds the single shared PlayerData that holds the resource folder and JSON file paths the other
 * providers read. It is filled either from explicit arguments or from the app's external files
 * directory. FavoritesProvider and PlaylistProvider take this PlayerData as input, so one of these
 * methods must run before them.
 */
package br.com.belvizo.luccastoonplugin.data

import android.content.Context
import br.com.belvizo.luccastoonplugin.entities.PlayerData

object PlayerDataProvider {

    /**
     * Each generate method replaces this value; reading it before either has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var playerData:PlayerData

    /**
     * playIndex is stored as PlayerData.playIndex. reactionsJsonPath is the only path that may be
     * null.
     */
    fun generatePlayerData(resourcesFolderPath: String,
                           playlistJsonPath: String,
                           favoritesJsonPath: String,
                           reactionsJsonPath: String?,
                           configJsonPath: String,
                           playIndex:Int,
                           shouldDisplayAds:Boolean) {
        playerData = PlayerData(
            resourcesFolderPath = resourcesFolderPath,
            playlistJsonPath = playlistJsonPath,
            favoritesJsonPath = favoritesJsonPath,
            reactionsJsonPath = reactionsJsonPath,
            configJsonPath = configJsonPath,
            playIndex = playIndex,
            shouldDisplayAds = shouldDisplayAds)
    }

    fun generatePlayerDataFromPlugin(context: Context) {
        // If getExternalFilesDir returns null, the template turns it into the text "null", so
        // every path below starts with "null/Resources/".
        val externalFilesDirPath = "${context.getExternalFilesDir(null)?.path}"
        // The JSON files sit in a Resources subfolder, but resourcesFolderPath is the external
        // directory itself. PlaylistProvider joins resourcesFolderPath with each videoFile, so
        // video files resolve against that directory, not against Resources.
        val playlistJsonPath = "${externalFilesDirPath}/Resources/Playlist.json"
        val favoritesJsonPath = "${externalFilesDirPath}/Resources/Favorites.json"
        val reactionsJsonPath = "${externalFilesDirPath}/Resources/Reactions.json"
        val configJsonPath = "${externalFilesDirPath}/Resources/Config.json"
        // Unlike generatePlayerData, this always starts at index 0 with ads shown, and the
        // reactions path is never null.
        playerData = PlayerData(
            resourcesFolderPath = externalFilesDirPath,
            playlistJsonPath = playlistJsonPath,
            favoritesJsonPath = favoritesJsonPath,
            reactionsJsonPath = reactionsJsonPath,
            configJsonPath = configJsonPath,
            playIndex = 0,
            shouldDisplayAds = true)
    }

}
