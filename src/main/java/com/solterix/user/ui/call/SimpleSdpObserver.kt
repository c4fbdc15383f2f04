/*
 * Gives every SdpObserver callback an empty body, so subclasses override only the callbacks they
 * need.
 */
package com.solterix.user.ui.call

import org.webrtc.SdpObserver

open class SimpleSdpObserver : SdpObserver {
    override fun onCreateSuccess(sdp: org.webrtc.SessionDescription?) {}
    override fun onSetSuccess() {}
    override fun onCreateFailure(error: String?) {}
    override fun onSetFailure(error: String?) {}
}
