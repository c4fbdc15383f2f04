package com.solterix.user.ui.chat

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.solterix.user.data.api.ApiClient
import com.solterix.user.data.remote.SocketManager
import java.io.File
import java.util.UUID
import org.json.JSONObject

/** The messages of one chat session, live from the socket; sending goes over the socket too. */
class ChatViewModel : ViewModel() {
    private val list = mutableListOf<ChatMessage>()
    private val _messages = MutableLiveData<List<ChatMessage>>(emptyList())
    val messages: LiveData<List<ChatMessage>> = _messages
    var myUserId = ""

    /** Adds, replaces or (null) removes the message with this id. */
    private fun put(id: String, message: ChatMessage?) = synchronized(list) {
        val i = list.indexOfFirst { it.id == id }
        if (message == null) list.removeAll { it.id == id } else if (i < 0) list.add(message) else list[i] = message
        _messages.postValue(list.toList())
    }

    private fun add(message: ChatMessage) = put(message.id, message)

    private fun tell(event: String, message: ChatMessage, to: String) =
        SocketManager.send(event, JSONObject().put("id", message.id).put("sessionId", message.sessionId).put("to", to))

    /** Loads the session's earlier messages and listens for new ones. */
    suspend fun start(sessionId: String, myUserId: String) {
        this.myUserId = myUserId
        SocketManager.listen("chat_message") { data ->
            if (data.optString("sessionId") == sessionId) add(ChatMessage.fromJson(data))
        }
        SocketManager.listen("delete_message") { data -> put(data.optString("id"), null) }
        SocketManager.listen("message_read") { data -> list.find { it.id == data.optString("id") }?.let { add(it.copy(status = "Read")) } }
        runCatching { ApiClient.api.getChatMessages(sessionId).body() }.getOrNull()
            ?.forEach { add(ChatMessage.fromJson(JSONObject(it.toString()))) }
    }

    fun send(sessionId: String, toUserId: String, text: String, type: String = "text", url: String? = null, duration: String? = null, replyTo: String? = null) {
        val message = ChatMessage(UUID.randomUUID().toString(), sessionId, myUserId, toUserId, text, type, url, duration, replyTo)
        add(if (SocketManager.send("chat_message", message.toJson())) message else message.copy(status = "Not sent"))
    }

    /** Sends again an own message that found no socket. */
    fun retry(message: ChatMessage) {
        SocketManager.connect(myUserId)
        if (SocketManager.send("chat_message", message.toJson())) add(message.copy(status = ""))
    }

    /** Removes an own message here, there and from the server's history. */
    fun delete(message: ChatMessage) {
        tell("delete_message", message, message.toUserId)
        put(message.id, null)
    }

    /** Tells the sender that their message was shown here. */
    fun markRead(message: ChatMessage) {
        if (message.fromUserId != myUserId) tell("message_read", message, message.fromUserId)
    }

    /** Uploads the file to the server, then sends it as a message of the given type. */
    suspend fun uploadFileAndSend(file: File, type: String, sessionId: String, toUserId: String, duration: String? = null) {
        val response = ApiClient.upload(myUserId, "chat", file, if (type == "audio") "audio/mp4" else "image/jpeg")
        val url = response.body()?.get("url")?.asString ?: error("Upload failed (${response.code()})")
        send(sessionId, toUserId, if (type == "audio") "Voice message" else "Photo", type, url, duration)
    }
}
