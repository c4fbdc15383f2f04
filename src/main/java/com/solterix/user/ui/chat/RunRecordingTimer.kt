/*
 * Publishes elapsed recording time as mm:ss, ticking once per second.
 */
package com.solterix.user.ui.chat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun runRecordingTimer(
    isRecording: MutableState<Boolean>,
    recordingDuration: MutableState<String>
) {
    var seconds = 0
    // The flag is checked only before each wait, so clearing it still lets one last tick write.
    while (isRecording.value) {
        delay(1000)
        seconds++
        recordingDuration.value = String.format("%02d:%02d", seconds / 60, seconds % 60)
    }
}
