/*
 * Downloads the image at the URL into a cache file named with a timestamp, then passes that file
 * to shareFile on the main thread; any exception becomes a toast instead.
 */
package com.solterix.user.ui.chat

import java.io.File
import java.io.FileOutputStream
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ShareImageTask(
    private val imageUrl: String,
    private val activity: FullScreenImageActivity
) {
    suspend fun run() {
        try {
            val url = URL(imageUrl)
            val conn = url.openConnection().apply { connect() }
            // The image is downloaded into the cache directory before it is shared
            val file = File(activity.cacheDir, "share_image_${System.currentTimeMillis()}.jpg")

            // use closes both streams even when the copy throws.
            conn.getInputStream().use { input ->
                FileOutputStream(file).use { out -> input.copyTo(out) }
            }

            withContext(Dispatchers.Main) { shareFile(activity, file) }

        } catch (e: Exception) {
            // The catch block stays on the caller's dispatcher, so the toast class switches to
            // main itself.
            ShareFailureToast(activity, e).show()
        }
    }
}
