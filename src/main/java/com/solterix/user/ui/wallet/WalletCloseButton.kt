/*
 * Renders a close icon that ends the hosting screen when tapped, tinted with the theme's cream
 * text color.
 */
package com.solterix.user.ui.wallet

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.solterix.user.ui.theme.CosmicAppTheme

@Composable
internal fun WalletCloseButton(context: Context) {
    // The click lambda is remembered per context, so it is not rebuilt on recomposition; the cast
    // needs context to be a ComponentActivity, or a tap throws ClassCastException.
    IconButton(
        onClick = remember(context) { { (context as ComponentActivity).finish() } },
        content = {
            Icon(
                Icons.Default.Close,
                contentDescription = "Close",
                tint = CosmicAppTheme.colors.textCream
            )
        }
    )
}
