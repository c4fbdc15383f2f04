package com.solterix.user.ui.call

import org.webrtc.SdpObserver

/**
 * A no-op base. Subclasses override only the callbacks they need.
 */
open class SimpleSdpObserver : SdpObserver {
    override fun onCreateSuccess(p0: org.webrtc.SessionDescription?) {}
    override fun onSetSuccess() {}
    override fun onCreateFailure(p0: String?) {}
    override fun onSetFailure(p0: String?) {}
}
