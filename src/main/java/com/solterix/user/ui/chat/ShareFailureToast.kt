/*
 * Shows a short toast with the exception message from a failed share, and switches to the main
 * thread first because toasts are shown there.
 */
package com.solterix.user.ui.chat

import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ShareFailureToast(
    private val activity: FullScreenImageActivity,
    private val error: Exception
) {
    suspend fun show() = withContext(Dispatchers.Main) {
        Toast.makeText(
            activity,
            "Share failed: ${error.message}",
            Toast.LENGTH_SHORT
        ).show()
    }
}
