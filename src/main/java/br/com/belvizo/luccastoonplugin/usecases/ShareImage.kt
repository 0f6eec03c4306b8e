/*
 * Builds an ACTION_SEND intent for one image and wraps it in a chooser with no title. The
 * read-grant flag lets the receiving app open the content URI without any file access of its own.
 */
package br.com.belvizo.luccastoonplugin.usecases

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import br.com.belvizo.luccastoonplugin.BuildConfig
import java.io.File

object ShareImage {
    /**
     * Opens the system share chooser with the image at filePath, handed on as a content URI of the
     * library's FileProvider (the file must lie in the app's files or external files folder).
     */
    fun share(filePath: String, context: Context) {
        // getUriForFile throws IllegalArgumentException when the file lies outside the provider's
        // configured paths.
        val uri = FileProvider.getUriForFile(context, BuildConfig.LIBRARY_PACKAGE_NAME + ".fileprovider", File(filePath))
        val intent = Intent(Intent.ACTION_SEND)
            .setType("image/*")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, null))
    }
}
