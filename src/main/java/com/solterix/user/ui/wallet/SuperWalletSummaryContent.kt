/*
 * Shows a recharge summary with the chosen base amount, a percentage bonus and their sum as the
 * total credit. The amount is read from a shared MutableIntState during composition, so when
 * another holder changes it, Content recomposes and all three figures update together. The
 * percentage is fixed when the object is built.
 */
package com.solterix.user.ui.wallet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.solterix.user.ui.theme.AstroDimens
import com.solterix.user.ui.theme.CosmicAppTheme

/**
 * The state holder is kept as a reference rather than its current value, so the amount shown
 * always follows whoever writes to it.
 */
class SuperWalletSummaryContent(
    private val selectedAmount: MutableIntState,
    private val offerPercent: Double
) {
    @Composable
    fun Content() {
        Column(
            modifier = Modifier.padding(AstroDimens.Large),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    "Base Recharge",
                    style = MaterialTheme.typography.bodyMedium,
                    color = CosmicAppTheme.colors.textSecondary
                )
                Text(
                    "₹${selectedAmount.intValue}",
                    fontWeight = FontWeight.SemiBold,
                    color = CosmicAppTheme.colors.textPrimary
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    "Promotion Bonus",
                    style = MaterialTheme.typography.bodyMedium,
                    color = CosmicAppTheme.colors.accent
                )
                // The Int is multiplied by a Double, so the product cannot overflow Int, and toInt
                // then drops the fraction. For example, 499 at 12.5 percent gives 62.375, which is
                // shown as +₹62.
                Text(
                    "+₹${(selectedAmount.intValue * offerPercent/100).toInt()}",
                    fontWeight = FontWeight.Bold,
                    color = CosmicAppTheme.colors.accent
                )
            }
            // Separates the two line items from the total, drawn in the card stroke colour at 10
            // percent opacity.
            HorizontalDivider(
                modifier = Modifier.padding(vertical = AstroDimens.Medium),
                color = CosmicAppTheme.colors.cardStroke.copy(alpha = 0.1f)
            )
            // The total row centres its children vertically, unlike the Top-aligned rows, because
            // its label and amount use different text sizes (titleMedium and headlineSmall).
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "Total Credit",
                    style = MaterialTheme.typography.titleMedium,
                    color = CosmicAppTheme.colors.textPrimary,
                    fontWeight = FontWeight.Bold
                )
                // Base amount plus the bonus truncated to whole rupees
                val finalTotal = selectedAmount.intValue + (selectedAmount.intValue * offerPercent / 100).toInt()
                // This uses the same truncated bonus as the Promotion Bonus row, so the shown
                // figures always add up. For example, 499 plus 62 gives ₹561.
                Text(
                    "₹$finalTotal",
                    style = MaterialTheme.typography.headlineSmall,
                    color = CosmicAppTheme.colors.accent,
                    fontWeight = FontWeight.ExtraBold
                )
            }
        }
    }
}
