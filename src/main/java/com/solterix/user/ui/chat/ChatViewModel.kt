package com.solterix.user.ui.chat

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.solterix.user.data.api.ApiClient
import com.solterix.user.data.remote.SocketManager
import java.io.File
import java.util.UUID
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/** The messages of one chat session, live from the socket; sending goes over the socket too. */
class ChatViewModel : ViewModel() {
    private val list = mutableListOf<ChatMessage>()
    private val _messages = MutableLiveData<List<ChatMessage>>(emptyList())
    val messages: LiveData<List<ChatMessage>> = _messages
    var myUserId = ""

    private fun add(message: ChatMessage) = synchronized(list) {
        if (list.none { it.id == message.id }) list.add(message)
        _messages.postValue(list.toList())
    }

    /** Loads the session's earlier messages and listens for new ones. */
    suspend fun start(sessionId: String, myUserId: String) {
        this.myUserId = myUserId
        SocketManager.listen("chat_message") { data ->
            if (data.optString("sessionId") == sessionId) add(ChatMessage.fromJson(data))
        }
        runCatching { ApiClient.api.getChatMessages(sessionId).body() }.getOrNull()
            ?.forEach { add(ChatMessage.fromJson(JSONObject(it.toString()))) }
    }

    fun send(sessionId: String, toUserId: String, text: String, type: String = "text", url: String? = null, duration: String? = null, replyTo: String? = null) {
        val message = ChatMessage(UUID.randomUUID().toString(), sessionId, myUserId, toUserId, text, type, url, duration, replyTo)
        SocketManager.send("chat_message", message.toJson())
        add(message)
    }

    /** Uploads the file to the server, then sends it as a message of the given type. */
    suspend fun uploadFileAndSend(file: File, type: String, sessionId: String, toUserId: String, duration: String? = null) {
        val mime = if (type == "audio") "audio/mp4" else "image/jpeg"
        val text = "text/plain".toMediaType()
        val response = ApiClient.api.uploadFile(
            myUserId.toRequestBody(text), "chat".toRequestBody(text),
            MultipartBody.Part.createFormData("file", file.name, file.asRequestBody(mime.toMediaType()))
        )
        val url = response.body()?.get("url")?.asString ?: error("Upload failed (${response.code()})")
        send(sessionId, toUserId, if (type == "audio") "Voice message" else "Photo", type, url, duration)
    }
}
