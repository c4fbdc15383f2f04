/*
 * Turns hoisted home-screen state into plain values and callbacks for the top bar. Each callback
 * writes back into the state object it came from, so the caller's state stays the single source
 * and recomposition shows every change.
 */
package com.solterix.user.ui.home

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.solterix.user.data.model.AuthResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun HomeTopBarContent(
	walletBalance: Double,
	superWalletBalance: Double,
	onWalletClick: () -> Unit,
	scope: CoroutineScope,
	drawerState: DrawerState,
	isGuest: Boolean,
	isTamilState: MutableState<Boolean>,
	referralCode: String,
	showReferralDialogState: MutableState<Boolean>,
	userSessionState: MutableState<AuthResponse?>,
	shareLinkState: MutableState<String>,
	searchQueryState: MutableState<String>
) {
	HomeTopBar(
		walletBalance = walletBalance,
		superWalletBalance = superWalletBalance,
		onWalletClick = onWalletClick,
		onMenuClick = { scope.launch { drawerState.open() } },
		isGuest = isGuest,
		isTamil = isTamilState.value,
		onToggleLanguage = { isTamilState.value = !isTamilState.value },
		onReferralClick = { showReferralDialogState.value = true },
		userName = userSessionState.value?.name ?: if (isTamilState.value) "அன்பர்" else "User",
		shareLink = shareLinkState.value,
		referralCode = referralCode,
		searchQuery = searchQueryState.value,
		onSearchQueryChange = { searchQueryState.value = it },
	)
}
