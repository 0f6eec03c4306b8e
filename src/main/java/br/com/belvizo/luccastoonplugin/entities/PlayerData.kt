/*
 * Bundles the player's file paths with its mutable play position and ads flag in one value.
 */
package br.com.belvizo.luccastoonplugin.entities

data class PlayerData (val resourcesFolderPath: String, val playlistJsonPath: String, val favoritesJsonPath: String, val reactionsJsonPath: String?,
                       val configJsonPath: String, var playIndex: Int, var shouldDisplayAds: Boolean) {

    /**
     * Every path is quoted except reactionsJsonPath, which may be null and then prints as a bare
     * null.
     */
    override fun toString(): String {
        return "PlayerData(resourcesFolderPath='$resourcesFolderPath', playlistJsonPath='$playlistJsonPath', favoritesJsonPath='$favoritesJsonPath', reactionsJsonPath=$reactionsJsonPath, configJsonPath='$configJsonPath', playIndex=$playIndex)"
    }
}
