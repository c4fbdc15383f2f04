// The README's start command: runs one screen under Robolectric against the server stand-in,
// signed in as a seeded user of the role the screen needs, writes a PNG of it under
// target/screens/ and prints the texts it shows.
//   mvn -q test -Dtest=StartScreen -Dscreen=AcademyActivity [-Duser=u1] [-Dextras="key=value;..."]
package com.solterix.user

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode makes view.draw paint real pixels into the bitmap, which legacy Robolectric
 * graphics would not. The mdpi qualifier makes one dp one pixel, so the PNG is 360 by 760.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-mdpi")
class StartScreen {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    @Test
    fun start() {
        // System properties come from the -D flags of the start command, with AcademyActivity as
        // the default screen.
        val screen = System.getProperty("screen") ?: "AcademyActivity"
        val packages = listOf("auth", "home", "astro", "chat", "call", "wallet", "admin", "academy")
        // Tries each ui subpackage in list order and takes the first one that has a class of that
        // simple name, so a name found in two packages resolves to the earlier one.
        val activityClass = packages.firstNotNullOfOrNull {
            runCatching { Class.forName("com.solterix.user.ui.$it.$screen") }.getOrNull()
        } ?: error("No screen named $screen")
        // Screens that need another role get a seeded user of that role. The empty id for the
        // login screen means no sign-in at all.
        val defaultUser = mapOf("AstrologerDashboardActivity" to "a1", "AdminActivity" to "ad1", "LoginActivity" to "")
        // -Duser wins over the per-screen default, which wins over u1.
        val user = System.getProperty("user") ?: defaultUser[screen] ?: "u1"
        if (user.isNotEmpty()) backend.signIn(user)
        val intent = Intent(RuntimeEnvironment.getApplication(), activityClass)
        // Extras are key=value pairs split on semicolons. Pieces without '=' are dropped, and only
        // the first '=' splits a pair, so a value may contain more. Every extra is put as a
        // String.
        System.getProperty("extras")?.split(';')?.filter { '=' in it }?.forEach {
            val (k, v) = it.split('=', limit = 2)
            intent.putExtra(k, v)
        }
        val scenario = ActivityScenario.launch<Activity>(intent)
        // The screen gets settleMs of wall time to load, 3000 ms by default. Each pass of about 10
        // ms pushes pending snapshot changes and then moves the Compose clock 16 ms, roughly one
        // frame.
        val settleUntil = System.currentTimeMillis() + (System.getProperty("settleMs") ?: "3000").toLong()
        while (System.currentTimeMillis() < settleUntil) {
            androidx.compose.runtime.snapshots.Snapshot.sendApplyNotifications()
            compose.mainClock.advanceTimeBy(16)
            Thread.sleep(10)
        }
        val out = File("target/screens").apply { mkdirs() }
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // Quality 100 is ignored for PNG, which is lossless.
            File(out, "$screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("== $screen: target/screens/$screen.png")
        // The matcher accepts every node in the unmerged tree, so each text is printed once, from
        // the node that holds it, rather than folded into a merged parent.
        compose.onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true).fetchSemanticsNodes().forEach { node ->
            val c = node.config
            // Plain text comes first, then the contents of editable fields, then content
            // descriptions in brackets so icons can be told apart from visible text.
            val texts = c.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                listOfNotNull(c.getOrNull(SemanticsProperties.EditableText)?.text) +
                c.getOrNull(SemanticsProperties.ContentDescription).orEmpty().map { "[$it]" }
            texts.filter { it.isNotBlank() }.forEach { println("  $it") }
        }
        // Only the latest toast is printed, and only if one was shown during the run.
        org.robolectric.shadows.ShadowToast.getLatestToast()?.let {
            println("  toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        }
    }
}
