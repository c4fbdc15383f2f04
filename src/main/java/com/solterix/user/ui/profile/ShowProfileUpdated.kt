/*
 * Displays a short, fixed success toast; the body never actually suspends.
 */
package com.solterix.user.ui.profile

import android.content.Context

/**
 * Shows the profile-updated toast.
 */
suspend fun showProfileUpdated(context: Context) {
    android.widget.Toast.makeText(context, "Profile Updated!", android.widget.Toast.LENGTH_SHORT).show()
}
