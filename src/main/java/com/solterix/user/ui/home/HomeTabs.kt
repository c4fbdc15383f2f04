/*
 * Fills the Home screen's lazy list with the rows of each bottom-bar tab. HomeTab, ConsultTab,
 * RitualsTab, ProfileTab and ReferralTab are extensions on LazyListScope, so they must be called
 * inside a lazy list's builder and add list items rather than drawing directly. Three private
 * composables give the tabs a shared look: section titles, themed cards that take taps only when
 * given a handler, and an astrologer card with one button per service. The tabs hold no data of
 * their own; lists, balances, filters and search text come from the caller, and taps go back
 * through callbacks. The only exception is the typed referral code, which lives in remembered
 * state.
 */
package com.solterix.user.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.solterix.user.data.model.Astrologer
import com.solterix.user.data.model.Banner
import com.solterix.user.data.model.GridService
import com.solterix.user.data.model.Ritual
import com.solterix.user.ui.theme.CosmicAppTheme
import com.solterix.user.utils.Localization

@Composable
private fun SectionTitle(text: String) {
    // Padding is start, top, end, bottom, with more room above than below, so the title sits with
    // the items that follow it.
    Text(text, Modifier.padding(16.dp, 12.dp, 16.dp, 4.dp), style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold, color = CosmicAppTheme.colors.textPrimary)
}

@Composable
private fun HomeCard(onClick: (() -> Unit)? = null, content: @Composable () -> Unit) {
    // clickable is added only when onClick is given, so cards without a handler take no taps and
    // show no press feedback.
    Card(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp).let { if (onClick != null) it.clickable(onClick = onClick) else it },
        colors = CardDefaults.cardColors(containerColor = CosmicAppTheme.colors.cardBg)
    ) { Column(Modifier.padding(12.dp)) { content() } }
}

@Composable
private fun AstrologerCard(astro: Astrologer, isTamil: Boolean, onChatClick: (Astrologer) -> Unit, onCallClick: (Astrologer, String) -> Unit) {
    HomeCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(astro.name, fontWeight = FontWeight.Bold, color = CosmicAppTheme.colors.textPrimary)
                Text(astro.skills, color = CosmicAppTheme.colors.textSecondary, style = MaterialTheme.typography.bodySmall)
                Text(
                    "${Localization.get("exp", isTamil)} ${astro.experience} ${Localization.get("years", isTamil)} · ₹${astro.price.toInt()}/${Localization.get("min", isTamil)}",
                    color = CosmicAppTheme.colors.textSecondary, style = MaterialTheme.typography.bodySmall
                )
            }
            // The Online label shows if any one of the four flags is set, while each button below
            // follows its own service flag. A card can therefore read Online with some of its
            // buttons disabled.
            if (astro.isOnline || astro.isChatOnline || astro.isAudioOnline || astro.isVideoOnline) {
                Text(Localization.get("online", isTamil), color = CosmicAppTheme.colors.accent, style = MaterialTheme.typography.labelSmall)
            }
        }
        // "audio" and "video" are how onCallClick tells the call kinds apart; LiveAstroActionSheet
        // passes the same values.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = { onChatClick(astro) }, enabled = astro.isChatOnline) { Text(Localization.get("chat", isTamil)) }
            OutlinedButton(onClick = { onCallClick(astro, "audio") }, enabled = astro.isAudioOnline) { Text(Localization.get("call", isTamil)) }
            OutlinedButton(onClick = { onCallClick(astro, "video") }, enabled = astro.isVideoOnline) { Text(Localization.get("video", isTamil)) }
        }
    }
}

internal fun LazyListScope.HomeTab(
    walletBalance: Double,
    isTamil: Boolean,
    filteredAstros: List<Astrologer>,
    isLoading: Boolean,
    banners: List<Banner>,
    rituals: List<Ritual>,
    services: List<GridService>,
    onBannerClick: (Banner) -> Unit,
    onWalletClick: () -> Unit,
    onChatClick: (Astrologer) -> Unit,
    onCallClick: (Astrologer, String) -> Unit,
    onRasiClick: (ComposeRasiItem) -> Unit,
    showBanner: Boolean,
    selectedFilter: String,
    onLiveAstroClick: (Astrologer) -> Unit,
    onViewAll: () -> Unit,
    onAction: (String) -> Unit
) {
    item {
        // The whole card and its button both call onWalletClick. The balance shows two decimals,
        // e.g. 1234.5 as ₹1234.50.
        HomeCard(onWalletClick) {
            Text(Localization.get("wallet_balance", isTamil), color = CosmicAppTheme.colors.textSecondary)
            Text("₹${"%.2f".format(walletBalance)}", style = MaterialTheme.typography.headlineSmall, color = CosmicAppTheme.colors.textPrimary)
            Button(onClick = onWalletClick) { Text(Localization.get("add_money", isTamil)) }
        }
    }
    // With showBanner false the banner row is left out of the list entirely. Banner titles are
    // Localization keys.
    if (showBanner) {
        item {
            LazyRow(Modifier.padding(vertical = 4.dp)) {
                items(banners) { banner ->
                    TextButton(onClick = { onBannerClick(banner) }) { Text(Localization.get(banner.title, isTamil)) }
                }
            }
        }
    }
    item { SectionTitle(Localization.get("quick_actions", isTamil)) }
    item {
        // weight(1f) splits the row evenly among however many services arrive, and each tap sends
        // the service key to onAction.
        Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            services.forEach { service ->
                OutlinedButton(onClick = { onAction(service.key) }, Modifier.weight(1f)) { Text(Localization.get(service.title, isTamil), maxLines = 1) }
            }
        }
    }
    // An astrologer counts as live if any of the four online flags is set, the same test as the
    // card's Online label. The list comes from filteredAstros, so search and filter narrow it too,
    // and with no live astrologer the row is left out.
    val live = filteredAstros.filter { it.isOnline || it.isChatOnline || it.isAudioOnline || it.isVideoOnline }
    if (live.isNotEmpty()) {
        item {
            LazyRow(Modifier.padding(vertical = 8.dp)) {
                items(live.size, LiveAstrologerKey({ it.userId }, live), LiveAstrologerContentType(LiveAstrologerNullContentType, live)) { index ->
                    TextButton(onClick = AstrologerClickAction(onLiveAstroClick, live[index])) { Text("● ${live[index].name}") }
                }
            }
        }
    }
    item {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) { SectionTitle(Localization.get("featured_guide", isTamil)) }
            TextButton(onClick = onViewAll) { Text(Localization.get("view_all", isTamil)) }
        }
    }
    // The loading line is added above the featured cards, not in their place, so cards that have
    // already loaded still show.
    if (isLoading) item { Text(Localization.get("loading", isTamil), Modifier.padding(16.dp)) }
    // Only the first three astrologers are featured. Lazy list keys must be unique, so the "home-"
    // prefix keeps these apart from the bare userId keys ConsultTab uses, and two astrologers with
    // the same userId would still clash.
    items(filteredAstros.take(3), key = { "home-" + it.userId }) { AstrologerCard(it, isTamil, onChatClick, onCallClick) }
    item { SectionTitle(Localization.get("zodiac_insights", isTamil)) }
    // chunked(4) turns the twelve signs into three rows of four equally weighted cells.
    items(rasiItems.chunked(4)) { row ->
        Row(Modifier.padding(horizontal = 16.dp)) {
            row.forEach { rasi ->
                Text(
                    "${rasi.symbol} ${Localization.get(rasi.key, isTamil)}",
                    Modifier.weight(1f).clickable { onRasiClick(rasi) }.padding(6.dp),
                    color = CosmicAppTheme.colors.textPrimary, style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
    item { SectionTitle(Localization.get("daily_rituals", isTamil)) }
    // Home previews only the first ritual, and the Rituals tab lists them all. With no rituals the
    // title still shows but no card follows.
    items(rituals.take(1)) { HomeCard { Text(it.title, fontWeight = FontWeight.Bold); Text(it.description) } }
    item {
        // The referral card reuses onAction with the key "referral", the same channel as the quick
        // service buttons.
        HomeCard({ onAction("referral") }) {
            Text(Localization.get("refer_win", isTamil), fontWeight = FontWeight.Bold)
            Text(Localization.get("refer_desc", isTamil))
        }
    }
}

internal fun LazyListScope.ConsultTab(
    filteredAstros: List<Astrologer>,
    onChatClick: (Astrologer) -> Unit,
    onCallClick: (Astrologer, String) -> Unit,
    isTamil: Boolean,
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    selectedFilter: String,
    activeServiceView: String?,
    onBackToSheet: () -> Unit
) {
    item {
        Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The back button shows only when Consult was opened for a service, that is when
            // activeServiceView is not null.
            if (activeServiceView != null) TextButton(onClick = onBackToSheet) { Text("← ${Localization.get("home", isTamil)}") }
            // The title is the filter lowercased and looked up in Localization, e.g. "Chat" reads
            // the "chat" key.
            Text(Localization.get(selectedFilter.lowercase(), isTamil), fontWeight = FontWeight.Bold, color = CosmicAppTheme.colors.textPrimary)
        }
    }
    item {
        OutlinedTextField(searchQuery, onSearchQueryChange, Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            singleLine = true, placeholder = { Text("Search") })
    }
    // Keys here are the bare userId, so filteredAstros must not hold the same userId twice.
    items(filteredAstros, key = { it.userId }) { AstrologerCard(it, isTamil, onChatClick, onCallClick) }
}

internal fun LazyListScope.RitualsTab(rituals: List<Ritual>, isTamil: Boolean) {
    item { SectionTitle(Localization.get("daily_rituals", isTamil)) }
    // Rituals are listed without keys, so items are identified by their position.
    items(rituals) { HomeCard { Text(it.title, fontWeight = FontWeight.Bold); Text(it.description) } }
}

internal fun LazyListScope.ProfileTab(
    walletBalance: Double,
    isTamil: Boolean,
    onWalletClick: () -> Unit,
    onDrawerItemClick: (String) -> Unit,
    onLogoutClick: () -> Unit
) {
    item { SectionTitle(Localization.get("profile", isTamil)) }
    item {
        HomeCard(onWalletClick) {
            // The balance uses the same two-decimal format as the Home wallet card.
            Text("${Localization.get("wallet_balance", isTamil)}: ₹${"%.2f".format(walletBalance)}")
        }
    }
    // Each entry passes its key to onDrawerItemClick. "academy" shows fixed English text, and
    // "profile" shows localized text.
    items(listOf("profile", "academy")) { key ->
        HomeCard({ onDrawerItemClick(key) }) { Text(if (key == "academy") "Academy" else Localization.get(key, isTamil)) }
    }
    item { HomeCard(onLogoutClick) { Text(Localization.get("logout", isTamil)) } }
}

internal fun LazyListScope.ReferralTab(
    referralCode: String,
    shareLink: String,
    isTamil: Boolean,
    isNewUser: Boolean,
    onApplyReferral: (String) -> Unit
) {
    item { SectionTitle(Localization.get("refer_win", isTamil)) }
    item {
        HomeCard {
            // The clipboard is read here inside the card's composable content, because
            // LocalClipboardManager is a composition local and the tab builder itself is not
            // composable.
            val clipboard = LocalClipboardManager.current
            Text(Localization.get("referral_code", isTamil))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(referralCode, Modifier.weight(1f), style = MaterialTheme.typography.headlineSmall)
                // Copy puts the share link on the clipboard, not the bare code shown beside it.
                TextButton(onClick = { clipboard.setText(AnnotatedString(shareLink)) }) { Text(Localization.get("copy", isTamil)) }
            }
            Text(Localization.get("refer_desc", isTamil), color = CosmicAppTheme.colors.textSecondary)
        }
    }
    // Only new users get the field for claiming someone else's code.
    if (isNewUser) {
        item {
            HomeCard {
                // The code is held by this item's composition, so it starts empty again whenever
                // the item leaves and re-enters the composition.
                val code = remember { mutableStateOf("") }
                // Each change is trimmed, so leading and trailing spaces are dropped as they are
                // typed; pasting " AB12 " keeps "AB12".
                OutlinedTextField(code.value, { code.value = it.trim() }, Modifier.fillMaxWidth(), singleLine = true,
                    label = { Text(Localization.get("referral_code", isTamil)) })
                // Claim stays disabled until a code is typed, and the trimmed value goes to
                // onApplyReferral.
                Button(onClick = { onApplyReferral(code.value) }, Modifier.width(160.dp), enabled = code.value.isNotEmpty()) {
                    Text(Localization.get("claim", isTamil))
                }
            }
        }
    }
}
