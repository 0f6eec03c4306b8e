/*
 * Toggles a video's favorite state by id. If no favorite has that id, the matching playlist
 * entry's fields are copied into a new Favorite and added; otherwise the existing favorite is
 * removed. The full list is then saved through FavoritesWriter.
 */
package br.com.belvizo.luccastoonplugin.usecases

import br.com.belvizo.luccastoonplugin.data.FavoritesProvider
import br.com.belvizo.luccastoonplugin.data.PlaylistProvider
import br.com.belvizo.luccastoonplugin.entities.Favorite
import br.com.belvizo.luccastoonplugin.utils.Debug

object FavoritesOperations {
    fun addOrRemove(videoId: Int) {
        Debug.log("FavoritesOperations/addOrRemove -> " + videoId)
        // The lookup returns null when the id is not in the playlist.
        val video = PlaylistProvider.rawPlayList.firstOrNull { it.id == videoId }
        if (video != null) {
            Debug.log("video -> " + video)
        } else {
            Debug.log("video -> null")
        }
        val favoriteEntry = FavoritesProvider.favorites.firstOrNull { it.id == videoId }
        if (favoriteEntry != null) {
            Debug.log("favoriteEntry -> " + favoriteEntry)
        } else {
            Debug.log("favoriteEntry -> null")
        }

        //if doesnt contains, add. if already contains, remove it
        if (favoriteEntry == null) {
            // An id that is neither a favorite nor in the playlist adds nothing, yet the file
            // below is still rewritten.
            if (video != null) {
                FavoritesProvider.favorites.add(
                    Favorite(
                        video.id,
                        video.title,
                        video.duration,
                        video.thumb,
                        video.m3u8,
                        video.videoFile
                    )
                )
            }
        } else {
            // A favorite is removed even if its video is no longer in the playlist, because this
            // branch does not look at video.
            FavoritesProvider.favorites.remove(favoriteEntry)
        }

        // This runs on both the add and the remove branch, so the file always mirrors the
        // in-memory list.
        FavoritesWriter.writeFavoritesJson()
    }
}
