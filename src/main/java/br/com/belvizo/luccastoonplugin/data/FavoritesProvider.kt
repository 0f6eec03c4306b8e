/*
 * Reads the favorites JSON whose path is in PlayerData, parses it with Gson into Favorite objects
 * and keeps them in a shared set. PlaylistProvider.generatePlaylist reads that set, so
 * generateFavorites must run first.
 */
package br.com.belvizo.luccastoonplugin.data

import br.com.belvizo.luccastoonplugin.entities.Favorite
import br.com.belvizo.luccastoonplugin.entities.PlayerData
import br.com.belvizo.luccastoonplugin.utils.Debug
import br.com.belvizo.luccastoonplugin.utils.JsonHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

object FavoritesProvider {

    lateinit var favorites:MutableSet<Favorite>

    fun generateFavorites(playerData: PlayerData) {
        val favoritesJson = JsonHelper.getJsonStringFromPath(playerData.favoritesJsonPath)
        Debug.log("favoritesJson:\n$favoritesJson")
        val listType: Type = object : TypeToken<List<Favorite>>() {}.type
        val favoritesList: List<Favorite> = Gson().fromJson(favoritesJson, listType)

        // The set drops duplicate entries only when every field is equal, since Favorite is a data
        // class.
        favorites = favoritesList.toMutableSet()
    }

}
