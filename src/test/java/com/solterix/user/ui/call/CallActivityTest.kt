/*
 * Tests video and audio calls with the test side acting for the other party over its own socket.
 * Signalling frames reach received on an OkHttp thread, so every read of that list locks it. A
 * user call goes through the request, ready, offer, answer order before "Connected" shows. The
 * tests then check the local and remote tracks, an ICE restart, the astrologer's earnings screen
 * and the user's charge and review.
 */
package com.solterix.user.ui.call

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.google.gson.JsonObject
import com.solterix.user.BackendRule
import com.solterix.user.data.api.ApiClient
import com.solterix.user.ui.astro.AstrologerDashboardActivity
import com.solterix.user.waitForText
import com.solterix.user.waitUntilTrue
import kotlinx.coroutines.runBlocking
import okhttp3.WebSocket
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.webrtc.VideoTrack

/**
 * The tall screen keeps the call controls and the review form on screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1000dp")
class CallActivityTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    private val received = mutableListOf<JSONObject>()

    private fun offers() = received("offer")

    /**
     * Keeps only signal payloads of the given type, such as "offer" or "ready", by the data's type
     * field.
     */
    private fun received(type: String) = synchronized(received) {
        received.map { it.getJSONObject("data") }.filter { it.optString("type") == type }
    }

    /**
     * Builds the frame the app's socket reads: event "signal" with the target, session, signal
     * type and SDP in data.
     */
    private fun signal(socket: WebSocket, to: String, sessionId: String, type: String, sdp: String = "") =
        socket.send(JSONObject().put("event", "signal").put("data", JSONObject().put("to", to).put("sessionId", sessionId).put("type", type).put("sdp", sdp)).toString())

    /** Ravi video-calls Muthu Swamy (a3); the test plays the astrologer's socket: ready, then the answer. */
    private fun connectedCall(failFirst: Boolean = false): ActivityScenario<CallActivity> {
        backend.signIn("u1")
        val astrologer = backend.connectAs("a3", received)
        // Failing the start makes the screen offer Retry, which must then run the whole setup
        // again.
        if (failFirst) backend.server.failing["/api/consultation/start"] = 500
        val scenario = ActivityScenario.launch<CallActivity>(Intent(RuntimeEnvironment.getApplication(), CallActivity::class.java)
            .putExtra(CallActivity.EXTRA_PARTNER_ID, "a3").putExtra(CallActivity.EXTRA_PARTNER_NAME, "Muthu Swamy").putExtra(CallActivity.EXTRA_CALL_TYPE, "video"))
        if (failFirst) {
            compose.waitForText("Retry")
            backend.server.failing.clear()
            compose.onNodeWithText("Retry").performClick()
        }
        // The app's first signal, typed with the call kind, carries the session id the answer must
        // use.
        compose.waitUntilTrue("request") { received("video").isNotEmpty() }
        val sessionId = received("video").first().getString("sessionId")
        signal(astrologer, "u1", sessionId, "ready")
        compose.waitUntilTrue("offer") { offers().isNotEmpty() }
        // The ice-ufrag line gives the restart test a known value to compare against.
        signal(astrologer, "u1", sessionId, "answer", "v=0\r\nm=video 9\r\na=ice-ufrag:astro\r\n")
        compose.waitForText("Connected")
        return scenario
    }

    @Test
    fun aRetriedCallCarriesMicrophoneAndCameraToTheControls() {
        lateinit var call: CallActivity
        connectedCall(failFirst = true).onActivity { call = it }
        // single() shows that the retry sent exactly one offer, and that offer carries audio as
        // well as video.
        assert(offers().single().getString("sdp").contains("m=audio"))
        // A running timer shows the call is counting after connecting.
        compose.waitForText("00:02")
        val (audio, video) = call.peerConnection.localTracks
        val preview = (video as VideoTrack).sinks.single()
        // The local preview starts mirrored and the remote video track has one renderer attached.
        assert(preview.isMirrored && (call.peerConnection.remoteTracks.single() as VideoTrack).sinks.size == 1)
        listOf("Mute", "Video", "Switch camera").forEach { compose.onNodeWithContentDescription(it).performClick() }
        // Each of the three controls flips its effect: mic and camera tracks off, and the camera
        // switched to back, which is no longer mirrored.
        assert(!audio.enabled() && !video.enabled() && !preview.isMirrored && call.capturer!!.deviceName == "back")
    }

    @Test
    fun theAstrologersScreenFromTheDashboardAnswersTheOfferAndEndsWithEarnings() {
        backend.signIn("a3")
        val dashboard = ActivityScenario.launch(AstrologerDashboardActivity::class.java)
        compose.waitUntilTrue("socket") { backend.server.sockets.containsKey("a3") }
        val caller = backend.connectAs("u1", received)
        // The user's side starts the consultation straight through the API; the dashboard must
        // learn of it over its socket and start the call screen.
        val sessionId = runBlocking {
            ApiClient.api.startConsultation(JsonObject().apply { addProperty("userId", "u1"); addProperty("astrologerId", "a3"); addProperty("type", "audio") })
                .body()!!["sessionId"].asString
        }
        var intent: Intent? = null
        // The intent is taken from the dashboard, so the call screen is launched just as the
        // dashboard built it.
        compose.waitUntilTrue("call screen") { dashboard.onActivity { intent = shadowOf(it).nextStartedActivity }; intent != null }
        ActivityScenario.launch<CallActivity>(intent)
        compose.waitUntilTrue("ready") { received("ready").isNotEmpty() }
        signal(caller, "a3", sessionId, "offer", "v=0\r\nm=audio 9\r\n")
        compose.waitUntilTrue("answer") { received("answer").isNotEmpty() }
        // Backdating the start by 120 s gives 2 minutes at ₹15 a minute, the ₹30.00 checked below.
        backend.server.consultations.getValue(sessionId).addProperty("startTime", System.currentTimeMillis() - 120_000)
        runBlocking { ApiClient.api.endConsultation(JsonObject().apply { addProperty("sessionId", sessionId) }) }
        compose.waitForText("Estimated Earnings")
        compose.onNodeWithText("₹30.00").assertExists()
        // The astrologer's ending screen shows earnings and no review prompt.
        assertEquals(0, compose.onAllNodes(androidx.compose.ui.test.hasText("How was your experience?")).fetchSemanticsNodes().size)
    }

    @Test
    fun aLostConnectionSendsAnIceRestartOffer() {
        val scenario = connectedCall()
        // The ufrag value runs from after "ice-ufrag:" up to the line break.
        val firstUfrag = offers().first().getString("sdp").substringAfter("ice-ufrag:").substringBefore("\r")
        scenario.onActivity { it.peerConnection.dropConnection() }
        compose.waitUntilTrue("restart offer") { offers().size == 2 }
        // A restart offer must carry new ICE credentials, so the first ufrag may not appear again.
        assert(!offers()[1].getString("sdp").contains("ice-ufrag:$firstUfrag"))
    }

    @Test
    fun endingShowsTheChargeAndTheReviewReachesTheServer() {
        connectedCall()
        val session = backend.server.consultations.values.single { it["astrologerId"].asString == "a3" }
        session.addProperty("startTime", System.currentTimeMillis() - 90_000)
        compose.onNodeWithContentDescription("End call").performClick()
        // 90 s at ₹15 a minute.
        compose.waitForText("₹22.50")
        compose.onNodeWithText("Amount Deducted").assertExists()
        // Clickable nodes with no text, description or editable text; the fourth gives the rating
        // of 4 checked below.
        val noLabel = SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription) and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text)
        compose.onAllNodes(hasClickAction() and noLabel and SemanticsMatcher.keyNotDefined(SemanticsProperties.EditableText))[3].performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("Very clear guidance")
        compose.onNodeWithText("SUBMIT REVIEW & EXIT").performClick()
        compose.waitUntilTrue("toast") { ShadowToast.getTextOfLatestToast() == "Feedback submitted. Thank you!" }
        val review = backend.server.reviews.single()
        assertEquals(4, review["rating"].asInt)
        assertEquals("Very clear guidance", review["comment"].asString)
    }
}
