/*
 * Robolectric UI tests of the home screen, each signed in as u1 through open. open also waits
 * until the consult listing has shown a name, so no step runs before the astrologers have loaded.
 * The tests cover the consult order, the service filter and tab switching, the language toggle,
 * referral claims, the low-balance gate, profile saving and logout closing the socket. Anything
 * that depends on a server or socket result is polled with waitForText or waitUntilTrue rather
 * than assumed to be done after a click. The qualifier gives a tall 400x1600dp screen.
 */
package com.solterix.user.ui.home

import androidx.compose.ui.test.hasSetTextAction
import androidx.lifecycle.Lifecycle
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.solterix.user.BackendRule
import com.solterix.user.data.local.TokenManager
import com.solterix.user.data.remote.SocketManager
import com.solterix.user.clickContent
import com.solterix.user.clickTab
import com.solterix.user.waitForText
import com.solterix.user.waitUntilTrue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class HomeActivityTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    /**
     * Signs in before launching so the activity starts with a session.
     */
    private fun open(userId: String): ActivityScenario<HomeActivity> {
        backend.signIn(userId)
        val scenario = ActivityScenario.launch(HomeActivity::class.java)
        compose.waitForText("Guru Prakash")
        return scenario
    }

    /**
     * Gives the node's top edge in root coordinates. A smaller value means the node sits higher on
     * screen, which is how list order is asserted.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    /**
     * ShadowToast only keeps the latest toast, so an earlier toast with the same text would also
     * pass. Each test here waits for texts that differ from the toast before.
     */
    private fun waitForToast(text: String) = compose.waitUntilTrue("toast $text") { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun consultListsOnlineFirstThenByExperience() {
        open("u1")
        compose.clickTab("Consult")
        compose.waitForIdle()
        // Online listings come before offline ones, and then higher experience comes first, which
        // gives these three names from top to bottom. The strict comparisons also fail if two
        // nodes share a top.
        assert(top("Guru Prakash") < top("Muthu Swamy") && top("Muthu Swamy") < top("Devi Shanthi"))
    }

    @Test
    fun aServiceShortcutFiltersConsultAndTabsSwitchContent() {
        open("u1")
        // The Video Call shortcut opens Consult filtered to that service, so one astrologer must
        // vanish while another stays.
        compose.onNodeWithText("Video Call").performClick()
        compose.waitForText("Muthu Swamy")
        // An empty result from onAllNodesWithText is how absence is asserted without throwing.
        assertEquals(0, compose.onAllNodesWithText("Guru Prakash").fetchSemanticsNodes().size)
        compose.clickTab("Daily Rituals")
        compose.waitForText("Evening Deepam")
    }

    @Test
    fun theLanguageToggleSwitchesTexts() {
        open("u1")
        // After the toggle, the home label becomes the Tamil value of the key home, as
        // LocalizationTest shows, and the English Wallet Balance text must be gone.
        compose.onNodeWithText("தமிழ்").performClick()
        compose.waitForText("முகப்பு")
        assertEquals(0, compose.onAllNodesWithText("Wallet Balance").fetchSemanticsNodes().size)
    }

    @Test
    fun anAcceptedReferralUpdatesTheSessionAndARefusedOneShowsItsMessage() {
        open("u1")
        compose.clickTab("Referral")
        // The field is matched by its label together with the set-text action, so other nodes
        // showing "Referral Code" are not picked.
        compose.onNode(hasSetTextAction() and androidx.compose.ui.test.hasText("Referral Code")).performTextInput("NOPE")
        compose.onNodeWithText("Claim").performClick()
        // NOPE is expected to match no referral code, and the refusal's message appears as the
        // toast.
        waitForToast("Invalid Code")
        // Replacement clears the earlier NOPE, whereas performTextInput would append to it.
        compose.onNode(hasSetTextAction() and androidx.compose.ui.test.hasText("Referral Code")).performTextReplacement("LAKS200")
        compose.onNodeWithText("Claim").performClick()
        waitForToast("Referral applied! ₹50 added")
        val tokens = TokenManager(RuntimeEnvironment.getApplication())
        // The stored session is polled because the wallet refresh happens after the toast. u1's
        // 500 plus the 50 bonus gives 550.
        compose.waitUntilTrue("wallet refresh") { tokens.getUserSession()?.walletBalance == 550.0 }
        // The claim must also clear isNewUser in the stored session.
        assertFalse(tokens.getUserSession()!!.isNewUser!!)
    }

    @Test
    fun theLowBalanceGateStopsAChatBelowTheMinimum() {
        val scenario = open("u1")
        // Drops u1's server balance from 500 to 20, while the screen still shows the old balance.
        backend.server.credit(backend.server.users.getValue("u1"), -480.0)
        // Pauses and resumes the activity. The wait that follows requires the screen to show the
        // reloaded ₹20.00 afterwards.
        scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        compose.waitForText("₹20.00")
        compose.clickTab("Consult")
        // Index 0 is the first Chat button in the list; which astrologer it belongs to does not
        // matter to the gate.
        compose.onAllNodesWithText("Chat")[0].performClick()
        compose.waitForText("Low Balance!")
        // The gate must stop before any navigation, so no started intent may be queued.
        scenario.onActivity { assertNull(shadowOf(it).nextStartedActivity) }
    }

    @Test
    fun profileUpdateShowsBothToasts() {
        open("u1")
        compose.clickTab("Profile")
        assertEquals(0, compose.onAllNodesWithText("Settings").fetchSemanticsNodes().size)
        compose.clickContent("Profile")
        compose.onNode(hasSetTextAction() and androidx.compose.ui.test.hasText("Ravi")).performTextReplacement("Ravi K")
        compose.onNodeWithText("Save").performClick()
        waitForToast("Profile Updated!")
        assertEquals("Ravi K", backend.server.users.getValue("u1")["name"].asString)
        // From here on, the update endpoint answers 500 whatever the body, so the second save
        // shows the failure toast and the server keeps the name saved before.
        backend.server.failing["/api/user/update-profile"] = 500
        compose.clickContent("Profile")
        compose.onNodeWithText("Save").performClick()
        waitForToast("Update Failed")
        // Opens u1's socket directly so that Logout can be shown to close it. The server drops u1
        // from its socket map once the close arrives.
        SocketManager.connect("u1")
        compose.waitUntilTrue("socket") { backend.server.sockets.containsKey("u1") }
        compose.clickContent("Logout")
        compose.waitUntilTrue("socket closed") { !backend.server.sockets.containsKey("u1") }
    }
}
