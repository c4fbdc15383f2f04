/*
 * Shows a fixed short toast confirming the profile picture update.
 */
package com.solterix.user.ui.astro

import android.content.Context
import android.widget.Toast

fun showProfilePictureUpdated(context: Context) {
    Toast.makeText(context, "Profile Picture Updated!", Toast.LENGTH_SHORT).show()
}
