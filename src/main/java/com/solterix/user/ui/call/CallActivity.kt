/*
 * Runs one audio or video consultation over WebRTC. onCreate builds a peer connection with a local
 * audio track, plus a front-camera video track for video calls. It then connects the socket and
 * filters incoming "signal" and "call_ended" events by sessionId. start() obtains the session id
 * from the intent or from startConsultation. The astrologer announces "ready", and the caller then
 * creates the offer in call(); onSignal answers offers and applies answers and candidates. ICE
 * state changes drive the status text, the one-second timer and ICE restarts. Both endCall and a
 * "call_ended" event lead to showSummary, which stops the timer and closes the connection.
 */
package com.solterix.user.ui.call

import android.media.AudioManager
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import com.solterix.user.data.api.ApiClient
import com.solterix.user.data.local.TokenManager
import com.solterix.user.data.model.AuthResponse
import com.solterix.user.data.remote.SocketManager
import com.solterix.user.ui.theme.CosmicAppTheme
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.webrtc.AudioTrack
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpTransceiver
import org.webrtc.SessionDescription
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoTrack

/**
 * An audio or video call between a user (the caller, who sends the offer) and an astrologer.
 * Signalling goes over the socket as "signal" events: ready (from the astrologer), offer, answer and candidate.
 */
class CallActivity : ComponentActivity() {
    /** What the end-of-call summary shows: seconds and rupees. */
    data class SimpleSummary(val duration: Int, val amount: Double)

    /**
     * This is the signed-in account. Its id is used for the socket connection and the consultation
     * request, and onCreate finishes the activity when there is none.
     */
    private lateinit var me: AuthResponse
    private lateinit var localRenderer: SurfaceViewRenderer
    private lateinit var remoteRenderer: SurfaceViewRenderer
    /**
     * Created in onCreate before any socket listener is registered, so onSignal and call() always
     * find it initialised.
     */
    lateinit var peerConnection: PeerConnection
    private lateinit var audioTrack: AudioTrack
    private var videoTrack: VideoTrack? = null
    /**
     * This stays null for audio calls. The camera-switch control then only flips the mirror flag.
     */
    var capturer: CameraVideoCapturer? = null
    /**
     * Stays empty until start() resolves it. Socket events are handled only when their sessionId
     * equals this value.
     */
    private var sessionId = ""
    /**
     * Holds the sessionId of the last "ready" signal, recorded even before this side knows its own
     * sessionId. This lets a caller whose start() finishes after "ready" arrived place the call
     * immediately.
     */
    private var readyFor = ""
    /**
     * These three getters read the intent on every access instead of caching the values.
     */
    private val partnerId get() = intent.getStringExtra(EXTRA_PARTNER_ID).orEmpty()
    private val isAstrologer get() = intent.getBooleanExtra(EXTRA_IS_ASTROLOGER, false)
    private val isVideoCall get() = intent.getStringExtra(EXTRA_CALL_TYPE) == "video"
    /**
     * This and the states below are read inside setContent, so assigning any of them recomposes
     * the call screen.
     */
    private val status = mutableStateOf("Connecting...")
    private val isConnected = mutableStateOf(false)
    private val isMicOn = mutableStateOf(true)
    private val isVideoOn = mutableStateOf(true)
    private val isFrontCamera = mutableStateOf(true)
    private val isSpeakerOn = mutableStateOf(false)
    private val elapsedSeconds = mutableIntStateOf(0)
    private val summary = mutableStateOf<SimpleSummary?>(null)
    /**
     * Started on the first CONNECTED state only and cancelled by showSummary.
     */
    private var timer: Job? = null

    /**
     * This getter builds a new MediaConstraints on every access. As a result, the IceRestart pair
     * that call() adds stays on that single offer. For an audio call, OfferToReceiveVideo is
     * "false".
     */
    private val constraints get() = MediaConstraints().apply {
        mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
        mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", isVideoCall.toString()))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a saved session the activity finishes before any WebRTC or socket setup takes
        // place.
        me = TokenManager(this).getUserSession() ?: return finish()
        val factory = PeerConnectionFactory()
        localRenderer = SurfaceViewRenderer(this)
        remoteRenderer = SurfaceViewRenderer(this)
        peerConnection = factory.createPeerConnection(object : PeerConnection.Observer {
            // Each local ICE candidate goes to the partner as a "candidate" signal, with the same
            // three fields that onSignal reads back.
            override fun onIceCandidate(candidate: IceCandidate) = sendSignal(
                JSONObject().put("type", "candidate").put("sdpMid", candidate.sdpMid).put("sdpMLineIndex", candidate.sdpMLineIndex).put("candidate", candidate.sdp)
            )
            // Switches to the UI thread, because onConnectionState writes Compose state and may
            // launch the timer.
            override fun onIceConnectionChange(state: PeerConnection.IceConnectionState) = runOnUiThread { onConnectionState(state) }
            // Only remote video tracks are attached to remoteRenderer. Other tracks are left
            // untouched here.
            override fun onTrack(transceiver: RtpTransceiver) { (transceiver.receiver.track() as? VideoTrack)?.addSink(remoteRenderer) }
        })
        audioTrack = factory.createAudioTrack("audio", factory.createAudioSource(MediaConstraints()))
        // The audio track is added for every call type, under the stream id "call".
        peerConnection.addTrack(audioTrack, listOf("call"))
        if (isVideoCall) {
            val source = factory.createVideoSource(false)
            // Uses the first camera reported as front-facing and captures at 1280x720, 30 frames
            // per second, into the video source.
            capturer = Camera2Enumerator(this).run { createCapturer(deviceNames.first { isFrontFacing(it) }, null) }
                .apply { initialize(null, this@CallActivity, source.capturerObserver); startCapture(1280, 720, 30) }
            videoTrack = factory.createVideoTrack("video", source).apply { addSink(localRenderer); peerConnection.addTrack(this, listOf("call")) }
            // Mirroring starts on because capture starts on the front camera. The switch-camera
            // control flips it together with the camera.
            localRenderer.setMirror(true)
        }
        SocketManager.connect(me.id)
        // Every "ready" is recorded in readyFor before the session filter is applied, so one that
        // arrives early is not lost.
        SocketManager.listen("signal") { data ->
            if (data.optString("type") == "ready") readyFor = data.optString("sessionId")
            if (data.optString("sessionId") == sessionId) onSignal(data)
        }
        // Shows the server's duration and amount when the other side or the server ends this
        // session.
        SocketManager.listen("call_ended") { data ->
            if (data.optString("sessionId") == sessionId) showSummary(data.optInt("duration"), data.optDouble("amount"))
        }
        // Called before setContent so the status starts as "Connecting..." while the session is
        // requested.
        start()
        setContent {
            CosmicAppTheme {
                // Each control lambda flips its state first and then applies the new value to the
                // track, capturer or AudioManager, which keeps the icons and the media in step.
                CallScreenLambda(
                    localRenderer, remoteRenderer, sessionId, me.id, if (isAstrologer) me.id else partnerId,
                    isMicOn.value, status.value, isVideoOn.value && isVideoCall, isFrontCamera.value, isSpeakerOn.value,
                    intent.getStringExtra(EXTRA_PARTNER_NAME).orEmpty(), "",
                    { isMicOn.value = !isMicOn.value; audioTrack.setEnabled(isMicOn.value) },
                    { isVideoOn.value = !isVideoOn.value; videoTrack?.setEnabled(isVideoOn.value) },
                    { isFrontCamera.value = !isFrontCamera.value; capturer?.switchCamera(null); localRenderer.setMirror(isFrontCamera.value) },
                    { isSpeakerOn.value = !isSpeakerOn.value; (getSystemService(AUDIO_SERVICE) as AudioManager).isSpeakerphoneOn = isSpeakerOn.value },
                    ::endCall, ::start, ::finish, isConnected.value, {}, !isAstrologer, null, summary.value, ::finish,
                    { rating, comment -> lifecycleScope.launch { submitReview(sessionId, me.id, partnerId, rating.toInt(), comment) } },
                    0, elapsedSeconds.intValue, 1, 5
                ).invoke(currentComposer, 0)
            }
        }
    }

    /** Opens the session (the astrologer's comes with the request); the astrologer then asks for the offer. */
    private fun start() = lifecycleScope.launch {
        // This resets the status so that a retry after "Call failed" shows progress again.
        status.value = "Connecting..."
        // The astrologer's session id arrives as an intent extra. The caller requests one instead.
        // Any exception, error body or missing "sessionId" field yields null, which sets "Call
        // failed" and stops here.
        sessionId = intent.getStringExtra(EXTRA_SESSION_ID) ?: runCatching {
            ApiClient.api.startConsultation(JsonObject().apply {
                addProperty("userId", me.id); addProperty("astrologerId", partnerId)
                addProperty("type", if (isVideoCall) "video" else "audio")
            }).body()?.get("sessionId")?.asString
        }.getOrNull() ?: return@launch run { status.value = "Call failed" }
        // The caller places the call now only if "ready" for this exact session has already
        // arrived. Otherwise it waits for the "ready" case in onSignal.
        if (isAstrologer) sendSignal(JSONObject().put("type", "ready")) else if (readyFor == sessionId) call()
    }

    /** Sends one signalling message to the other side of this call. */
    fun sendSignal(json: JSONObject) {
        // Every outgoing message is tagged with the partner as "to" and with the current
        // sessionId. put mutates the passed object and returns it.
        SocketManager.send("signal", json.put("to", partnerId).put("sessionId", sessionId))
    }

    /** The caller's offer; with iceRestart, a fresh one for a lost connection. */
    private fun call(iceRestart: Boolean = false) {
        // The status distinguishes a fresh call from a restart of a dropped connection.
        status.value = if (iceRestart) "Reconnecting..." else "Calling..."
        // The IceRestart pair lands on a fresh constraints object and is used for this offer only.
        val offerConstraints = constraints.apply { if (iceRestart) mandatory.add(MediaConstraints.KeyValuePair("IceRestart", "true")) }
        // The offer is sent only after setLocalDescription succeeds. A restart instead hands the
        // description to IceRestartSdpObserver.
        peerConnection.createOffer(object : SimpleSdpObserver() {
            override fun onCreateSuccess(sdp: SessionDescription?) {
                // A null description is ignored, and nothing is sent in that case.
                val desc = sdp ?: return
                peerConnection.setLocalDescription(if (iceRestart) IceRestartSdpObserver(this@CallActivity, desc) else object : SimpleSdpObserver() {
                    override fun onSetSuccess() = sendSignal(JSONObject().put("type", "offer").put("sdp", desc.description))
                }, desc)
            }
        }, offerConstraints)
    }

    private fun onSignal(data: JSONObject) {
        // The offer case nests each step inside the success callback of the previous one. The
        // order is remote description, then answer, then local description, then sending the
        // answer, so the answer never goes out before the local description is set. Unknown types
        // are ignored.
        when (data.optString("type")) {
            "offer" -> peerConnection.setRemoteDescription(object : SimpleSdpObserver() {
                override fun onSetSuccess() = peerConnection.createAnswer(object : SimpleSdpObserver() {
                    override fun onCreateSuccess(sdp: SessionDescription?) {
                        val answer = sdp ?: return
                        peerConnection.setLocalDescription(object : SimpleSdpObserver() {
                            override fun onSetSuccess() = sendSignal(JSONObject().put("type", "answer").put("sdp", answer.description))
                        }, answer)
                    }
                }, constraints)
            }, SessionDescription(SessionDescription.Type.OFFER, data.optString("sdp")))
            "ready" -> call()
            "answer" -> peerConnection.setRemoteDescription(SimpleSdpObserver(), SessionDescription(SessionDescription.Type.ANSWER, data.optString("sdp")))
            "candidate" -> peerConnection.addIceCandidate(IceCandidate(data.optString("sdpMid"), data.optInt("sdpMLineIndex"), data.optString("candidate")))
        }
    }

    /**
     * Only CONNECTED, FAILED and DISCONNECTED change anything. Every other ICE state is ignored.
     */
    private fun onConnectionState(state: PeerConnection.IceConnectionState) {
        when (state) {
            PeerConnection.IceConnectionState.CONNECTED -> {
                status.value = "Connected"
                isConnected.value = true
                // The null check starts a single counter per activity. After a reconnection,
                // elapsedSeconds keeps counting from where it stopped, for example it continues
                // from 95 rather than resetting to 0.
                if (timer == null) timer = lifecycleScope.launch { while (true) { delay(1000); elapsedSeconds.intValue++ } }
            }
            PeerConnection.IceConnectionState.FAILED, PeerConnection.IceConnectionState.DISCONNECTED -> {
                isConnected.value = false
                // Only the caller sends a restart offer, and only while no summary has been shown.
                // The astrologer just shows "Reconnecting..." and waits for the caller's new
                // offer.
                if (!isAstrologer && summary.value == null) call(iceRestart = true) else status.value = "Reconnecting..."
            }
            else -> {}
        }
    }

    /**
     * If the request fails or returns no body, a toast appears and the call continues. Otherwise
     * the server's duration and amount feed showSummary.
     */
    private fun endCall() = lifecycleScope.launch {
        val result = runCatching { ApiClient.api.endConsultation(JsonObject().apply { addProperty("sessionId", sessionId) }).body() }.getOrNull()
            ?: return@launch Toast.makeText(this@CallActivity, "Could not end the call", Toast.LENGTH_SHORT).show()
        showSummary(result["duration"].asInt, result["amount"].asDouble)
    }

    private fun showSummary(duration: Int, amount: Double) {
        timer?.cancel()
        peerConnection.close()
        summary.value = SimpleSummary(duration, amount)
    }

    /**
     * These are the intent keys this activity reads. EXTRA_SESSION_ID is present for the
     * astrologer side.
     */
    companion object {
        const val EXTRA_SESSION_ID = "sessionId"
        const val EXTRA_PARTNER_ID = "partnerId"
        const val EXTRA_PARTNER_NAME = "partnerName"
        const val EXTRA_CALL_TYPE = "callType"
        const val EXTRA_IS_ASTROLOGER = "isAstrologer"
    }
}
