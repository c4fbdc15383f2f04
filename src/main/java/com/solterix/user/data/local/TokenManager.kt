/*
 * Stores the signed-in user as Gson-serialised JSON, and a pending referral code, in the private
 * auth_prefs file. Writes use apply(), so they reach disk in the background while later reads see
 * them at once.
 */
package com.solterix.user.data.local

import android.content.Context
import com.google.gson.Gson
import com.solterix.user.data.model.AuthResponse

/** The signed-in session and a referral code waiting to be applied, in SharedPreferences. */
class TokenManager(context: Context) {
    private val prefs = context.getSharedPreferences("auth_prefs", Context.MODE_PRIVATE)

    fun saveUserSession(user: AuthResponse) {
        prefs.edit().putString(KEY_SESSION, Gson().toJson(user)).apply()
    }

    /**
     * Null when no session is saved; the stored JSON is parsed again on every call.
     */
    fun getUserSession(): AuthResponse? =
        prefs.getString(KEY_SESSION, null)?.let { Gson().fromJson(it, AuthResponse::class.java) }

    var pendingReferral: String?
        get() = prefs.getString(KEY_REFERRAL, null)
        set(value) = prefs.edit().putString(KEY_REFERRAL, value).apply()

    fun clearPendingReferral() {
        prefs.edit().remove(KEY_REFERRAL).apply()
    }

    /**
     * Only the session is removed; a pending referral stays.
     */
    fun clearSession() {
        prefs.edit().remove(KEY_SESSION).apply()
    }

    private companion object {
        const val KEY_SESSION = "user_session"
        const val KEY_REFERRAL = "pending_referral"
    }
}
