/*
 * Renders a one-row promotional banner with an icon, a bold title, an optional subtitle and a
 * button that toggles the WELCOME50 coupon on and off. The function keeps no state of its own. It
 * reads and writes the caller's MutableState holders, so any other code that reads the amount,
 * coupon code, bonus or message sees the values set here. A tap clears those coupon fields when
 * the coupon is already applied. Otherwise it fills them in, with the bonus set to half the
 * entered amount.
 */
package com.solterix.user.ui.wallet

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.solterix.user.ui.theme.AstroDimens
import com.solterix.user.ui.theme.CosmicAppTheme

@Composable
internal fun WelcomeBannerContent(
    bannerTitle: String,
    bannerSubtitle: String?,
    amountInput: MutableState<String>,
    appliedCoupon: MutableState<String?>,
    couponInput: MutableState<String>,
    couponBonus: MutableState<Double>,
    couponMessage: MutableState<String?>,
    successGreen: Color
) {
    Row(
        modifier = Modifier.padding(AstroDimens.Medium),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Surface(
            modifier = Modifier.size(40.dp),
            shape = CircleShape,
            color = CosmicAppTheme.colors.accent.copy(alpha = 0.15f)
        ) {
            Box(contentAlignment = Alignment.Center) {
                Text("✨", style = MaterialTheme.typography.titleMedium)
            }
        }
        Spacer(modifier = Modifier.width(16.dp))
        // weight(1f) gives the text column all the leftover width, which keeps the button at the
        // row's end.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = bannerTitle,
                style = MaterialTheme.typography.titleSmall,
                color = CosmicAppTheme.colors.textPrimary,
                fontWeight = FontWeight.Bold
            )
            // An empty subtitle draws no second line, and the null check lets the smart cast pass
            // a non-null String to Text.
            if (!bannerSubtitle.isNullOrEmpty()) {
                Text(
                    text = bannerSubtitle,
                    style = MaterialTheme.typography.labelSmall,
                    color = CosmicAppTheme.colors.textSecondary
                )
            }
        }
        // Action Button
        val isApplied = appliedCoupon.value == "WELCOME50"
        // isApplied is read during composition. When a click writes appliedCoupon, recomposition
        // updates the fill colour, border and label together.
        Button(
            onClick = {
                if (appliedCoupon.value == "WELCOME50") {
                    // All four coupon fields reset together so no old bonus or message is left
                    // behind, but amountInput keeps whatever was typed.
                    appliedCoupon.value = null
                    couponInput.value = ""
                    couponBonus.value = 0.0
                    couponMessage.value = null
                } else {
                    // If empty, default to 500 for the offer
                    if (amountInput.value.isEmpty()) {
                        amountInput.value = "500"
                    }
                    
                    // For example, "1000" gives a bonus of 500.0. Input that won't parse, such as
                    // "abc", falls back to 500.0 for a bonus of 250.0, and the field still shows
                    // "abc".
                    val amount = amountInput.value.toDoubleOrNull() ?: 500.0
                    appliedCoupon.value = "WELCOME50"
                    couponInput.value = "WELCOME50"
                    couponBonus.value = amount * 0.5
                    // toInt truncates, so an amount of 333 gives a bonus of 166.5, which is shown
                    // as ₹166.
                    couponMessage.value = "✅ Applied: ₹${couponBonus.value.toInt()} Bonus"
                }
            },
            modifier = Modifier.height(36.dp),
            shape = RoundedCornerShape(AstroDimens.RadiusSmall),
            colors = ButtonDefaults.buttonColors(
                containerColor = if (isApplied) successGreen else Color.Transparent
            ),
            border = BorderStroke(1.dp, if (isApplied) successGreen else CosmicAppTheme.colors.accent)
        ) {
            Text(
                text = if (isApplied) "✓ APPLIED" else "ADD",
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
