/*
 * Launches the academy screen against the test backend from BackendRule and checks two cases: the
 * video list comes from the server and a tap opens the video in another app, or the coming-soon
 * dialog appears when the server has no videos. The backend rule runs first, so the server is up
 * and the base URL is set before any activity starts.
 */
package com.solterix.user.ui.academy

import android.content.Intent
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.solterix.user.BackendRule
import com.solterix.user.waitFor
import com.solterix.user.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AcademyActivityTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    @Test
    fun listsTheServersVideosAndATapOpensTheVideo() {
        val scenario = ActivityScenario.launch(AcademyActivity::class.java)
        compose.waitForText("KP Astrology Basics")
        compose.onNodeWithText("Reading the Dasha System").assertExists()
        compose.onNodeWithText("KP Astrology Basics").performClick()
        scenario.onActivity {
            val started = shadowOf(it).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, started.action)
            assertEquals("https://videos.example/kp-basics", started.dataString)
            // From here on, Robolectric checks that a started intent resolves, and no app handles
            // the video link, so the second tap below has to fail to start.
            shadowOf(it.application).checkActivities(true)
        }
        compose.onNodeWithText("KP Astrology Basics").performClick()
        // The screen is expected to catch that failure and show this toast.
        assertEquals("No app can play this video", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withNoVideosTheComingSoonDialogShows() {
        // Cleared before launch, so the first load already returns an empty list.
        backend.server.videos.clear()
        ActivityScenario.launch(AcademyActivity::class.java)
        compose.waitFor(isDialog())
    }
}
