package com.solterix.user.ui.home

import com.solterix.user.data.model.Astrologer

import java.util.Comparator

import kotlin.comparisons.compareValues

/**
 * Adds experience as a fallback tiebreaker to another comparator.
 * When the primary comparator returns 0, higher-experience astrologers rank first.
 */
class ExperienceTieBreakComparator<T>(private val primary: Comparator<T>) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val result = primary.compare(a, b)
        // Arguments are swapped so higher experience sorts first; the primary comparator's
        // non-zero result always wins.
        return if (result != 0) result
        else compareValues((b as Astrologer).experience, (a as Astrologer).experience)
    }
}
