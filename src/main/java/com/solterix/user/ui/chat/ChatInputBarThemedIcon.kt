/*
 * Draws a readiness icon whose ready colour comes from a ThemeColors passed in, not from a
 * composition local. When ready it shows the app's chart drawable at 22dp, tinted with the theme
 * accent. Otherwise it shows a 20dp refresh icon.
 */
package com.solterix.user.ui.chat

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.solterix.user.R
import com.solterix.user.ui.theme.ThemeColors

internal class ChatInputBarThemedIcon(
    private val isReady: Boolean,
    private val colors: ThemeColors
) {

    @Composable
    operator fun invoke() {
        if (isReady) {
            // The chart icon is 2dp larger than the waiting icon, so swapping between them changes
            // the space the icon takes.
            Icon(
                painter = painterResource(R.drawable.ic_chart),
                contentDescription = "Chart",
                modifier = Modifier.size(22.dp),
                tint = colors.accent
            )
        } else {
            // The waiting tint is a fixed translucent white (30% alpha) that ignores the theme
            // colours.
            Icon(
                imageVector = Icons.Default.Refresh,
                contentDescription = "Waiting",
                modifier = Modifier.size(20.dp),
                tint = Color.White.copy(alpha = 0.3f)
            )
        }
    }
}
