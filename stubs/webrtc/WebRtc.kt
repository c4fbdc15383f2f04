// Stand-in for the WebRTC engine and camera (package org.webrtc), whose native code can't load
// under Robolectric: only what the call screen uses. It makes an SDP from the call's own data,
// calls set-description observers back, hands out one host candidate, reports the connection
// connected once both descriptions are set and a track per remote m= line. No media flows.
package org.webrtc

import android.content.Context
import android.view.SurfaceView
import java.util.UUID

/** Where a video track is drawn; mirrored for the front camera. */
class SurfaceViewRenderer(context: Context) : SurfaceView(context) {
    var isMirrored = false; private set
    fun setMirror(mirror: Boolean) { isMirrored = mirror }
}

open class MediaStreamTrack {
    private var on = true
    fun enabled() = on
    fun setEnabled(enable: Boolean) = true.also { on = enable }
}

class AudioTrack : MediaStreamTrack()

class VideoTrack : MediaStreamTrack() {
    val sinks = mutableListOf<SurfaceViewRenderer>()
    fun addSink(sink: SurfaceViewRenderer) = sinks.add(sink)
}

class AudioSource
class CapturerObserver
class VideoSource { val capturerObserver = CapturerObserver() }

/** Two cameras. */
class Camera2Enumerator(context: Context) {
    val deviceNames = arrayOf("front", "back")
    fun isFrontFacing(deviceName: String) = deviceName == "front"
    fun createCapturer(deviceName: String, eventsHandler: Any?) = CameraVideoCapturer(deviceName)
}

class CameraVideoCapturer(var deviceName: String) {
    fun initialize(surfaceTextureHelper: Any?, context: Context, observer: CapturerObserver) {}
    /**
     * Starts nothing, so no frames ever reach the observer, unlike a real capturer.
     */
    fun startCapture(width: Int, height: Int, framerate: Int) {}
    fun switchCamera(handler: Any?) { deviceName = if (deviceName == "front") "back" else "front" }
}

class RtpReceiver(private val track: MediaStreamTrack) { fun track() = track }
class RtpTransceiver(val receiver: RtpReceiver)

class SessionDescription(@JvmField val type: Type, @JvmField val description: String) {
    enum class Type { OFFER, ANSWER }
}

interface SdpObserver {
    fun onCreateSuccess(sdp: SessionDescription?)
    fun onSetSuccess()
    fun onCreateFailure(error: String?)
    fun onSetFailure(error: String?)
}

class IceCandidate(@JvmField val sdpMid: String, @JvmField val sdpMLineIndex: Int, @JvmField val sdp: String)

class MediaConstraints {
    class KeyValuePair(val key: String, val value: String)
    val mandatory = mutableListOf<KeyValuePair>()
    fun get(key: String) = mandatory.firstOrNull { it.key == key }?.value
}

class PeerConnection internal constructor(private val observer: Observer) {
    enum class IceConnectionState { NEW, CHECKING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    interface Observer {
        fun onIceCandidate(candidate: IceCandidate)
        fun onIceConnectionChange(state: IceConnectionState)
        fun onTrack(transceiver: RtpTransceiver)
    }

    private var ufrag = UUID.randomUUID().toString().take(8)
    var localDescription: SessionDescription? = null; private set
    var remoteDescription: SessionDescription? = null; private set
    val remoteCandidates = mutableListOf<IceCandidate>()
    val localTracks = mutableListOf<MediaStreamTrack>()
    val remoteTracks = mutableListOf<MediaStreamTrack>()
    var state = IceConnectionState.NEW; private set

    private fun sdp(constraints: MediaConstraints): String {
        if (constraints.get("IceRestart") == "true") ufrag = UUID.randomUUID().toString().take(8)
        val video = constraints.get("OfferToReceiveVideo") == "true"
        return "v=0\r\no=- ${ufrag.hashCode().toUInt()} 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\na=ice-ufrag:$ufrag\r\n" +
            "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=rtpmap:111 opus/48000/2\r\n" +
            (if (video) "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=rtpmap:96 VP8/90000\r\n" else "")
    }

    /**
     * The observer is called back synchronously inside this call, while the real engine answers
     * later on its own thread.
     */
    fun createOffer(observer: SdpObserver, constraints: MediaConstraints) =
        observer.onCreateSuccess(SessionDescription(SessionDescription.Type.OFFER, sdp(constraints)))

    fun createAnswer(observer: SdpObserver, constraints: MediaConstraints) =
        if (remoteDescription?.type != SessionDescription.Type.OFFER) observer.onCreateFailure("No remote offer")
        else observer.onCreateSuccess(SessionDescription(SessionDescription.Type.ANSWER, sdp(constraints)))

    fun setLocalDescription(observer: SdpObserver, description: SessionDescription) {
        localDescription = description
        observer.onSetSuccess()
        // The real engine gathers candidates asynchronously after the local description is set and
        // may report several. This stub reports one loopback host candidate at once, without
        // checking the SDP.
        this.observer.onIceCandidate(IceCandidate("0", 0, "candidate:1 1 udp 2122260223 127.0.0.1 ${9000 + (ufrag.hashCode() and 0xfff)} typ host ufrag $ufrag"))
        connectIfReady()
    }

    fun setRemoteDescription(observer: SdpObserver, description: SessionDescription) {
        remoteDescription = description
        observer.onSetSuccess()
        if (remoteTracks.isEmpty()) Regex("m=(\\w+)").findAll(description.description).forEach {
            val track = if (it.groupValues[1] == "video") VideoTrack() else AudioTrack()
            remoteTracks.add(track)
            this.observer.onTrack(RtpTransceiver(RtpReceiver(track)))
        }
        connectIfReady()
    }

    fun addIceCandidate(candidate: IceCandidate) = remoteCandidates.add(candidate)

    fun addTrack(track: MediaStreamTrack, streamIds: List<String>) = localTracks.add(track)

    /** The network path is lost, as when the device changes networks. */
    fun dropConnection() = report(IceConnectionState.FAILED)

    fun close() = report(IceConnectionState.CLOSED)

    /**
     * The connection reports CONNECTED as soon as both descriptions are set and ignores remote
     * candidates. The real engine connects only after connectivity checks succeed over the
     * exchanged candidates.
     */
    private fun connectIfReady() {
        if (localDescription != null && remoteDescription != null && state != IceConnectionState.CLOSED) {
            report(IceConnectionState.CHECKING)
            report(IceConnectionState.CONNECTED)
        }
    }

    private fun report(newState: IceConnectionState) {
        state = newState
        observer.onIceConnectionChange(newState)
    }
}

class PeerConnectionFactory {
    fun createPeerConnection(observer: PeerConnection.Observer) = PeerConnection(observer)
    fun createAudioSource(constraints: MediaConstraints) = AudioSource()
    fun createAudioTrack(id: String, source: AudioSource) = AudioTrack()
    fun createVideoSource(isScreencast: Boolean) = VideoSource()
    fun createVideoTrack(id: String, source: VideoSource) = VideoTrack()
}
