/*
 * Fetches the user's profile, saves it as the session, then copies the balances, referral code and
 * new-user flag into activity state.
 */
package com.solterix.user.ui.home

import android.util.Log

import com.solterix.user.data.api.ApiClient

suspend fun refreshWalletBalanceFor(userId: String, activity: HomeActivity) {
    try {
        val response = ApiClient.api.getUserProfile(userId)
        // A failed or empty response leaves all state unchanged.
        if (response.isSuccessful && response.body() != null) {
            val user = response.body()!!
            activity.tokenManager.saveUserSession(user)
            // A missing balance shows as 0.0.
            activity._walletBalance.value = user.walletBalance ?: 0.0
            activity._superWalletBalance.value = user.superWalletBalance ?: 0.0
            activity._referralCode.value = user.referralCode
            activity._isNewUser.value = user.isNewUser ?: false
        }
    } catch (e: Exception) {
        // Errors are only logged and never rethrown.
        Log.e("HomeActivity", "Balance refresh failed", e)
    }
}
