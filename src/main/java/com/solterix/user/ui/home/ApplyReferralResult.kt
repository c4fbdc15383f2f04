package com.solterix.user.ui.home

import android.widget.Toast

import com.solterix.user.data.model.AuthResponse

import okhttp3.Response

import org.json.JSONObject

/**
 * Handles the result of a referral code application attempt.
 * On success: shows a success toast, clears the pending referral, refreshes
 * the wallet and saves the session with the new-user flag cleared.
 * On failure: shows an error toast only when the code differs from the
 * pending referral.
 */
internal fun applyReferralResult(response: Response, json: JSONObject, activity: HomeActivity, session: AuthResponse, code: String) {
    // A 2xx alone is not success: optBoolean gives false when "ok" is missing, so that case takes
    // the error branch.
    if (response.isSuccessful && json.optBoolean("ok")) {
        Toast.makeText(activity, json.optString("message", "Success!"), Toast.LENGTH_LONG).show()
        // The pending referral is cleared only here, so after a failure it stays stored and the
        // check below keeps suppressing its toast.
        activity.tokenManager.clearPendingReferral()
        activity.refreshWalletBalance()
        // Mark the saved session as no longer new
        val updated = session.copy(isNewUser = false)
        activity.tokenManager.saveUserSession(updated)
        activity._isNewUser.value = false
    } else {
        val msg = json.optString("message", "Invalid Code")
        // Stay silent when the code is the pending referral
        if (code != activity.tokenManager.pendingReferral) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
        }
    }
}
