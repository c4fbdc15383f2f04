package com.solterix.user.ui.home

import com.solterix.user.data.model.Astrologer

class OnlineFirstComparator : Comparator<Astrologer> {
    override fun compare(a: Astrologer, b: Astrologer): Int {
        // With b first, true sorts ahead, so any online channel outranks fully offline.
        return compareValues(
            b.isOnline || b.isChatOnline || b.isAudioOnline || b.isVideoOnline,
            a.isOnline || a.isChatOnline || a.isAudioOnline || a.isVideoOnline
        )
    }
}
