/*
 * Puts astrologers who are online on any channel (general, chat, audio or video) ahead of those
 * offline on all four.
 */
package com.solterix.user.ui.home

import com.solterix.user.data.model.Astrologer

class OnlineFirstComparator2 : Comparator<Astrologer> {
    override fun compare(a: Astrologer, b: Astrologer): Int {
        return compareValues(
            b.isOnline || b.isChatOnline || b.isAudioOnline || b.isVideoOnline,
            a.isOnline || a.isChatOnline || a.isAudioOnline || a.isVideoOnline
        )
    }
}
