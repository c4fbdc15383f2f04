package com.solterix.user.ui.call

import org.webrtc.SdpObserver

// Sends the ICE-restart offer to the peer once it has been set as the local description.
class IceRestartSdpObserver(
    private val activity: CallActivity,
    private val desc: org.webrtc.SessionDescription
) : SdpObserver {
    override fun onCreateSuccess(sdp: org.webrtc.SessionDescription?) {}
    override fun onCreateFailure(error: String?) {}
    override fun onSetFailure(error: String?) { android.util.Log.e("CallActivity", "ICE restart setLocal fail: $error") }
    /**
     * Runs only after setLocalDescription succeeds, so the peer never gets an offer that was not
     * applied locally. Failures are logged, not sent.
     */
    override fun onSetSuccess() {
        val json = org.json.JSONObject(); json.put("type", "offer"); json.put("sdp", desc.description)
        activity.sendSignal(json); android.util.Log.d("CallActivity", "ICE restart offer sent")
    }
}
