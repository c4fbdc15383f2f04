/*
 * Holds a fixed snapshot of call state, video renderers and event callbacks, and acts as a
 * two-argument function taking a Compose Composer and an Int. Each call forwards every stored
 * value unchanged to callScreen, along with the composer and changed flags it receives. All values
 * are vals set at construction, so showing new state needs a new instance.
 */
package com.solterix.user.ui.call

// Captures all call screen arguments and re-invokes the composable with the given composer.
class CallScreenLambda(
    val localRenderer: org.webrtc.SurfaceViewRenderer, val remoteRenderer: org.webrtc.SurfaceViewRenderer,
    val sessionId: String, val myUserId: String, val astrologerId: String,
    val isMicOn: Boolean, val status: String, val isVideoOn: Boolean, val isFrontCamera: Boolean, val isSpeakerOn: Boolean,
    val remoteName: String, val avatarUrl: String, val onToggleMic: () -> Unit, val onToggleVideo: () -> Unit,
    val onSwitchCamera: () -> Unit, val onToggleSpeaker: () -> Unit, val onEndCall: () -> Unit, val onRetry: () -> Unit,
    val onBack: () -> Unit, val isConnected: Boolean, val onRate: () -> Unit, val showRating: Boolean,
    val stats: org.json.JSONObject?, val summary: CallActivity.SimpleSummary?, val onDismiss: () -> Unit,
    val onReviewSubmit: (String, String) -> Unit, val rating: Int, val elapsedSeconds: Int, val minRating: Int, val maxRating: Int
) : Function2<androidx.compose.runtime.Composer?, Int, Unit> {
    override fun invoke(composer: androidx.compose.runtime.Composer?, changed: Int) {
        // The argument order must match callScreen's parameters exactly, because swapping adjacent
        // Booleans or Strings would still compile.
        callScreen(localRenderer, remoteRenderer, sessionId, myUserId, astrologerId, isMicOn, status,
            isVideoOn, isFrontCamera, isSpeakerOn, remoteName, avatarUrl, onToggleMic, onToggleVideo, onSwitchCamera, onToggleSpeaker,
            onEndCall, onRetry, onBack, isConnected, onRate, showRating, stats, summary, onDismiss, onReviewSubmit,
            rating, elapsedSeconds, minRating, maxRating, composer, changed)
    }
}
