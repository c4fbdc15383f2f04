package com.solterix.user

import android.os.Looper
import java.time.Duration
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.performClick
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule

/**
 * Waits for a condition while moving the test clock on, so that coroutines resumed from OkHttp's
 * threads get to run and their state writes reach the screen.
 */
fun ComposeTestRule.waitUntilTrue(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
        Snapshot.sendApplyNotifications()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        mainClock.advanceTimeBy(16)
        Thread.sleep(10)
    }
}

fun ComposeTestRule.waitFor(matcher: SemanticsMatcher, timeoutMs: Long = 10_000) =
    waitUntilTrue(matcher.description, timeoutMs) { onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 10_000) = waitFor(hasText(text, substring = true), timeoutMs)

/** Clicks the bottom-bar tab with this label (drawer items are tabs too, but lie off screen while closed). */
fun ComposeTestRule.clickTab(label: String) = clickOnScreen(label, tab = true)

/** Clicks the on-screen clickable node with this text that is not a tab. */
fun ComposeTestRule.clickContent(text: String) = clickOnScreen(text, tab = false)

private fun ComposeTestRule.clickOnScreen(text: String, tab: Boolean) {
    val node = onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().first {
        (it.config.getOrNull(SemanticsProperties.Role) == Role.Tab) == tab && it.boundsInRoot.left >= 0f
    }
    onNode(SemanticsMatcher("node ${node.id}") { it.id == node.id }).performClick()
}
