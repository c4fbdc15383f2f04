/*
 * Shows the caller's error text, unchanged, as a long toast.
 */
package com.solterix.user.ui.astro

import android.content.Context
import android.widget.Toast

fun showProfilePictureError(context: Context, errorMessage: String) {
    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show()
}
