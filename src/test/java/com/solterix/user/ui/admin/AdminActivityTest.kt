/*
 * Drives the admin screen as the seeded admin ad1 against the test backend. Each test waits for
 * Kavitha's pending request row, then checks an approval, a refused rejection, or a theme choice.
 * Outcomes are read back from the server's maps and request count, or, for the theme, from a fresh
 * activity that composes CosmicAppTheme on its own.
 */
package com.solterix.user.ui.admin

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.solterix.user.BackendRule
import com.solterix.user.ui.theme.CosmicAppTheme
import com.solterix.user.ui.theme.ThemeColors
import com.solterix.user.ui.theme.ThemePalette
import com.solterix.user.waitForText
import com.solterix.user.waitUntilTrue
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The tall screen keeps the row's buttons and the theme options within the visible area.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1200dp")
class AdminActivityTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private fun open() {
        backend.signIn("ad1")
        ActivityScenario.launch(AdminActivity::class.java)
        compose.waitForText("Kavitha")
    }

    /**
     * An empty result, rather than an assertion, lets this serve as a polling condition for
     * waitUntilTrue.
     */
    private fun rowGone() = compose.onAllNodes(androidx.compose.ui.test.hasText("Kavitha")).fetchSemanticsNodes().isEmpty()

    @Test
    fun approvingRemovesTheRowAndMakesTheUserAnAstrologer() {
        open()
        compose.onNodeWithText("Approve").performClick()
        compose.waitUntilTrue("row removed") { rowGone() }
        // Kavitha's request belongs to the seeded user p1, whose role the server changes on
        // approval.
        assertEquals("astrologer", backend.server.users.getValue("p1")["role"].asString)
    }

    @Test
    fun aRefusedRequestKeepsTheRow() {
        open()
        // Rejecting goes to the same endpoint as approving, so this 500 refuses the rejection.
        backend.server.failing["/api/admin/approve-astrologer"] = 500
        compose.onNodeWithText("Reject").performClick()
        // Two requests are the list load and the refused reject call.
        compose.waitUntilTrue("request answered") { backend.server.requestCount >= 2 }
        // Lets the error response be handled before checking that the row is still there.
        compose.waitForIdle()
        assert(!rowGone())
        assertEquals(0, backend.server.rejected.size)
    }

    @Test
    fun pickingAThemeChangesTheColoursCosmicAppThemeGives() {
        open()
        compose.onNodeWithText("OCEAN BLUE").performClick()
        compose.waitForText("✓ OCEAN BLUE")
        var shown: ThemeColors? = null
        // A separate activity composes CosmicAppTheme, which gets its colours only from the saved
        // choice, so this shows the pick was persisted and not just held by the admin screen.
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { CosmicAppTheme { shown = CosmicAppTheme.colors } }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ThemePalette.oceanBlue, shown)
    }
}
