/*
 * Draws the call screen purely from its parameters, without any state of its own. It layers the
 * remote and local video, the partner name, status and timer, a row of control buttons, and the
 * summary dialog once the call has ended. Every user action is handed back through a callback, so
 * the caller owns all state changes. The composable body is built as a lambda and then run
 * directly with the composer and change flags passed in.
 */
package com.solterix.user.ui.call

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.Cameraswitch
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.VideocamOff
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.solterix.user.ui.common.SummaryDialog
import org.json.JSONObject
import org.webrtc.SurfaceViewRenderer

/** The call screen: video views, name, status and timer, the controls, and the summary at the end. */
fun callScreen(
    localRenderer: SurfaceViewRenderer, remoteRenderer: SurfaceViewRenderer, sessionId: String, myUserId: String, astrologerId: String,
    isMicOn: Boolean, status: String, isVideoOn: Boolean, isFrontCamera: Boolean, isSpeakerOn: Boolean, remoteName: String, avatarUrl: String,
    onToggleMic: () -> Unit, onToggleVideo: () -> Unit, onSwitchCamera: () -> Unit, onToggleSpeaker: () -> Unit, onEndCall: () -> Unit,
    onRetry: () -> Unit, onBack: () -> Unit, isConnected: Boolean, onRate: () -> Unit, showRating: Boolean, stats: JSONObject?,
    summary: CallActivity.SimpleSummary?, onDismiss: () -> Unit, onReviewSubmit: (String, String) -> Unit, rating: Int,
    elapsedSeconds: Int, minRating: Int, maxRating: Int, composer: Composer?, changed: Int
) {
    // The composable body: a full-screen box that the elements below stack into in order, so later
    // ones draw on top.
    val body: @Composable () -> Unit = {
        Box(Modifier.fillMaxSize().background(Color(0xFF1B1035))) {
            // Both video views exist only while isVideoOn is true. The remote view fills the
            // screen, and the local preview is a 120x160 dp inset at the top end.
            if (isVideoOn) {
                // The factory returns the renderer passed in instead of creating a view, so the
                // caller's renderer objects are the ones displayed.
                AndroidView({ remoteRenderer }, Modifier.fillMaxSize())
                AndroidView({ localRenderer }, Modifier.size(120.dp, 160.dp).align(Alignment.TopEnd).padding(12.dp))
            }
            Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(remoteName, color = Color.White, style = MaterialTheme.typography.headlineSmall)
                Text(status, color = Color.White.copy(alpha = 0.8f))
                // The timer appears only while connected and is shown as minutes and seconds. For
                // example, 125 seconds gives 125/60=2 and 125%60=5, so it displays "02:05".
                if (isConnected) Text("%02d:%02d".format(elapsedSeconds / 60, elapsedSeconds % 60), color = Color.White)
                // Retry appears only for the exact status text "Call failed", which is the text
                // CallActivity.start() sets when no session id is obtained.
                if (status == "Call failed") Button(onClick = onRetry) { Text("Retry") }
            }
            Row(Modifier.fillMaxWidth().align(Alignment.BottomCenter).padding(24.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
                // Both the icon and its content description reflect the current mic state.
                IconButton(onClick = onToggleMic) { Icon(if (isMicOn) Icons.Default.Mic else Icons.Default.MicOff, if (isMicOn) "Mute" else "Unmute", tint = Color.White) }
                IconButton(onClick = onToggleVideo) { Icon(if (isVideoOn) Icons.Default.Videocam else Icons.Default.VideocamOff, "Video", tint = Color.White) }
                IconButton(onClick = onSwitchCamera) { Icon(Icons.Default.Cameraswitch, "Switch camera", tint = Color.White) }
                // The speaker keeps a single icon and shows its state only through the tint, green
                // when on.
                IconButton(onClick = onToggleSpeaker) { Icon(Icons.Default.VolumeUp, "Speaker", tint = if (isSpeakerOn) Color.Green else Color.White) }
                // The end-call button is the only control with a red background.
                IconButton(onClick = onEndCall, Modifier.background(Color.Red, MaterialTheme.shapes.extraLarge)) { Icon(Icons.Default.CallEnd, "End call", tint = Color.White) }
            }
            // The summary dialog overlays the screen once a summary exists. The review callback is
            // passed only when showRating is true, and it forwards the rating as a string.
            summary?.let {
                SummaryDialog(
                    "Call Ended", !showRating, it.duration, it.amount,
                    if (showRating) { r, c -> onReviewSubmit(r.toString(), c) } else null, onDismiss
                )
            }
        }
    }
    // Runs the body by calling it as a plain function of the composer and the changed flags,
    // through an unchecked cast.
    @Suppress("UNCHECKED_CAST")
    (body as (Composer?, Int) -> Unit)(composer, changed)
}
