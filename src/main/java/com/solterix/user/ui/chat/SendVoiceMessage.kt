/*
 * Sends a recorded audio file through the chat view model after checking that it is non-empty,
 * showing toasts on the main thread for an empty file, for progress and for failures.
 */
package com.solterix.user.ui.chat

import android.content.Context
import android.widget.Toast
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun sendVoiceMessage(
    file: File,
    durationSec: Int,
    viewModel: ChatViewModel,
    sessionId: String,
    toUserId: String,
    context: Context
) {
    try {
        // Validation: Check that the audio file is not empty
        if (file.length() == 0L) {
            withContext(Dispatchers.Main) {
                Toast.makeText(context, "Error: Audio file is empty. Try recording again.", Toast.LENGTH_LONG).show()
            }
            return
        }

        // Confirmation Toast
        withContext(Dispatchers.Main) {
            Toast.makeText(context, "Sending voice message...", Toast.LENGTH_SHORT).show()
        }
        
        delay(1000)

        // Example: 75 seconds becomes 01:15; minutes are not capped, so 3600 becomes 60:00.
        val formattedDuration = String.format("%02d:%02d", durationSec / 60, durationSec % 60)
        // Sent with the "audio" type and the formatted duration; any exception thrown here lands
        // in the catch below.
        viewModel.uploadFileAndSend(file, "audio", sessionId, toUserId, formattedDuration)
        
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            Toast.makeText(context, "Failed to send: ${e.message}", Toast.LENGTH_SHORT).show()
        }
        e.printStackTrace()
    }
}
