/*
 * Robolectric tests of the full-screen image screen's Share action, where each test launches the
 * activity through open with the image URL as its only extra. One test seeds bytes on the server
 * so the URL has an answer. It clicks Share and polls the activity's started intents until a
 * chooser appears, then unwraps the SEND intent and its stream URI. The other test opens a local
 * URL that nothing serves and waits for a failure toast. Rule order 0 brings up the backend before
 * the Compose rule at order 1 runs.
 */
package com.solterix.user.ui.chat

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.solterix.user.BackendRule
import com.solterix.user.data.api.ApiClient
import com.solterix.user.waitUntilTrue
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FullScreenImageActivityTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private fun open(url: String) = ActivityScenario.launch<FullScreenImageActivity>(
        Intent(RuntimeEnvironment.getApplication(), FullScreenImageActivity::class.java).putExtra(FullScreenImageActivity.EXTRA_IMAGE_URL, url)
    )

    @Test
    fun sharingAServedImageStartsASendChooserWithAContentUri() {
        // Puts 32 bytes under the path that the next line's URL names, so the image request has
        // something to download.
        backend.server.uploads["/files/1-chat"] = ByteArray(32) { 7 }
        val scenario = open(ApiClient.url("files/1-chat"))
        compose.onNodeWithContentDescription("Share").performClick()
        var chooser: Intent? = null
        // nextStartedActivity removes the intent it returns from the shadow's queue, so it is read
        // inside onActivity on every poll until the share code has started one.
        compose.waitUntilTrue("chooser") { scenario.onActivity { chooser = shadowOf(it).nextStartedActivity }; chooser != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        // The chooser wraps the real share intent in EXTRA_INTENT. The untyped getParcelableExtra
        // is deprecated, hence the suppression.
        @Suppress("DEPRECATION") val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        @Suppress("DEPRECATION") val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The test requires a content: URI rather than the http URL that was opened, so the image
        // is handed on through a provider.
        assertEquals("content", uri.scheme)
    }

    @Test
    fun sharingAnUnreachableUrlShowsTheFailure() {
        open("http://127.0.0.1:1/missing.jpg")
        compose.onNodeWithContentDescription("Share").performClick()
        // Only the prefix is checked, so any error text after it passes.
        compose.waitUntilTrue("toast") { ShadowToast.getTextOfLatestToast()?.startsWith("Share failed: ") == true }
    }
}
