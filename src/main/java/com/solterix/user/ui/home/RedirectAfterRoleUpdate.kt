package com.solterix.user.ui.home

import android.content.Intent
import android.widget.Toast

import com.solterix.user.ui.astro.AstrologerDashboardActivity

import kotlinx.coroutines.delay

// Steps:
// - show a toast: "Role updated to Astrologer. Redirecting..."
// - wait 2 seconds (delay)
// - refresh wallet balance
// - start AstrologerDashboardActivity
// - finish the current activity
//
// This function must be called from a coroutine context because it uses `delay`.

suspend fun redirectAfterRoleUpdate(activity: HomeActivity) {
    Toast.makeText(activity, "Role updated to Astrologer. Redirecting...", Toast.LENGTH_LONG).show()
    // Cancelling the calling coroutine during this 2000 ms delay skips the rest of the redirect.
    delay(2000)
    activity.refreshWalletBalance()
    activity.startActivity(Intent(activity, AstrologerDashboardActivity::class.java))
    // Finishing takes HomeActivity off the back stack, so Back from the dashboard does not return
    // here.
    activity.finish()
}
