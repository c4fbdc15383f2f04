/*
 * Displays a short, fixed failure toast using the given Context.
 */
package com.solterix.user.ui.profile

import android.content.Context

suspend fun showUpdateFailed(context: Context) {
    android.widget.Toast.makeText(context, "Update Failed", android.widget.Toast.LENGTH_SHORT).show()
}
