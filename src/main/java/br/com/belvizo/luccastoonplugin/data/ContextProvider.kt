/*
 * A later registerContext replaces the earlier context; until the first call the context is null.
 */
package br.com.belvizo.luccastoonplugin.data

import android.content.Context

/**
 * Keeps the context that Bridge registers: the activity that started the current player.
 */
object ContextProvider {

    var context: Context? = null
        private set

    fun registerContext(context: Context) {
        this.context = context
    }
}
