package com.solterix.user

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule

/**
 * Waits for a node while moving the test clock on, so that coroutines resumed from OkHttp's
 * threads (queued on the compose test dispatcher) get to run.
 */
fun ComposeTestRule.waitFor(matcher: SemanticsMatcher, timeoutMs: Long = 10_000) {
    val end = System.currentTimeMillis() + timeoutMs
    while (onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isEmpty()) {
        check(System.currentTimeMillis() < end) { "Timed out waiting for ${matcher.description}" }
        androidx.compose.runtime.snapshots.Snapshot.sendApplyNotifications()
        mainClock.advanceTimeBy(16)
        Thread.sleep(10)
    }
}

fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 10_000) = waitFor(hasText(text, substring = true), timeoutMs)
