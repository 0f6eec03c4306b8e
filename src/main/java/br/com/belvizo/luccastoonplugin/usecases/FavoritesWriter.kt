/*
 * Serializes the in-memory favorites list to JSON with Gson and overwrites the file whose path is
 * held in the player data.
 */
package br.com.belvizo.luccastoonplugin.usecases

import android.util.Log
import br.com.belvizo.luccastoonplugin.data.FavoritesProvider
import br.com.belvizo.luccastoonplugin.data.PlayerDataProvider
import br.com.belvizo.luccastoonplugin.entities.Favorite
import br.com.belvizo.luccastoonplugin.utils.Debug
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter

object FavoritesWriter {
    fun writeFavoritesJson() {
        val gson = Gson()
        // The TypeToken keeps the generic element type Favorite for Gson.
        val listType = object : TypeToken<List<Favorite>>() {}.type
        // toList serializes a copy of the current favorites.
        val json = gson.toJson(FavoritesProvider.favorites.toList(), listType)

        try {
            // FileOutputStream truncates an existing file, so each call replaces the whole file.
            val outputStreamWriter = OutputStreamWriter(
                FileOutputStream(
                    File(
                        PlayerDataProvider.playerData.favoritesJsonPath
                    )
                )
            )

            Debug.log("Favorites json write:\n" + json)
            // use closes the writer after writing, even if write throws.
            outputStreamWriter.use { it.write(json) }
        } catch (e: IOException) {
            Log.e("Exception", "Was not able to write favorites file")
        }
    }
}
