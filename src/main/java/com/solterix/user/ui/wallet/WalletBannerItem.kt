/*
 * Places the welcome banner inside a full-width rounded card with an accent-tinted border, 8dp
 * below whatever precedes it. It hands the banner text and the shared coupon and amount state
 * holders to WelcomeBannerContent. It takes the same kinds of state holders as WalletAddMoneyItem,
 * so a caller can give both cards the same objects.
 */
package com.solterix.user.ui.wallet

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.solterix.user.ui.theme.AstroDimens
import com.solterix.user.ui.theme.CosmicAppTheme

/**
 * The parameter order here differs from WalletAddMoneyItem, and the content takes names without
 * the State suffix. The named arguments below keep each holder mapped to its match, so reordering
 * either signature does not misroute a holder as long as the arguments stay named.
 */
@Composable
internal fun WalletBannerItem(
    successGreen: Color,
    bannerTitle: String,
    bannerSubtitle: String,
    appliedCouponState: MutableState<String?>,
    couponInputState: MutableState<String>,
    couponBonusState: MutableState<Double>,
    couponMessageState: MutableState<String?>,
    amountInputState: MutableState<String>
) {
    // Unlike the add-money card, this card has no shadow. The border is accent at 30% alpha with
    // RadiusMedium corners, and the top padding sits outside the border.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp),
        shape = RoundedCornerShape(AstroDimens.RadiusMedium),
        color = CosmicAppTheme.colors.cardBg,
        border = BorderStroke(1.dp, CosmicAppTheme.colors.accent.copy(alpha = 0.3f))
    ) {
        WelcomeBannerContent(
            successGreen = successGreen,
            bannerTitle = bannerTitle,
            bannerSubtitle = bannerSubtitle,
            appliedCoupon = appliedCouponState,
            couponInput = couponInputState,
            couponBonus = couponBonusState,
            couponMessage = couponMessageState,
            amountInput = amountInputState
        )
    }
}
