/*
 * Sends the astrologer's video availability through updateServiceStatus and acts on the success
 * flag its callback returns. On failure the video toggle is set to the opposite of the requested
 * value and a short error toast shows. On success a toast names the new state, then a refresh
 * runs.
 */
package com.solterix.user.ui.astro

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

suspend fun updateVideoStatus(
    context: Context,
    astrologerId: String,
    enabled: Boolean,
    isVideoOnline: MutableState<Boolean>,
    scope: CoroutineScope,
    walletBalance: MutableDoubleState,
    isChatOnline: MutableState<Boolean>,
    isAudioOnline: MutableState<Boolean>,
    withdrawalHistory: MutableState<List<JSONObject>>
) {
    // The "video" key is the only service-specific argument; the chat and audio functions repeat
    // this flow with their own keys.
    updateServiceStatus(
        context,
        astrologerId,
        "video",
        enabled
    ) { success ->
        if (!success) {
            // Revert the toggle when the server update fails
            isVideoOnline.value = !enabled
            Toast.makeText(context, "Update Failed", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(
                context,
                if (enabled) "Video Online" else "Video Offline",
                Toast.LENGTH_SHORT
            ).show()
            // The scope and the chat and audio toggles are taken only so they can be passed on
            // here.
            refreshBalanceAndHistory(
                scope,
                astrologerId,
                walletBalance,
                isChatOnline,
                isAudioOnline,
                isVideoOnline,
                withdrawalHistory
            )
        }
    }
}
