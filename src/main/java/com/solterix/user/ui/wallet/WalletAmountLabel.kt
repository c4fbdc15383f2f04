/*
 * Renders a preset top-up amount as bold, centered text with a rupee sign, and changes its color
 * when that amount is the selected one.
 */
package com.solterix.user.ui.wallet

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.solterix.user.ui.theme.CosmicAppTheme

@Composable
internal fun WalletAmountLabel(amount: Int, isSelected: Boolean) {
    // The amount is interpolated as is, with no digit grouping, so 1000 shows as ₹1000. Selected
    // labels use the theme's bgStart color instead of textPrimary.
    Text(
        text = "₹$amount",
        modifier = Modifier.padding(vertical = 10.dp),
        color = if (isSelected) CosmicAppTheme.colors.bgStart else CosmicAppTheme.colors.textPrimary,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.labelMedium
    )
}
