/*
 * Shows a wallet icon tinted successGreen when the status is exactly "success", and otherwise a
 * red history icon.
 */
package com.solterix.user.ui.wallet

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountBalanceWallet
import androidx.compose.material.icons.rounded.History
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun WalletStatusIcon(status: String, successGreen: Color) {
    // The comparison is exact and case-sensitive, so "Success", an empty string or any other value
    // falls to the red History case. Because contentDescription is null, accessibility services
    // treat the icon as decorative.
    Icon(
        imageVector = if (status == "success") Icons.Rounded.AccountBalanceWallet else Icons.Rounded.History,
        contentDescription = null,
        modifier = Modifier.padding(10.dp),
        tint = if (status == "success") successGreen else Color.Red
    )
}
