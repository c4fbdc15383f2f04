/*
 * Lays out the home body from hoisted state. A shared tab handler writes the chosen tab and
 * service into that state, and the state then decides what is shown. The footer buttons appear
 * only on tab 0, while the bottom bar always renders.
 */
package com.solterix.user.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import com.solterix.user.data.model.Banner

@Composable
internal fun HomeBodyContent(
	isGuest: Boolean,
	onBannerClick: (Banner) -> Unit,
	selectedTabState: MutableIntState,
	isTamilState: MutableState<Boolean>,
	activeServiceViewState: MutableState<String?>,
	selectedFilterState: MutableState<String>
) {
	val onTabSelected: (Int, String?) -> Unit = { tab, service ->
		selectedTabState.intValue = tab
		activeServiceViewState.value = service
		if (tab == 1) {
			// Only tab 1 sets the filter, mapping the service to a label: "video" gives "Video",
			// and null or unknown gives "All". Other tabs keep the last filter.
			selectedFilterState.value =
				when (service) {
					"chat" -> "Chat"
					"call" -> "Call"
					"video" -> "Video"
					else -> "All"
				}
		}
	}

	Column(
		verticalArrangement = Arrangement.Top,
		horizontalAlignment = Alignment.Start,
	) {
		if (selectedTabState.intValue == 0) {
			StickyFooterButtons(
				isGuest = isGuest,
				isTamil = isTamilState.value,
				onTabSelected = onTabSelected,
				onBannerClick = { onBannerClick(Banner("", "")) },
			)
		}

		HomeBottomBar(
			selectedTab = selectedTabState.intValue,
			activeServiceView = activeServiceViewState.value,
			isTamil = isTamilState.value,
			onTabSelected = onTabSelected,
		)
	}
}
