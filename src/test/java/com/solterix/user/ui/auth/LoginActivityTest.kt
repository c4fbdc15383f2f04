/*
 * Covers the sign-in screen. A referral link opens LoginActivity, and a sign-in with a phone
 * number saves u1's session and opens home, where the referral is credited. A session that is
 * already saved makes the screen hand over to home as soon as it is created.
 */
package com.solterix.user.ui.auth

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.solterix.user.BackendRule
import com.solterix.user.data.api.ApiClient
import com.solterix.user.data.local.TokenManager
import com.solterix.user.ui.home.HomeActivity
import com.solterix.user.waitUntilTrue
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    @Test
    fun signInSavesTheSessionAndOpensHome() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse(ApiClient.url("ref/LAKS200")))
        // Shows that the manifest routes this link, built on the API base URL, to LoginActivity.
        assertEquals(LoginActivity::class.java.name, RuntimeEnvironment.getApplication().packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        // The class is set explicitly for the launch; the link's data stays on the intent for the
        // screen to read.
        val scenario = ActivityScenario.launch<LoginActivity>(link.setClass(RuntimeEnvironment.getApplication(), LoginActivity::class.java))
        // Types into the second editable field; sign-in with this number resolves to u1.
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("90000 00001")
        compose.onNodeWithText("Sign In").performClick()
        val tokens = TokenManager(RuntimeEnvironment.getApplication())
        compose.waitUntilTrue("session") { tokens.getUserSession() != null }
        assertEquals("u1", tokens.getUserSession()!!.id)
        scenario.onActivity { assertEquals(HomeActivity::class.java.name, shadowOf(it).nextStartedActivity.component!!.className) }
        ActivityScenario.launch(HomeActivity::class.java)
        // u1 starts at 500.0, so 550.0 means the referral from the link added 50 once home ran.
        compose.waitUntilTrue("referral applied") { backend.server.users.getValue("u1")["walletBalance"].asDouble == 550.0 }
    }

    @Test
    fun aSavedSessionGoesStraightOn() {
        backend.signIn("u2")
        // Only create() is run: starting home must happen in onCreate, with no user input.
        val activity = Robolectric.buildActivity(LoginActivity::class.java).create().get()
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
