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
import com.solterix.user.waitForText
import com.solterix.user.waitUntilTrue
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1000dp")
class CallActivityTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    private val received = mutableListOf<JSONObject>()

    private fun offers() = synchronized(received) {
        received.map { it.getJSONObject("data") }.filter { it.optString("type") == "offer" }
    }

    /** Ravi calls Muthu Swamy (a3); the test plays the astrologer's side of the socket. */
    private fun connectedCall(): ActivityScenario<CallActivity> {
        backend.signIn("u1")
        val astrologer = backend.connectAs("a3", received)
        val scenario = ActivityScenario.launch<CallActivity>(Intent(RuntimeEnvironment.getApplication(), CallActivity::class.java)
            .putExtra(CallActivity.EXTRA_PARTNER_ID, "a3").putExtra(CallActivity.EXTRA_PARTNER_NAME, "Muthu Swamy")
            .putExtra(CallActivity.EXTRA_CALL_TYPE, "audio"))
        compose.waitUntilTrue("offer") { offers().isNotEmpty() }
        val offer = offers().first()
        val answer = JSONObject().put("to", "u1").put("sessionId", offer.getString("sessionId")).put("type", "answer").put("sdp", "v=0\r\na=ice-ufrag:astro\r\n")
        astrologer.send(JSONObject().put("event", "signal").put("data", answer).toString())
        compose.waitForText("Connected")
        return scenario
    }

    @Test
    fun theOfferGoesOverTheSocketAndAfterTheAnswerTheTimerRuns() {
        connectedCall()
        assert(offers().first().getString("sdp").contains("m=audio"))
        compose.waitForText("00:02")
    }

    @Test
    fun aLostConnectionSendsAnIceRestartOffer() {
        val scenario = connectedCall()
        val firstUfrag = offers().first().getString("sdp").substringAfter("ice-ufrag:").substringBefore("\r")
        scenario.onActivity { it.peerConnection.dropConnection() }
        compose.waitUntilTrue("restart offer") { offers().size == 2 }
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
        val noLabel = SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription) and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text)
        compose.onAllNodes(hasClickAction() and noLabel and SemanticsMatcher.keyNotDefined(SemanticsProperties.EditableText))[3].performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("Very clear guidance")
        compose.onNodeWithText("SUBMIT REVIEW & EXIT").performClick()
        compose.waitUntilTrue("toast") { ShadowToast.getTextOfLatestToast() == "Feedback submitted. Thank you!" }
        val review = backend.server.reviews.single()
        assertEquals(4, review["rating"].asInt)
        assertEquals("Very clear guidance", review["comment"].asString)
    }

    @Test
    fun theAstrologersSummaryShowsEarningsAndNoRating() {
        backend.signIn("a3")
        val sessionId = runBlocking {
            ApiClient.api.startConsultation(JsonObject().apply { addProperty("userId", "u1"); addProperty("astrologerId", "a3"); addProperty("type", "video") })
                .body()!!["sessionId"].asString
        }
        ActivityScenario.launch<CallActivity>(Intent(RuntimeEnvironment.getApplication(), CallActivity::class.java)
            .putExtra(CallActivity.EXTRA_SESSION_ID, sessionId).putExtra(CallActivity.EXTRA_PARTNER_ID, "u1")
            .putExtra(CallActivity.EXTRA_CALL_TYPE, "video").putExtra(CallActivity.EXTRA_IS_ASTROLOGER, true))
        compose.waitUntilTrue("socket") { backend.server.sockets.containsKey("a3") }
        backend.server.consultations.getValue(sessionId).addProperty("startTime", System.currentTimeMillis() - 120_000)
        runBlocking { ApiClient.api.endConsultation(JsonObject().apply { addProperty("sessionId", sessionId) }) }
        compose.waitForText("Estimated Earnings")
        compose.onNodeWithText("₹30.00").assertExists()
        assertEquals(0, compose.onAllNodes(androidx.compose.ui.test.hasText("How was your experience?")).fetchSemanticsNodes().size)
    }
}
