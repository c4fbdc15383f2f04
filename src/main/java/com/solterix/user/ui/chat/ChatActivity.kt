/*
 * Runs one chat consultation for either the user or the astrologer side. Messages come from
 * ChatViewModel's LiveData, which onCreate mirrors into a Compose state list once the session id
 * is known, either from the intent or from startConsultation. Text, picked images and recorded
 * voice notes are sent through the view model and helper functions. The single ChatAudioPlayer
 * plays one voice note at a time, tracked by playingUrl. When birth data is passed, a KP chart
 * loads into kpData. Ending by button or by the "chat_ended" socket event fills summary, which
 * shows the summary dialog.
 */
package com.solterix.user.ui.chat

import android.Manifest
import android.app.DownloadManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import com.solterix.user.data.api.ApiClient
import com.solterix.user.data.local.TokenManager
import com.solterix.user.data.model.AuthResponse
import com.solterix.user.data.remote.SocketManager
import com.solterix.user.ui.common.SummaryDialog
import com.solterix.user.ui.theme.AstroDimens
import com.solterix.user.ui.theme.CosmicAppTheme
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/** A chat session between a user and an astrologer (isAstrologer tells which side this is). */
class ChatActivity : ComponentActivity() {
    /**
     * This is the signed-in account. It decides which messages count as "mine" and identifies the
     * reviewer.
     */
    private lateinit var me: AuthResponse
    private lateinit var viewModel: ChatViewModel
    /**
     * One player is shared by every voice message, and playingUrl records which message it
     * currently serves.
     */
    private val audioPlayer = ChatAudioPlayer()
    /**
     * Stays empty until the start coroutine resolves it. sendText refuses to send while it is
     * empty.
     */
    private var sessionId = ""
    private val partnerId get() = intent.getStringExtra(EXTRA_PARTNER_ID).orEmpty()
    private val isAstrologer get() = intent.getBooleanExtra(EXTRA_IS_ASTROLOGER, false)
    /**
     * A Compose copy of the view model's list, replaced whole on each LiveData update.
     */
    private val messages = mutableStateOf<List<ChatMessage>>(emptyList())
    private val input = mutableStateOf("")
    private val replyTo = mutableStateOf<ChatMessage?>(null)
    /**
     * Null when nothing is playing. Each change restarts the progress loop in ChatScreen.
     */
    private val playingUrl = mutableStateOf<String?>(null)
    /**
     * A single progress string shared by all voice items, formatted as mm:ss.
     */
    private val progress = mutableStateOf("00:00")
    private val isRecording = mutableStateOf(false)
    private val recordingDuration = mutableStateOf("00:00")
    /**
     * Holds duration and amount. Once set, it opens the end-of-chat dialog.
     */
    private val summary = mutableStateOf<Pair<Int, Double>?>(null)
    private val chartLoading = mutableStateOf(false)
    /**
     * The loaded KP chart. The status icon, the chart button and the chart dialog all depend on it
     * being non-null.
     */
    private val kpData = mutableStateOf<JSONObject?>(null)
    private val chartError = mutableStateOf<String?>(null)
    private val showChart = mutableStateOf(false)
    /**
     * Non-null only while recording. stopRecording and onDestroy release it.
     */
    private var recorder: MediaRecorder? = null
    private var recordingFile: File? = null
    /**
     * Wall-clock milliseconds when recording started, used to compute the voice note's length in
     * seconds.
     */
    private var recordingStart = 0L

    /**
     * A cancelled pick returns a null uri and is ignored. Otherwise the upload runs on the IO
     * dispatcher.
     */
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) lifecycleScope.launch(Dispatchers.IO) { uploadPickedImage(this@ChatActivity, uri, partnerId, sessionId, viewModel) }
    }
    /**
     * Recording starts only if permission is granted. A denial does nothing.
     */
    private val askMic = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted -> if (granted) startRecording() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a saved session the activity finishes before observing messages or opening the
        // socket.
        me = TokenManager(this).getUserSession() ?: return finish()
        viewModel = ViewModelProvider(this)[ChatViewModel::class.java]
        // Keeps only ChatMessage elements from the observed list and drops anything else.
        viewModel.messages.observe(this, FunctionObserver { messages.value = (it as List<*>).filterIsInstance<ChatMessage>() })
        SocketManager.connect(me.id)
        // Only the end event for this chat's session sets the summary.
        SocketManager.listen("chat_ended") { data ->
            if (data.optString("sessionId") == sessionId) summary.value = data.optInt("duration") to data.optDouble("amount")
        }
        lifecycleScope.launch {
            // The astrologer's session id comes with the intent. The user side requests one, and
            // any failure or missing id shows a toast and closes the chat.
            sessionId = intent.getStringExtra(EXTRA_SESSION_ID) ?: runCatching {
                ApiClient.api.startConsultation(JsonObject().apply {
                    addProperty("userId", me.id); addProperty("astrologerId", partnerId); addProperty("type", "chat")
                }).body()?.get("sessionId")?.asString
            }.getOrNull() ?: return@launch run {
                Toast.makeText(this@ChatActivity, "Could not start the chat", Toast.LENGTH_SHORT).show()
                finish()
            }
            // The view model is started only after a valid session id exists.
            viewModel.start(sessionId, me.id)
        }
        // The client's birth data comes with the chat's start; the KP chart is made from it.
        intent.getStringExtra(EXTRA_BIRTH_DATA)?.let { birth ->
            lifecycleScope.launch { KpChartLoader(chartLoading, JSONObject(birth), kpData, chartError).load() }
        }
        // The whole UI is ChatScreen inside the app theme.
        setContent { CosmicAppTheme { ChatScreen() } }
    }

    /**
     * Trims the input first, so text made only of whitespace is not sent. When nothing is sent,
     * the input and the reply target are kept. Only the replied-to message's text travels with the
     * reply.
     */
    private fun sendText() {
        val text = input.value.trim()
        if (text.isEmpty() || sessionId.isEmpty()) return
        viewModel.send(sessionId, partnerId, text, replyTo = replyTo.value?.text)
        input.value = ""
        replyTo.value = null
    }

    /**
     * The same button stops a recording that is running, or starts one once permission is
     * available.
     */
    private fun onMic() {
        if (isRecording.value) return stopRecording()
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) startRecording()
        else askMic.launch(Manifest.permission.RECORD_AUDIO)
    }

    /**
     * Suppresses the warning for the no-argument MediaRecorder constructor, which is deprecated on
     * newer Android versions.
     */
    @Suppress("DEPRECATION")
    private fun startRecording() {
        // Each recording gets a new file in the cache directory, named by the current time in
        // milliseconds.
        val file = File(cacheDir, "voice_${System.currentTimeMillis()}.m4a")
        // Any setup failure shows a toast and returns before the recording state changes.
        try {
            recorder = MediaRecorder().apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(file.path)
                prepare()
                start()
            }
        } catch (e: Exception) {
            Toast.makeText(this, "Cannot record: ${e.message}", Toast.LENGTH_SHORT).show()
            return
        }
        // The state is set only after start() succeeded, so the UI never shows a recording that
        // failed to begin.
        recordingFile = file
        recordingStart = System.currentTimeMillis()
        isRecording.value = true
        lifecycleScope.launch { runRecordingTimer(isRecording, recordingDuration) }
    }

    private fun stopRecording() {
        // stop() can throw, for example when the recording is too short. The exception is
        // swallowed so that release still runs.
        runCatching { recorder?.stop() }
        recorder?.release()
        recorder = null
        isRecording.value = false
        // The length is truncated to whole seconds. For example, 2,900 ms gives 2.
        val seconds = ((System.currentTimeMillis() - recordingStart) / 1000).toInt()
        val file = recordingFile ?: return
        // The voice note is sent with its file, length and the current session and partner.
        lifecycleScope.launch { sendVoiceMessage(file, seconds, viewModel, sessionId, partnerId, this@ChatActivity) }
    }

    /**
     * On failure a toast appears and the chat stays open. On success the server's duration and
     * amount open the summary.
     */
    private fun endChat() = lifecycleScope.launch {
        val result = runCatching { ApiClient.api.endConsultation(JsonObject().apply { addProperty("sessionId", sessionId) }).body() }.getOrNull()
        if (result == null) Toast.makeText(this@ChatActivity, "Could not end the chat", Toast.LENGTH_SHORT).show()
        else summary.value = result["duration"].asInt to result["amount"].asDouble
    }

    /**
     * Failures and non-2xx responses show a toast. A successful submission gives no message.
     */
    private fun submitReview(rating: Int, comment: String) = lifecycleScope.launch {
        val response = runCatching {
            ApiClient.api.submitReview(JsonObject().apply {
                addProperty("sessionId", sessionId); addProperty("clientId", me.id); addProperty("astrologerId", partnerId)
                addProperty("rating", rating); addProperty("comment", comment)
            })
        }.getOrNull()
        if (response?.isSuccessful != true) Toast.makeText(this@ChatActivity, "Feedback not submitted", Toast.LENGTH_SHORT).show()
    }

    @Composable
    private fun ChatScreen() {
        // ChatScreen reads all its data from the activity's state fields, so assigning any of them
        // recomposes it.
        val colors = CosmicAppTheme.colors
        // Uses a 24-hour "HH:mm" format in the device locale, for message labels only.
        val time = SimpleDateFormat("HH:mm", Locale.getDefault())
        // Opens an image URL full screen. It is shared by the image tap and the item's own open
        // callback.
        val open = { url: Any? -> startActivity(Intent(this, FullScreenImageActivity::class.java).putExtra(FullScreenImageActivity.EXTRA_IMAGE_URL, url as String?)) }
        // The loop polls the shared player every 500 ms while something is playing. For example,
        // position 75,400 ms gives 75 s, shown as "01:15". Changing playingUrl restarts the loop.
        LaunchedEffect(playingUrl.value) {
            while (playingUrl.value != null) {
                val seconds = audioPlayer.position / 1000
                progress.value = "%02d:%02d".format(seconds / 60, seconds % 60)
                delay(500)
            }
        }
        Box(Modifier.fillMaxSize().background(CosmicAppTheme.backgroundBrush)) {
            Column(Modifier.fillMaxSize()) {
                // The header holds the partner name, the chart status icon when birth data was
                // passed, and the End button.
                Row(Modifier.fillMaxWidth().background(CosmicAppTheme.headerBrush).padding(start = AstroDimens.Medium), verticalAlignment = Alignment.CenterVertically) {
                    Text(intent.getStringExtra(EXTRA_PARTNER_NAME).orEmpty(), Modifier.weight(1f), color = colors.textCream, fontWeight = FontWeight.Bold)
                    if (intent.hasExtra(EXTRA_BIRTH_DATA)) ChatInputBarStatusIcon(kpData.value != null)()
                    TextButton(onClick = { endChat() }) { Text("End", color = colors.textCream) }
                }
                // Any error from loading the chart is shown in red under the header.
                chartError.value?.let { Text(it, Modifier.padding(start = AstroDimens.Medium), color = Color.Red) }
                LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
                    // Items are keyed by message id, so ids must be unique within the list.
                    itemsIndexed(messages.value, key = { _, m -> m.id }) { index, m ->
                        val mine = m.fromUserId == me.id
                        // The label is the time plus the status when there is one. For example,
                        // 14:05 with status "sent" gives "14:05 · sent".
                        val label = time.format(Date(m.timestamp)) + if (m.status.isEmpty()) "" else " · ${m.status}"
                        // Only audio messages that have a URL get the voice item. Audio without a
                        // URL falls through to the ordinary message item.
                        if (m.type == "audio" && m.url != null) {
                            val url = m.url
                            // The play lambda sets playingUrl, and pause or stop also clear it.
                            // Skipping seeks 10,000 ms past the current position. The last lambda
                            // only clears playingUrl.
                            ChatVoiceItemLambda(
                                viewModel, audioPlayer, url, m.text, { playingUrl.value = url }, { audioPlayer.pause(); playingUrl.value = null },
                                { audioPlayer.seekTo(audioPlayer.position + 10_000) }, { audioPlayer.stop(); playingUrl.value = null }, { playingUrl.value = null },
                                playingUrl.value == url, label, m.duration ?: "00:00", progress.value, m.toJson(), index, messages.value.size, index
                            ).invoke(currentComposer, 0)
                        } else {
                            // Tapping opens the full-screen image only for image messages. The
                            // download lambda saves the URL into the public Pictures folder as
                            // chat_<id>.jpg.
                            ChatMessageItemLambda(
                                m.text, m, open, { if (m.type == "image") open(m.url) }, { replyTo.value = m },
                                { (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("message", m.text)) },
                                { viewModel.delete(m) }, { viewModel.retry(m) }, m.toJson(), mine, label, { viewModel.markRead(m) }, {
                                    (getSystemService(DOWNLOAD_SERVICE) as DownloadManager).enqueue(DownloadManager.Request(Uri.parse(m.url))
                                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "chat_${m.id}.jpg"))
                                },
                                index, messages.value.size, index
                            ).invoke(currentComposer, 0)
                        }
                    }
                }
                // While a reply target is set, a preview of its text appears above the input, with
                // a button to cancel it.
                replyTo.value?.let { r ->
                    Row(Modifier.fillMaxWidth().background(colors.cardBg), verticalAlignment = Alignment.CenterVertically) {
                        Box(Modifier.weight(1f)) { ChatBubbleReplyPreview(r.text)() }
                        IconButton(onClick = { replyTo.value = null }) { Icon(Icons.Default.Close, "Cancel reply") }
                    }
                }
                // The input bar holds the image picker, the optional chart button, the text field
                // or the recording timer, the mic button and send.
                Row(Modifier.fillMaxWidth().background(colors.cardBg), verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = { pickImage.launch("image/*") }) { Icon(Icons.Default.Image, "Send image") }
                    if (intent.hasExtra(EXTRA_BIRTH_DATA)) {
                        // The dialog opens only once the chart has loaded. Before that, the tap
                        // sets showChart to false.
                        IconButton(onClick = { showChart.value = kpData.value != null }) { ChatInputBarThemedIcon(kpData.value != null, colors)() }
                    }
                    // While recording, the live duration replaces the text field.
                    if (isRecording.value) {
                        Text("● ${recordingDuration.value}", Modifier.weight(1f), color = colors.accent)
                    } else {
                        OutlinedTextField(input.value, { input.value = it }, Modifier.weight(1f), placeholder = { Text("Message") })
                    }
                    IconButton(onClick = ::onMic) { Icon(if (isRecording.value) Icons.Default.Stop else Icons.Default.Mic, if (isRecording.value) "Stop recording" else "Record voice") }
                    IconButton(onClick = ::sendText) { Icon(Icons.AutoMirrored.Filled.Send, "Send") }
                }
            }
            // The dialog reads kpData with !!. This holds because showChart only becomes true
            // while kpData is non-null.
            if (showChart.value) {
                AlertDialog(
                    onDismissRequest = { showChart.value = false },
                    title = { Text("KP Chart") },
                    text = { Text(kpChartText(kpData.value!!)) },
                    confirmButton = { TextButton(onClick = { showChart.value = false }) { Text("OK") } }
                )
            }
            // The astrologer gets no review callback. Dismissing the dialog on either side
            // finishes the activity.
            summary.value?.let { (duration, amount) ->
                SummaryDialog("Chat Ended", isAstrologer, duration, amount, if (isAstrologer) null else { r, c -> submitReview(r, c) }) { finish() }
            }
        }
    }

    /**
     * Stops playback and releases any recorder still open when the activity goes away.
     */
    override fun onDestroy() {
        audioPlayer.stop()
        recorder?.release()
        super.onDestroy()
    }

    /**
     * The intent keys this activity reads, plus the chart formatter.
     */
    companion object {
        const val EXTRA_SESSION_ID = "sessionId"
        const val EXTRA_PARTNER_ID = "partnerId"
        const val EXTRA_PARTNER_NAME = "partnerName"
        const val EXTRA_IS_ASTROLOGER = "isAstrologer"
        /** The client's birth data as JSON: year, month, day, hour, minute, latitude, longitude. */
        const val EXTRA_BIRTH_DATA = "birthData"

        /** One line a point of the chart: sign, star and sub lord. */
        fun kpChartText(data: JSONObject): String = data.keys().asSequence().joinToString("\n") { key ->
            val p = data.getJSONObject(key)
            "$key: ${p.optString("sign")} ${"%.2f".format(p.optDouble("degree"))}° · ${p.optString("nakshatra")} · star ${p.optString("starLord")} · sub ${p.optString("subLord")}"
        }
    }
}
