/*
 * Draws one of two fixed icons based on a readiness flag given at construction: a pink grid icon
 * when ready, a light gray refresh icon otherwise.
 */
package com.solterix.user.ui.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class ChatInputBarStatusIcon(private val isReady: Boolean) {

    @Composable
    operator fun invoke() {
        // isReady is read only from the constructor, so an instance always draws the same icon,
        // and a change of state needs a new instance.
        if (isReady) {
            Icon(
                imageVector = Icons.Default.GridView,
                contentDescription = "KP Chart",
                tint = Color(0xFFE91E63)
            )
        } else {
            Icon(
                imageVector = Icons.Default.Refresh,
                contentDescription = "Pending",
                tint = Color.LightGray
            )
        }
    }
}
