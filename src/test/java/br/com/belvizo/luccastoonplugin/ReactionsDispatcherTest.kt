/*
 * Sends eight reactions for video 5 to a local server and checks the totals. Type 3 counts as cry
 * (3) and type 1 as happy (2); types 0 and 2 give heart and scared once each, and type 7 adds
 * nothing. The test polls because the totals appear only after the post has reached the server.
 */
package br.com.belvizo.luccastoonplugin

import br.com.belvizo.luccastoonplugin.usecases.ReactionsDispatcher
import org.junit.Assert.assertEquals
import org.junit.Test
import reactions.ReactionsServer

class ReactionsDispatcherTest {

    @Test
    fun eachReactionTypeIsCountedUnderItsKeyAndUnknownTypesAreNot() {
        val server = ReactionsServer.start()
        System.setProperty("reactions.url", server.url())
        val dispatcher = ReactionsDispatcher()
        for (type in listOf(0, 1, 1, 2, 3, 3, 3, 7)) dispatcher.registerReaction(5, type)
        dispatcher.dispatchReactions()

        Unity.await { server.totals(5).isNotEmpty() }
        assertEquals(mapOf("cry" to 3, "happy" to 2, "heart" to 1, "scared" to 1), server.totals(5))
        server.stop()
    }
}
