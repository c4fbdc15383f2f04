/*
 * Renders a refresh icon in the theme's cream color and passes each tap straight to the caller's
 * history-refresh callback.
 */
package com.solterix.user.ui.wallet

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import com.solterix.user.ui.theme.CosmicAppTheme

@Composable
internal fun RowScope.WalletRefreshButton(
    onRefreshHistory: () -> Unit
) {
    // Nothing here debounces or disables the button, so every tap calls onRefreshHistory again;
    // the RowScope receiver limits callers to a Row.
    IconButton(
        onClick = onRefreshHistory,
        content = {
            Icon(
                Icons.Default.Refresh,
                contentDescription = "Refresh History",
                tint = CosmicAppTheme.colors.textCream
            )
        }
    )
}
