package com.solterix.user

import android.os.Looper
import backend.Backend
import com.google.gson.Gson
import com.solterix.user.data.api.ApiClient
import com.solterix.user.data.local.TokenManager
import com.solterix.user.data.model.AuthResponse
import com.solterix.user.data.remote.SocketManager
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the server stand-in for one test and points the app's base-URL setting at it. */
class BackendRule : ExternalResource() {
    lateinit var server: Backend

    public override fun before() {
        server = Backend()
        ApiClient.baseUrl = server.start()
    }

    public override fun after() {
        // Runs what the main looper still holds, so that no dispatch of Compose's shared UI
        // dispatcher is dropped by Robolectric's reset and left pending for the next test.
        shadowOf(Looper.getMainLooper()).idle()
        SocketManager.disconnect()
        server.stop()
    }

    /** Saves the seeded user's session as the sign-in would. */
    fun signIn(userId: String): AuthResponse {
        val user = Gson().fromJson(server.users.getValue(userId), AuthResponse::class.java)
        TokenManager(RuntimeEnvironment.getApplication()).saveUserSession(user)
        return user
    }
}
