/*
 * Keeps a single OkHttp WebSocket, addressed from ApiClient's base address, open for one user at a
 * time, and sends each incoming frame to the one callback registered for its event name. send can
 * deliver nothing until connect has opened a socket, and it reports false while none exists.
 * Listening again for an event replaces the old callback, and callbacks stay registered across
 * disconnect and reconnect.
 */
package com.solterix.user.data.remote

import android.os.Handler
import android.os.Looper
import com.solterix.user.data.api.ApiClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * One WebSocket to the server for the signed-in user. Frames are {"event": name, "data": {...}};
 * listeners run on the main thread.
 */
object SocketManager {
    private var socket: WebSocket? = null
    private var owner: String? = null
    private val listeners = mutableMapOf<String, (JSONObject) -> Unit>()
    private val main = Handler(Looper.getMainLooper())

    /** Connects as this user unless the open socket is already theirs; a socket the server closed is given up. */
    fun connect(userId: String) {
        // A repeat call for the same user with a live socket does nothing; another user, or no
        // socket, closes the old one first.
        if (socket != null && owner == userId) return
        disconnect()
        owner = userId
        val url = ApiClient.url("socket?userId=$userId").replaceFirst("http", "ws")
        socket = ApiClient.http.newWebSocket(Request.Builder().url(url).build(), object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                val frame = JSONObject(text)
                // The lookup takes the same lock as listen because this runs on OkHttp's thread; a
                // frame with no matching listener is dropped.
                val listener = synchronized(listeners) { listeners[frame.optString("event")] } ?: return
                val data = frame.optJSONObject("data") ?: JSONObject()
                main.post { listener(data) }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // The field is cleared only if it still holds this socket, so a newer connection
                // made meanwhile is kept.
                if (socket === webSocket) socket = null
                webSocket.close(1000, null)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                if (socket === webSocket) socket = null
            }
        })
    }

    fun send(event: String, data: JSONObject) = socket?.send(JSONObject().put("event", event).put("data", data).toString()) == true

    fun listen(event: String, listener: (JSONObject) -> Unit) {
        synchronized(listeners) { listeners[event] = listener }
    }

    fun disconnect() {
        socket?.close(1000, null)
        socket = null
    }
}
