/*
 * Draws the fixed bars around the Home screen: a header with menu, a localized welcome, a language
 * switch, referral and wallet shortcuts and a search field; a bottom navigation bar over five
 * tabs; and a footer of service shortcuts. These composables keep no state of their own. Every
 * value comes in as a parameter and every tap goes out through a callback, so the caller owns the
 * selected tab, the search text and the language. The bottom bar and the footer share one
 * callback, onTabSelected(index, service). Index 1 is the Consult tab, and the second argument
 * picks its service filter or is null.
 */
package com.solterix.user.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.solterix.user.ui.theme.CosmicAppTheme
import com.solterix.user.utils.Localization

@Composable
internal fun HomeTopBar(
    walletBalance: Double,
    superWalletBalance: Double,
    onWalletClick: () -> Unit,
    onMenuClick: () -> Unit,
    isGuest: Boolean,
    isTamil: Boolean,
    onToggleLanguage: () -> Unit,
    onReferralClick: () -> Unit,
    userName: String,
    shareLink: String,
    referralCode: String,
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
) {
    val colors = CosmicAppTheme.colors
    Column(Modifier.fillMaxWidth().background(CosmicAppTheme.headerBrush).statusBarsPadding().padding(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onMenuClick) { Icon(Icons.Default.Menu, "Menu", tint = colors.textCream) }
            // "home_welcome" is used as a format pattern with userName as its only argument.
            // String.format applies the device's default locale.
            Text(
                String.format(Localization.get("home_welcome", isTamil), userName),
                Modifier.weight(1f), color = colors.textCream, fontWeight = FontWeight.Bold
            )
            // The button names the other language: it shows "EN" while Tamil is on and the Tamil
            // script otherwise. The caller flips isTamil in onToggleLanguage.
            TextButton(onClick = onToggleLanguage) { Text(if (isTamil) "EN" else "தமிழ்", color = colors.textCream) }
            // Guests see neither the referral icon nor the wallet balance.
            if (!isGuest) {
                if (referralCode.isNotEmpty()) {
                    // The icon appears only once the user has a referral code. shareLink doubles
                    // as the icon's content description.
                    IconButton(onClick = onReferralClick) { Icon(Icons.Default.CardGiftcard, shareLink, tint = colors.textCream) }
                }
                // Balances are cut to whole rupees by toInt, so 149.99 shows as ₹149. The super
                // wallet part is added only when it is above zero, e.g. 120.5 and 30.0 give "₹120
                // +₹30".
                Text(
                    "₹${walletBalance.toInt()}" + if (superWalletBalance > 0) " +₹${superWalletBalance.toInt()}" else "",
                    Modifier.clip(RoundedCornerShape(12.dp)).clickable(onClick = onWalletClick).padding(8.dp),
                    color = colors.textCream, fontWeight = FontWeight.Bold
                )
            }
        }
        // The query is not kept here. Each keystroke goes to onSearchQueryChange and appears only
        // once the caller passes it back as searchQuery.
        OutlinedTextField(
            searchQuery, onSearchQueryChange, Modifier.fillMaxWidth(), singleLine = true,
            placeholder = { Text("Search", color = colors.textCream.copy(alpha = 0.7f)) }
        )
    }
}

/**
 * This order fixes the indexes used by selectedTab and onTabSelected: 0 home, 1 consult, 2
 * daily_rituals, 3 profile, 4 referral. Each key is also its label's Localization key, except
 * "consult".
 */
private val tabs = listOf("home", "consult", "daily_rituals", "profile", "referral")

@Composable
internal fun HomeBottomBar(selectedTab: Int, activeServiceView: String?, isTamil: Boolean, onTabSelected: (Int, String?) -> Unit) {
    NavigationBar(containerColor = CosmicAppTheme.colors.cardBg) {
        tabs.forEachIndexed { index, key ->
            NavigationBarItem(
                selected = selectedTab == index,
                onClick = { onTabSelected(index, if (index == 1) activeServiceView else null) },
                icon = {},
                label = { Text(if (key == "consult") "Consult" else Localization.get(key, isTamil), maxLines = 1) }
            )
        }
    }
}

/** Service shortcuts above the bottom bar on the Home tab; each opens Consult filtered to its service. */
@Composable
internal fun StickyFooterButtons(isGuest: Boolean, isTamil: Boolean, onTabSelected: (Int, String?) -> Unit, onBannerClick: () -> Unit) {
    Column(Modifier.fillMaxWidth().background(CosmicAppTheme.colors.cardBg).padding(horizontal = 8.dp)) {
        // The wallet line is shown only to signed-in users, and tapping it calls onBannerClick.
        if (!isGuest) {
            Text(
                "${Localization.get("wallet_balance", isTamil)} · ${Localization.get("add_money", isTamil)}",
                Modifier.fillMaxWidth().clickable(onClick = onBannerClick).padding(6.dp),
                color = CosmicAppTheme.colors.accent, style = MaterialTheme.typography.labelMedium
            )
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each shortcut selects tab 1 with its service key, the same as opening Consult with
            // that filter. The pairs map a service to a label key, e.g. "call" shows the
            // "talk_now" text.
            listOf("chat" to "chat_now", "call" to "talk_now", "video" to "video").forEach { (service, label) ->
                Button(onClick = { onTabSelected(1, service) }, Modifier.weight(1f)) { Text(Localization.get(label, isTamil), maxLines = 1) }
            }
        }
    }
}
