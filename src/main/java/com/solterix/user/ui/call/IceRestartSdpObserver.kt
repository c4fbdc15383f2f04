package com.solterix.user.ui.call

import org.webrtc.SdpObserver

// Sends the ICE-restart offer to the peer once it has been set as the local description.
class IceRestartSdpObserver(
    private val activity: CallActivity,
    private val desc: org.webrtc.SessionDescription
) : SdpObserver {
    override fun onCreateSuccess(p0: org.webrtc.SessionDescription?) {}
    override fun onCreateFailure(p0: String?) {}
    override fun onSetFailure(p0: String?) { android.util.Log.e("CallActivity", "ICE restart setLocal fail: $p0") }
    /**
     * Runs only after setLocalDescription succeeds, so the peer never gets an offer that was not
     * applied locally. Failures are logged, not sent.
     */
    override fun onSetSuccess() {
        val json = org.json.JSONObject(); json.put("type", "offer"); json.put("sdp", desc.description)
        activity.sendSignal(json); android.util.Log.d("CallActivity", "ICE restart offer sent")
    }
}
