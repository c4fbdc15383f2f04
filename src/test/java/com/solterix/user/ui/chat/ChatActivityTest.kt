/*
 * Tests the chat screen for session c1 between u1 and the astrologer a1, "Guru Prakash", with the
 * test side acting for a1 over a second socket. Each test first waits for the seeded prompt
 * message and u1's server socket. Message actions go through a long press and a menu entry. The
 * tests check sending, retry, read receipts, copy, delete, images, voice notes, the ending charge
 * and the KP chart against the server's stored messages and the frames a1 receives. Lists filled
 * on OkHttp threads and the server's state are read under a lock.
 */
package com.solterix.user.ui.chat

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.test.core.app.ActivityScenario
import com.solterix.user.BackendRule
import com.solterix.user.data.api.ApiClient
import com.solterix.user.data.remote.SocketManager
import com.solterix.user.waitFor
import com.solterix.user.waitForText
import com.solterix.user.waitUntilTrue
import java.io.File
import kotlinx.coroutines.launch
import okhttp3.WebSocket
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChatActivityTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    /**
     * Optional birth data is passed in the intent; the chart tests use it to make the screen
     * request a chart.
     */
    private fun open(birthData: String? = null): ActivityScenario<ChatActivity> {
        backend.signIn("u1")
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java)
            .putExtra(ChatActivity.EXTRA_SESSION_ID, "c1").putExtra(ChatActivity.EXTRA_PARTNER_ID, "a1")
            .putExtra(ChatActivity.EXTRA_PARTNER_NAME, "Guru Prakash")
        birthData?.let { intent.putExtra(ChatActivity.EXTRA_BIRTH_DATA, it) }
        val scenario = ActivityScenario.launch<ChatActivity>(intent)
        compose.waitForText("Please share your birth details")
        compose.waitUntilTrue("socket") { backend.server.sockets.containsKey("u1") }
        return scenario
    }

    /**
     * A long press on the bubble opens its menu; the entry is then clicked by its exact name.
     */
    private fun action(text: String, name: String) {
        compose.onNodeWithText(text, substring = true).performTouchInput { longClick() }
        compose.onNodeWithText(name).performClick()
    }

    private fun got(received: List<JSONObject>, event: String) = synchronized(received) { received.any { it.getString("event") == event } }

    private fun send(socket: WebSocket, event: String, data: JSONObject) = socket.send(JSONObject().put("event", event).put("data", data).toString())

    /**
     * Locks the server object while reading, as its stored messages can change on server threads.
     */
    private fun lastMessage() = synchronized(backend.server) { backend.server.consultations.getValue("c1").getAsJsonArray("messages").last().asJsonObject }

    @Test
    fun textsGoBothWaysAreReadAndRetried() {
        // Another user's socket is not reused.
        SocketManager.connect("u2")
        open()
        val received = mutableListOf<JSONObject>()
        val astrologer = backend.connectAs("a1", received)
        // The server closes the socket: it is given up, so the text finds none and Retry opens a new one.
        backend.server.sockets.getValue("u1").close(1000, null)
        compose.waitUntilTrue("socket closed") { !backend.server.sockets.containsKey("u1") }
        compose.onNode(hasSetTextAction()).performTextReplacement("Is Saturn transit good for me?")
        compose.onNodeWithContentDescription("Send").performClick()
        compose.waitForText("Not sent")
        // Retry has to open a new socket, as the closed one is not reused.
        action("Is Saturn", "Retry")
        compose.waitUntilTrue("astrologer got it") { got(received, "chat_message") }
        // The receipt names the stored id of the sent message, so "· Read" must appear on that
        // bubble.
        send(astrologer, "message_read", JSONObject().put("id", lastMessage()["id"].asString).put("sessionId", "c1").put("to", "u1"))
        compose.waitForText("· Read")
        send(astrologer, "chat_message", JSONObject().put("id", "r1").put("sessionId", "c1").put("to", "u1").put("text", "Yes, from March."))
        compose.waitForText("Yes, from March.")
        // Showing an incoming message must send a read receipt back to a1.
        compose.waitUntilTrue("read") { got(received, "message_read") }
    }

    @Test
    fun copyThenDeleteAnOwnMessage() {
        open()
        val received = mutableListOf<JSONObject>()
        backend.connectAs("a1", received)
        action("Will my career", "Copy")
        val clip = RuntimeEnvironment.getApplication().getSystemService(android.content.ClipboardManager::class.java)!!.primaryClip!!
        // The clipboard gets the whole message text, not just the substring used to find the
        // bubble.
        assertEquals("Vanakkam! Will my career improve this year?", clip.getItemAt(0).text)
        action("Will my career", "Delete")
        compose.waitUntilTrue("astrologer told") { got(received, "delete_message") }
        compose.onNodeWithText("Will my career", substring = true).assertDoesNotExist()
        // One stored message is left, so the deleted one was removed on the server too.
        assertEquals(1, backend.server.consultations.getValue("c1").getAsJsonArray("messages").size())
    }

    @Test
    fun tapOpensAnImageAndSaveDownloadsIt() {
        val url = ApiClient.url("files/9")
        backend.server.consultations.getValue("c1").getAsJsonArray("messages")
            .add(com.google.gson.JsonParser.parseString("""{"id":"m3","sessionId":"c1","type":"image","url":"$url","replyTo":"Your palm"}"""))
        val scenario = open()
        compose.onNodeWithText("Your palm").performClick()
        scenario.onActivity { assertEquals(FullScreenImageActivity::class.java.name, shadowOf(it).nextStartedActivity.component!!.className) }
        action("Your palm", "Save")
        val downloads = shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.DownloadManager::class.java)!!)
        compose.waitUntilTrue("download") { downloads.requestCount == 1 }
        val request = shadowOf(downloads.getRequest(0))
        assertEquals(url, request.uri.toString())
        // The saved file is named from the message id, m3.
        assert(request.destination.path!!.endsWith("Pictures/chat_m3.jpg"))
    }

    @Test
    fun aPickedImageIsUploadedAndShowsAsAnImageMessage() {
        val scenario = open()
        compose.onNodeWithContentDescription("Send image").performClick()
        // 64 bytes, so the upload size below shows the whole file was sent.
        val picked = File(RuntimeEnvironment.getApplication().cacheDir, "palm.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        scenario.onActivity {
            val request = shadowOf(it).nextStartedActivityForResult
            // Hands the screen the picker result directly, as Robolectric runs no picker.
            shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        }
        compose.waitFor(androidx.compose.ui.test.hasContentDescription("Image message"))
        assertEquals("image", lastMessage()["type"].asString)
        assertEquals(64, backend.server.uploads.values.single().size)
    }

    @Test
    fun anEmptyRecordingIsRefusedAndAVoiceNoteIsSentWithItsDuration() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Gives the player a 12 s duration for the uploaded note's URL, so playback and seeking
        // can run.
        ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(ApiClient.url("files/1-chat")), ShadowMediaPlayer.MediaInfo(12_000, 0))
        val scenario = open()
        compose.onNodeWithContentDescription("Record voice").performClick()
        compose.onNodeWithContentDescription("Stop recording").performClick()
        // Stopping at once leaves an empty recording, which must be refused with this toast.
        compose.waitUntilTrue("empty toast") { ShadowToast.getTextOfLatestToast()?.contains("Audio file is empty") == true }
        val note = File(RuntimeEnvironment.getApplication().cacheDir, "note.m4a").apply { writeBytes(ByteArray(100)) }
        scenario.onActivity { activity ->
            val model = ViewModelProvider(activity)[ChatViewModel::class.java]
            // Calls the send routine directly with a 75 s length, which must be stored as "01:15".
            activity.lifecycleScope.launch { sendVoiceMessage(note, 75, model, "c1", "a1", activity) }
        }
        compose.waitUntilTrue("voice note") { lastMessage()["type"].asString == "audio" }
        assertEquals("01:15", lastMessage()["duration"].asString)
        compose.waitFor(hasContentDescription("Play"))
        compose.onNodeWithContentDescription("Play").performClick()
        compose.onNodeWithContentDescription("Forward 10 seconds").performClick()
        // Matches any time from 00:10 to 00:19, so the 10 s skip took effect.
        compose.waitForText("00:1")
        compose.onNodeWithContentDescription("Pause").performClick()
        compose.onNodeWithContentDescription("Play").performClick()
        // Resumed at 10 s, it ends soon.
        compose.waitFor(hasContentDescription("Play"), 4000)
    }

    @Test
    fun endingTheChatShowsTheCharge() {
        open()
        backend.server.consultations.getValue("c1").addProperty("startTime", System.currentTimeMillis() - 125_000)
        compose.onNodeWithText("End").performClick()
        // 125 s at ₹20 a minute.
        compose.waitForText("₹41.67")
        compose.onNodeWithText("Amount Deducted").assertExists()
        // u1 started at 500, and the ₹41.67 charge is taken from the wallet.
        assertEquals(500 - 41.67, backend.server.users.getValue("u1")["walletBalance"].asDouble, 0.001)
    }

    private val birth = """{"year":1990,"month":7,"day":5,"hour":14,"minute":30,"latitude":13.08,"longitude":80.27}"""

    @Test
    fun aChatWithBirthDataGetsTheChartAndTheIconTurnsReady() {
        open(birth)
        // The "KP Chart" description appears once the chart has arrived.
        compose.waitFor(androidx.compose.ui.test.hasContentDescription("KP Chart"))
        compose.onNodeWithContentDescription("Chart").performClick()
        // Sun at about 103° tropical, 79.6° sidereal on that day: Gemini, in Ardra.
        compose.waitForText("Sun: Gemini")
        compose.onNodeWithText("Ardra", substring = true).assertExists()
    }

    @Test
    fun aServerErrorShowsItsCode() {
        // With the chart request failing, the error shows its status code and the chart icon stays
        // at "Waiting".
        backend.server.failing["/api/kp-chart"] = 500
        open(birth)
        compose.waitForText("Server Error: 500")
        compose.onNodeWithContentDescription("Waiting").assertExists()
    }
}
