/*
 * Copies a picked image from its content URI into a temporary JPEG in the app cache, shows an
 * uploading toast on the main thread, then hands the file to the view model to upload and send as
 * an image message. Any exception shows a failure toast with its message.
 */
package com.solterix.user.ui.chat

import android.content.Context
import android.net.Uri
import android.widget.Toast
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun uploadPickedImage(
    context: Context,
    uri: Uri,
    toUserId: String?,
    sessionId: String?,
    viewModel: ChatViewModel
) {
    try {
        // A missing recipient or session, or a provider returning no stream, ends silently with no
        // toast.
        if (toUserId == null || sessionId == null) return
        val inputStream = context.contentResolver.openInputStream(uri) ?: return
        val file = File.createTempFile("upload", ".jpg", context.cacheDir)

        file.outputStream().use { output ->
            inputStream.use { it.copyTo(output) }
        }

        withContext(Dispatchers.Main) {
            Toast.makeText(context, "Uploading image...", Toast.LENGTH_SHORT).show()
        }

        viewModel.uploadFileAndSend(
            file = file,
            type = "image",
            sessionId = sessionId,
            toUserId = toUserId
        )

    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            Toast.makeText(context, "Failed to send: ${e.message}", Toast.LENGTH_SHORT).show()
        }
        e.printStackTrace()
    }
}
