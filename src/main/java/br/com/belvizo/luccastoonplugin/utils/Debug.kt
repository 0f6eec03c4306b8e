package br.com.belvizo.luccastoonplugin.utils

/**
 * Every log call is a no-op, though message templates are still built before the call.
 */
class Debug {

    companion object{ fun log(message: String){
        // Logging is disabled; messages are discarded.
    }}
}
