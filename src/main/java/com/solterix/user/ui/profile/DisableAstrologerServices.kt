/*
 * Switches off an astrologer's chat, audio and video services with one form POST each, then signs
 * out on the main thread and reopens the login screen.
 */
package com.solterix.user.ui.profile

import android.content.Intent
import com.solterix.user.data.api.ApiClient
import com.solterix.user.data.local.TokenManager
import com.solterix.user.data.remote.SocketManager
import com.solterix.user.ui.auth.LoginActivity
import kotlinx.coroutines.launch
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Disable astrologer services (chat/audio/video) by calling server API and then clearing session.
 */
suspend fun disableAstrologerServices(scope: kotlinx.coroutines.CoroutineScope, astrologerId: String, tokenManager: TokenManager, context: android.content.Context) {
    try {
        val services = listOf("chat", "audio", "video")
        val client = OkHttpClient()
        // Requests run in turn; execute() blocks the calling thread, and response codes are never
        // checked.
        services.forEach { serviceType ->
            val url = ApiClient.url("api/astrologer/service-toggle")
            val body = FormBody.Builder()
                .add("astrologerId", astrologerId)
                .add("serviceType", serviceType)
                .add("status", "false")
                .build()
            val request = Request.Builder().url(url).post(body).build()
            // best-effort, ignore failures
            client.newCall(request).execute().close()
        }
    } catch (e: Exception) {
        // An exception here skips the remaining services, but sign-out below still runs.
        e.printStackTrace()
    }

    scope.launch(kotlinx.coroutines.Dispatchers.Main) {
        tokenManager.clearSession()
        SocketManager.disconnect()
        val intent = Intent(context, LoginActivity::class.java)
        // NEW_TASK allows starting from a non-activity context; CLEAR_TASK drops the back stack of
        // signed-in screens.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        context.startActivity(intent)
    }
}
