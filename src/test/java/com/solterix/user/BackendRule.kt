package com.solterix.user

import android.os.Looper
import backend.Backend
import com.google.gson.Gson
import com.solterix.user.data.api.ApiClient
import com.solterix.user.data.local.TokenManager
import com.solterix.user.data.model.AuthResponse
import com.solterix.user.data.remote.SocketManager
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject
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

    /** Opens the server's socket as another user (the other side of a chat or call); frames arrive in received. */
    fun connectAs(userId: String, received: MutableList<JSONObject>): WebSocket {
        val url = ApiClient.url("socket?userId=$userId").replaceFirst("http", "ws")
        val socket = ApiClient.http.newWebSocket(Request.Builder().url(url).build(), object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) { synchronized(received) { received.add(JSONObject(text)) } }
        })
        val end = System.currentTimeMillis() + 5000
        while (!server.sockets.containsKey(userId) && System.currentTimeMillis() < end) Thread.sleep(10)
        return socket
    }
}
