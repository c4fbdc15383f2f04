/*
 * Carries a chat message and converts it to and from the socket's JSON shape, where sender and
 * recipient are stored under from and to.
 */
package com.solterix.user.ui.chat

import org.json.JSONObject

/** One chat message; type is "text", "image" or "audio" (url and, for audio, an mm:ss duration); status is this device's. */
data class ChatMessage(
    val id: String,
    val sessionId: String,
    val fromUserId: String,
    val toUserId: String,
    val text: String,
    val type: String = "text",
    val url: String? = null,
    val duration: String? = null,
    val replyTo: String? = null,
    val timestamp: Long = System.currentTimeMillis(),
    val status: String = ""
) {
    /**
     * status is never written, so it stays on this device; org.json drops the key when url,
     * duration or replyTo is null.
     */
    fun toJson(): JSONObject = JSONObject().put("id", id).put("sessionId", sessionId).put("from", fromUserId)
        .put("to", toUserId).put("text", text).put("type", type).put("url", url).put("duration", duration)
        .put("replyTo", replyTo).put("timestamp", timestamp)

    companion object {
        // Missing strings come back empty, and the optional ones become null; a missing type
        // becomes text and a missing timestamp becomes now.
        fun fromJson(json: JSONObject) = ChatMessage(
            json.optString("id"), json.optString("sessionId"), json.optString("from"), json.optString("to"),
            json.optString("text"), json.optString("type", "text"), json.optString("url").ifEmpty { null },
            json.optString("duration").ifEmpty { null }, json.optString("replyTo").ifEmpty { null },
            json.optLong("timestamp", System.currentTimeMillis())
        )
    }
}
