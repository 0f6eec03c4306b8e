/*
 * Turns the playlist and config JSON named in PlayerData into a list of Video objects that it
 * stores in shared properties. The method for episodes adds the config's base URLs to thumbnail
 * and stream paths and flags favorites from FavoritesProvider. The method for movies uses the
 * movie streaming base and leaves thumbnail, duration and favorite flag blank. Each call replaces
 * both lists and logs the result.
 */
package br.com.belvizo.luccastoonplugin.data

import br.com.belvizo.luccastoonplugin.entities.Config
import br.com.belvizo.luccastoonplugin.entities.PlayerData
import br.com.belvizo.luccastoonplugin.entities.RawVideoInfo
import br.com.belvizo.luccastoonplugin.entities.Video
import br.com.belvizo.luccastoonplugin.utils.Debug
import br.com.belvizo.luccastoonplugin.utils.JsonHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

object PlaylistProvider {

    /**
     * Each generate method replaces this list; it holds one Video per raw entry, in the same
     * order.
     */
    lateinit var playList: List<Video>
    /**
     * This keeps the parsed entries without the added URLs or the favorite flag.
     */
    lateinit var rawPlayList: List<RawVideoInfo>

    fun generatePlaylist(playerData: PlayerData) {
        val configJson = JsonHelper.getJsonStringFromPath(playerData.configJsonPath)
        val playlistJson = JsonHelper.getJsonStringFromPath(playerData.playlistJsonPath)
        Debug.log("configJson:\n$configJson")
        Debug.log("playlistJson:\n$playlistJson")
        // This throws if FavoritesProvider.generateFavorites has not run yet.
        val favorites = FavoritesProvider.favorites
        val config = Gson().fromJson(configJson, Config::class.java)

        val listType: Type = object : TypeToken<List<RawVideoInfo>>() {}.type
        rawPlayList = Gson().fromJson(playlistJson, listType)

        // Each raw entry maps to one Video. For example, id 7 with videoFile "ep7.mp4" and
        // resourcesFolderPath "/files" gives videoFile "/files/ep7.mp4". It is a favorite when any
        // Favorite has id 7.
        playList = rawPlayList.map {  rawVideoInfo ->
            val isFavorite = favorites.any { it.id == rawVideoInfo.id }
            // An empty videoFile stays empty instead of becoming a bare folder path.
            val localVideoPath = if (rawVideoInfo.videoFile == "") "" else "${playerData.resourcesFolderPath}/${rawVideoInfo.videoFile}"
            Video(
                id = rawVideoInfo.id,
                title = rawVideoInfo.title,
                thumb = config.baseThumbUrl + rawVideoInfo.thumb,
                m3u8 = config.baseStreamingUrl + rawVideoInfo.m3u8,
                videoFile = localVideoPath,
                duration = rawVideoInfo.duration,
                isFavorite = isFavorite)
        }

        var playlistLog = "*********************** Generated playlist:\n"
        playList.forEach { playlistLog += "$it\n" }
        Debug.log(playlistLog)

    }

    /**
     * Unlike generatePlaylist, this never reads FavoritesProvider, so it can run before favorites
     * are loaded.
     */
    fun generateMoviePlaylist(playerData: PlayerData) {
        val configJson = JsonHelper.getJsonStringFromPath(playerData.configJsonPath)
        val playlistJson = JsonHelper.getJsonStringFromPath(playerData.playlistJsonPath)
        Debug.log("configJson:\n$configJson")
        Debug.log("playlistJson:\n$playlistJson")
        val config = Gson().fromJson(configJson, Config::class.java)

        val listType: Type = object : TypeToken<List<RawVideoInfo>>() {}.type
        rawPlayList = Gson().fromJson(playlistJson, listType)

        playList = rawPlayList.map {  rawVideoInfo ->
            val localVideoPath = if (rawVideoInfo.videoFile == "") "" else "${playerData.resourcesFolderPath}/${rawVideoInfo.videoFile}"
            Video(
                id = rawVideoInfo.id,
                title = rawVideoInfo.title,
                thumb = "", //TODO put the real content, (maybe on assets ?)
                m3u8 = config.baseMovieStreamingUrl + rawVideoInfo.m3u8,
                videoFile = localVideoPath,
                duration = "", //TODO put the real content.
                isFavorite = false)
        }

        var playlistLog = "*********************** Generated playlist:\n"
        playList.forEach { playlistLog += "$it\n" }
        Debug.log(playlistLog)
    }

}
