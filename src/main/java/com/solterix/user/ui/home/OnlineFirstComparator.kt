/*
 * Sorts astrologers who have any online flag set ahead of those with none.
 */
package com.solterix.user.ui.home

import com.solterix.user.data.model.Astrologer

import java.util.Comparator

import kotlin.comparisons.compareValues

class OnlineFirstComparator<T> : Comparator<T> {
    /**
     * Passing b before a reverses Boolean order, so online (true) sorts first; two online or two
     * offline entries compare equal.
     */
    override fun compare(a: T, b: T): Int =
        compareValues(
            (b as Astrologer).isOnline || b.isChatOnline || b.isAudioOnline || b.isVideoOnline,
            (a as Astrologer).isOnline || a.isChatOnline || a.isAudioOnline || a.isVideoOnline
        )
}
