/*
 * Runs the astrologer dashboard as the seeded astrologer a1, or as u1 once its role changes, and
 * checks the service switches, the session-progress ring, logout and the redirect from home. Each
 * test waits for the loaded balance "₹1500.00" before acting, and then checks the screen together
 * with the server's astrologer and user records. Switches are picked by their position among the
 * toggleable nodes.
 */
package com.solterix.user.ui.astro

import android.app.Activity
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import com.solterix.user.BackendRule
import com.solterix.user.data.local.TokenManager
import com.solterix.user.ui.auth.LoginActivity
import com.solterix.user.ui.home.HomeActivity
import com.solterix.user.waitForText
import com.solterix.user.waitUntilTrue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The tall screen keeps all switches and the Logout button on screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class AstrologerDashboardActivityTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private fun open(): ActivityScenario<AstrologerDashboardActivity> {
        backend.signIn("a1")
        val scenario = ActivityScenario.launch(AstrologerDashboardActivity::class.java)
        compose.waitForText("₹1500.00")
        return scenario
    }

    /**
     * Positions follow composition order; the assertions below show that index 1 is the audio
     * switch.
     */
    private fun switch(index: Int) = compose.onAllNodes(isToggleable())[index]

    /**
     * Reading nextStartedActivity also removes it from Robolectric's queue, so each call sees the
     * next activity started, or null when none is queued.
     */
    private fun nextStarted(scenario: ActivityScenario<out Activity>): String? {
        var name: String? = null
        scenario.onActivity { name = shadowOf(it).nextStartedActivity?.component?.className }
        return name
    }

    @Test
    fun anAcceptedToggleStaysOnAndRefreshes() {
        open()
        // Crediting after the first load means "₹1600.00" can only appear if the accepted toggle
        // reloads the dashboard.
        backend.server.credit(backend.server.users.getValue("a1"), 100.0)
        switch(1).performClick()
        compose.waitForText("₹1600.00")
        assertEquals("Audio Online", ShadowToast.getTextOfLatestToast())
        switch(1).assertIsOn()
        assertEquals(true, backend.server.astrologers.getValue("a1")["isAudioOnline"].asBoolean)
    }

    @Test
    fun aRefusedToggleRevertsAndAFailedReloadChangesNothing() {
        val scenario = open()
        backend.server.failing["/api/astrologer/service-toggle"] = 500
        switch(2).performClick()
        compose.waitUntilTrue("toast") { ShadowToast.getTextOfLatestToast() == "Update Failed" }
        switch(2).assertIsOff()
        // The reload is failed as well, so the values shown afterwards must be the ones kept from
        // before.
        backend.server.failing["/api/astrologer/dashboard/a1"] = 500
        val requests = backend.server.requestCount
        // Stepping back to STARTED and forward again resumes the activity, which sends a new
        // dashboard request.
        scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        // Two new requests must arrive; the sleep then gives the failed response time to be
        // handled before the values are checked.
        compose.waitUntilTrue("reload") { backend.server.requestCount >= requests + 2 }
        Thread.sleep(300)
        compose.onNodeWithText("₹1500.00").assertExists()
        switch(0).assertIsOn()
    }

    @Test
    fun theProgressRingFollowsTodaysSessions() {
        open()
        // Today: 7200 s + 5760 s of the 12-hour target; the session three days ago does not count.
        compose.waitForText("30% session target")
        compose.onNodeWithText("30%").assertExists()
    }

    @Test
    fun logoutSwitchesEveryServiceOffAndOpensLogin() {
        val scenario = open()
        compose.onNodeWithText("Logout").performClick()
        compose.waitUntilTrue("services off") {
            val a = backend.server.astrologers.getValue("a1")
            listOf("isChatOnline", "isAudioOnline", "isVideoOnline").none { a[it]?.asBoolean == true }
        }
        compose.waitUntilTrue("login") { nextStarted(scenario) == LoginActivity::class.java.name }
        assertNull(TokenManager(RuntimeEnvironment.getApplication()).getUserSession())
    }

    @Test
    fun aUserWhoseRoleBecameAstrologerIsTakenFromHomeToTheDashboard() {
        backend.signIn("u1")
        // Only the server's copy changes, so the saved session still says user, and the redirect
        // must come from the profile that the home screen fetches.
        backend.server.users.getValue("u1").addProperty("role", "astrologer")
        val scenario = ActivityScenario.launch(HomeActivity::class.java)
        compose.waitUntilTrue("redirect") { nextStarted(scenario) == AstrologerDashboardActivity::class.java.name }
        Thread.sleep(500)
        // Runs three seconds of pending main-looper work, so any further toast would show before
        // the count is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        assertEquals(1, ShadowToast.shownToastCount())
    }
}
