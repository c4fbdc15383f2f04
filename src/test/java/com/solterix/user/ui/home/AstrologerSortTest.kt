package com.solterix.user.ui.home

import com.solterix.user.data.model.Astrologer
import org.junit.Assert.assertEquals
import org.junit.Test

class AstrologerSortTest {
    @Test
    fun onlineOnAnyChannelFirstThenMoreExperience() {
        val list = listOf(
            Astrologer(name = "offline-senior", experience = 30),
            Astrologer(name = "video-junior", experience = 2, isVideoOnline = true),
            Astrologer(name = "online-mid", experience = 10, isOnline = true),
            Astrologer(name = "offline-junior", experience = 1),
            Astrologer(name = "chat-senior", experience = 20, isChatOnline = true)
        )
        val sorted = list.sortedWith(ExperienceTieBreakComparator(OnlineFirstComparator<Astrologer>()))
        assertEquals(
            listOf("chat-senior", "online-mid", "video-junior", "offline-senior", "offline-junior"),
            sorted.map { it.name }
        )
    }
}
