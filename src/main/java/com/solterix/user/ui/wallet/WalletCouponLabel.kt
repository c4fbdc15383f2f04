/*
 * Shows the apply or applied label for a coupon row by reading shared, nullable coupon state, so
 * the label recomposes whenever another part of the screen writes it.
 */
package com.solterix.user.ui.wallet

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.solterix.user.R
import com.solterix.user.ui.theme.CosmicAppTheme

/**
 * The match is exact and case-sensitive: null, "welcome50" or any other code all give the apply
 * label.
 */
@Composable
internal fun RowScope.WalletCouponLabel(
    appliedCoupon: MutableState<String?>
) {
    // Shows "applied" in white once the welcome coupon is active, otherwise "apply" in the accent color
    Text(
        text = stringResource(if (appliedCoupon.value == "WELCOME50") R.string.applied else R.string.apply),
        color = if (appliedCoupon.value == "WELCOME50") {
            // This test repeats the text condition, so the two must change together to keep text
            // and color in step.
            Color.White
        } else {
            CosmicAppTheme.colors.accent
        },
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelSmall
    )
}
