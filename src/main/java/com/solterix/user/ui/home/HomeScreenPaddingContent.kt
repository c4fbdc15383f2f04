/*
 * Renders the home screen body under a scaffold's top padding: an action sheet for a chosen live
 * astrologer, then one lazy list whose items depend on the selected tab index. Shared UI state
 * lives in MutableState holders passed in from outside, so the callbacks here write to that state
 * and recomposition shows the new tab or sheet. Home tab actions reach the consult, referral or
 * share flows by setting the tab, filter and service view together. Consult tab chat and call
 * actions go through a balance check before they are forwarded.
 */
package com.solterix.user.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.solterix.user.data.model.Astrologer
import com.solterix.user.data.model.Banner
import com.solterix.user.data.model.GridService
import com.solterix.user.data.model.Ritual

import java.util.Locale

/**
 * Plain constructor values such as walletBalance, filteredAstros and isLoading are fixed for this
 * instance, while MutableState parameters are read again on each invoke, so only the latter change
 * what an existing instance shows.
 */
class HomeScreenPaddingContent(
    private val onChatClick: (Astrologer) -> Unit,
    private val onCallClick: (Astrologer, String) -> Unit,
    private val selectedLiveAstro: MutableState<Astrologer?>,
    private val isTamil: MutableState<Boolean>,
    private val appBackgroundColor: MutableState<Color>,
    private val listState: LazyListState,
    private val walletBalance: Double,
    private val filteredAstros: List<Astrologer>,
    private val isLoading: Boolean,
    private val banners: List<Banner>,
    private val rituals: List<Ritual>,
    private val services: List<GridService>,
    private val onBannerClick: (Banner) -> Unit,
    private val onWalletClick: () -> Unit,
    private val onRasiClick: (ComposeRasiItem) -> Unit,
    private val isGuest: Boolean,
    private val onDrawerItemClick: (String) -> Unit,
    private val onLogoutClick: () -> Unit,
    private val referralCode: String,
    private val isNewUser: Boolean,
    private val onApplyReferral: (String) -> Unit,
    private val selectedTab: MutableIntState,
    private val showBanner: MutableState<Boolean>,
    private val selectedFilter: MutableState<String>,
    private val showReferralDialog: MutableState<Boolean>,
    private val activeServiceView: MutableState<String?>,
    private val showLowBalanceDialog: MutableState<Boolean>,
    private val searchQuery: MutableState<String>,
    private val shareLink: MutableState<String>
) {
    /**
     * The invoke operator lets callers write content(padding) as if this were a composable
     * function; only the top and bottom of padding are used, start and end are ignored.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {

        // The sheet appears only while selectedLiveAstro is non-null; dismissing sets it to null,
        // which removes the sheet on the next recomposition.
        selectedLiveAstro.value?.let { astro ->
            LiveAstroActionSheet(
                astro = astro,
                isTamil = isTamil.value,
                onChatClick = onChatClick,
                onCallClick = onCallClick,
                onDismissRequest = { selectedLiveAstro.value = null }
            )
        }

        // Top padding shrinks the Box, but bottom padding goes into the list's contentPadding, so
        // items can scroll under the bottom area while the last item can still scroll clear of it.
        Box(
            modifier = Modifier
                .padding(top = padding.calculateTopPadding())
                .fillMaxSize()
                .background(appBackgroundColor.value),
            contentAlignment = Alignment.TopStart
        ) {
            // The extra 16.dp adds to the scaffold inset, e.g. a bottom padding of 56.dp gives
            // 72.dp of trailing space.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(
                    bottom = padding.calculateBottomPadding() + 16.dp
                )
            ) {
                // Every tab shares the one listState, and an index outside 0 to 4 emits no items.
                when (selectedTab.intValue) {
                    // Arguments are positional, so their order must match HomeTab's parameters
                    // exactly.
                    0 -> HomeTab(
                        walletBalance,
                        isTamil.value,
                        filteredAstros,
                        isLoading,
                        banners,
                        rituals,
                        services,
                        onBannerClick,
                        onWalletClick,
                        onChatClick,
                        onCallClick,
                        onRasiClick,
                        showBanner.value,
                        selectedFilter.value,
                        { astro -> selectedLiveAstro.value = astro },
                        {
                            // Switches to the consult tab with the filter reset to "All".
                            selectedTab.intValue = 1
                            selectedFilter.value = "All"
                        },
                        { action ->
                            when (action) {
                                "referral" -> selectedTab.intValue = 4
                                "referral_share" -> showReferralDialog.value = true
                                "chat", "call", "video" -> {
                                    // Setting the service view to the action tells ConsultTab
                                    // which service view to open.
                                    activeServiceView.value = action
                                    // Filter label is the action with its first letter capitalised
                                    selectedFilter.value = action.replaceFirstChar {
                                        // Only a lowercase first character is changed, so "video"
                                        // becomes "Video" and an already capitalised action is
                                        // kept as is.
                                        if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
                                    }

                                    selectedTab.intValue = 1
                                }
                                else -> {
                                    // Any other action opens the consult tab unfiltered and leaves
                                    // activeServiceView as it was.
                                    selectedFilter.value = "All"
                                    selectedTab.intValue = 1
                                }
                            }
                        }
                    )

                    // Unlike the home tab, which passes onChatClick and onCallClick straight
                    // through, this tab wraps both in checkBalanceAndProceed with the guest flag,
                    // balance and low-balance dialog state.
                    1 -> ConsultTab(
                        filteredAstros = filteredAstros,
                        onChatClick = { astro ->
                            checkBalanceAndProceed(isGuest, walletBalance, showLowBalanceDialog) {
                                // Runs only if checkBalanceAndProceed calls its trailing block.
                                onChatClick(astro)
                            }
                        },
                        onCallClick = { astro, type ->
                            checkBalanceAndProceed(isGuest, walletBalance, showLowBalanceDialog) {
                                onCallClick(astro, type)
                            }
                        },
                        isTamil = isTamil.value,
                        searchQuery = searchQuery.value,
                        onSearchQueryChange = { searchQuery.value = it },
                        selectedFilter = selectedFilter.value,
                        activeServiceView = activeServiceView.value,
                        onBackToSheet = {
                            activeServiceView.value = null
                            selectedFilter.value = "All"
                            selectedTab.intValue = 0
                        }
                    )
                    // Shows the same rituals list the home tab receives.
                    2 -> RitualsTab(rituals, isTamil.value)
                    3 -> ProfileTab(
                        walletBalance,
                        isTamil.value,
                        onWalletClick,
                        onDrawerItemClick,
                        onLogoutClick
                    )
                    // shareLink is read from state at each recomposition, so a link set later
                    // still reaches this tab.
                    4 -> ReferralTab(
                        referralCode,
                        shareLink.value,
                        isTamil.value,
                        isNewUser,
                        onApplyReferral
                    )
                }
            }
        }
    }
}
