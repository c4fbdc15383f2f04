/*
 * Stores an already sorted list in the activity's astrologer state.
 */
package com.solterix.user.ui.home

import com.solterix.user.data.model.Astrologer

fun publishAstrologers(activity: HomeActivity, sortedList: List<Astrologer>) {
    activity._astrologers.value = sortedList
}
