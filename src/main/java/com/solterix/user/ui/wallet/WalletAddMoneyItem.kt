/*
 * Wraps the add-money form in a full-width rounded card with a shadow and a faint border, and
 * passes the callback and every state holder unchanged to WalletAddMoneyContent. The caller owns
 * the MutableState objects, so any write made through them is seen by the caller too.
 */
package com.solterix.user.ui.wallet

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.solterix.user.ui.theme.AstroDimens
import com.solterix.user.ui.theme.CosmicAppTheme

/**
 * Takes MutableState holders rather than plain values so the nested content can both read and
 * update the amount, coupon text, message, applied code and bonus. onAddMoney receives an Int and
 * an optional String.
 */
@Composable
internal fun WalletAddMoneyItem(
    successGreen: Color,
    onAddMoney: (Int, String?) -> Unit,
    isNewUser: Boolean,
    amountInputState: MutableState<String>,
    couponInputState: MutableState<String>,
    couponMessageState: MutableState<String?>,
    appliedCouponState: MutableState<String?>,
    couponBonusState: MutableState<Double>
) {
    // The shadow and the Surface use the same RoundedCornerShape with RadiusLarge, so the shadow
    // outline follows the card's rounded edges. The border is cardStroke at 15% alpha.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(
                elevation = AstroDimens.ElevationMedium,
                shape = RoundedCornerShape(AstroDimens.RadiusLarge)
            ),
        shape = RoundedCornerShape(AstroDimens.RadiusLarge),
        color = CosmicAppTheme.colors.cardBg,
        border = BorderStroke(1.dp, CosmicAppTheme.colors.cardStroke.copy(alpha = 0.15f))
    ) {
        WalletAddMoneyContent(
            successGreen = successGreen,
            onAddMoney = onAddMoney,
            isNewUser = isNewUser,
            amountInputState = amountInputState,
            couponInputState = couponInputState,
            couponMessageState = couponMessageState,
            appliedCouponState = appliedCouponState,
            couponBonusState = couponBonusState
        )
    }
}
