package com.solterix.user.ui.home

import com.solterix.user.data.model.Astrologer

/**
 * Stores the sorted list first, then clears the activity's loading flag.
 */
fun publishSortedAstrologers(activity: HomeActivity, sortedList: List<Astrologer>) {
    activity._astrologers.value = sortedList
    activity._isLoading.value = false
}
