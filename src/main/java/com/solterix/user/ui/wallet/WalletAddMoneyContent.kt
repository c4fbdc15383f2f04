/*
 * Renders the add-money form, keeping all of its state in the caller's MutableState holders so the
 * values outlive this composable and the caller can read them. The amount field, the quick-amount
 * chips and the add button all use one parsed amount, worked out again on each recomposition. The
 * coupon button toggles between applying and removing: applying sets the applied code, the bonus
 * and the message together, and removing clears all four coupon states. Only the add button sends
 * data out, passing onAddMoney the parsed amount and the applied code, or null when no code is
 * applied.
 */
package com.solterix.user.ui.wallet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.solterix.user.ui.theme.AstroDimens
import com.solterix.user.ui.theme.CosmicAppTheme

/**
 * The add-money form: amount, quick amounts, coupon and the add button, which hands on the amount
 * and the applied coupon. WELCOME50 is for new users and gives half the amount as bonus.
 */
@Composable
internal fun WalletAddMoneyContent(
    successGreen: Color,
    onAddMoney: (Int, String?) -> Unit,
    isNewUser: Boolean,
    amountInputState: MutableState<String>,
    couponInputState: MutableState<String>,
    couponMessageState: MutableState<String?>,
    appliedCouponState: MutableState<String?>,
    couponBonusState: MutableState<Double>
) {
    val colors = CosmicAppTheme.colors
    // Null when the field is empty or the digits overflow Int, for example "99999999999"; a null
    // amount disables the add button and shows no chip as selected.
    val amount = amountInputState.value.toIntOrNull()
    Column(Modifier.padding(AstroDimens.Medium), verticalArrangement = Arrangement.spacedBy(AstroDimens.Small)) {
        Text("Add Money", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, color = colors.textPrimary)
        // Non-digits are dropped as they are typed, so a pasted "1,000" becomes "1000" and the
        // field never holds a sign or a decimal point.
        OutlinedTextField(
            amountInputState.value, { amountInputState.value = it.filter(Char::isDigit) }, Modifier.fillMaxWidth(),
            label = { Text("Amount (₹)") }, singleLine = true
        )
        Row(horizontalArrangement = Arrangement.spacedBy(AstroDimens.Small)) {
            // A chip is selected whenever the parsed value matches it, so typing "0500" also
            // highlights the 500 chip; tapping a chip replaces the field's text.
            listOf(100, 200, 500, 1000).forEach { quick ->
                val selected = amount == quick
                Surface(
                    onClick = { amountInputState.value = quick.toString() }, Modifier.weight(1f),
                    shape = RoundedCornerShape(AstroDimens.RadiusSmall), color = if (selected) colors.accent else colors.cardBg
                ) { WalletAmountLabel(quick, selected) }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The input is upper-cased as it is typed, so "welcome50" is compared as "WELCOME50"
            // below.
            OutlinedTextField(
                couponInputState.value, { couponInputState.value = it.uppercase() }, Modifier.weight(1f),
                label = { Text("Coupon") }, singleLine = true
            )
            Surface(
                onClick = {
                    when {
                        // A tap while a code is applied removes it and empties the input, whatever
                        // the input now holds.
                        appliedCouponState.value != null -> {
                            appliedCouponState.value = null
                            couponInputState.value = ""
                            couponBonusState.value = 0.0
                            couponMessageState.value = null
                        }
                        couponInputState.value == "WELCOME50" && isNewUser -> {
                            appliedCouponState.value = "WELCOME50"
                            // The bonus is half the amount at the moment of applying: 500 gives
                            // 250.0, and an empty amount gives 0.0.
                            couponBonusState.value = (amount ?: 0) * 0.5
                            // toInt truncates, so an amount of 201 gives a bonus of 100.5 shown as
                            // "₹100".
                            couponMessageState.value = "✅ Applied: ₹${couponBonusState.value.toInt()} Bonus"
                        }
                        else -> couponMessageState.value = "❌ Invalid coupon"
                    }
                },
                Modifier.padding(start = AstroDimens.Small),
                shape = RoundedCornerShape(AstroDimens.RadiusSmall),
                color = if (appliedCouponState.value == "WELCOME50") successGreen else colors.cardBg
            ) { Row(Modifier.padding(AstroDimens.Small)) { WalletCouponLabel(appliedCouponState) } }
        }
        // The message is green only while a code is applied; the invalid-coupon message leaves the
        // applied code null, so it shows in red.
        couponMessageState.value?.let {
            Text(it, color = if (appliedCouponState.value != null) successGreen else Color.Red, style = MaterialTheme.typography.labelMedium)
        }
        // An amount of "0" parses to 0, so the label reads "Add ₹0" while the button stays
        // disabled.
        Button(
            onClick = { amount?.let { onAddMoney(it, appliedCouponState.value) } }, Modifier.fillMaxWidth(),
            enabled = amount != null && amount > 0
        ) { Text(if (amount != null) "Add ₹$amount" else "Add Money") }
    }
}
