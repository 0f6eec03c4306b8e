/*
 * Reads a whole file at a path into a byte buffer sized by the stream's available() count and
 * decodes it as UTF-8 text.
 */
package br.com.belvizo.luccastoonplugin.utils

import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.nio.charset.Charset

object JsonHelper {
    fun getJsonStringFromPath(path: String): String {
        val inputStream: InputStream = FileInputStream(File(path))
        val buffer = ByteArray(inputStream.available())
        inputStream.read(buffer)
        inputStream.close()
        return String(buffer, Charset.forName("UTF-8"))
    }
}
