package com.solterix.user

import backend.Backend
import com.google.gson.Gson
import com.solterix.user.data.api.ApiClient
import com.solterix.user.data.local.TokenManager
import com.solterix.user.data.model.AuthResponse
import com.solterix.user.data.remote.SocketManager
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment

/** Runs the server stand-in for one test and points the app's base-URL setting at it. */
class BackendRule : ExternalResource() {
    lateinit var server: Backend

    public override fun before() {
        server = Backend()
        ApiClient.baseUrl = server.start()
    }

    public override fun after() {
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
