/*
 * Wraps a comparator and settles its ties by experience, highest first, so 10 years sorts ahead of
 * 5.
 */
package com.solterix.user.ui.home

import com.solterix.user.data.model.Astrologer

class ExperienceTieComparator2(private val primary: Comparator<Astrologer>) : Comparator<Astrologer> {
    override fun compare(a: Astrologer, b: Astrologer): Int {
        val previousCompare = primary.compare(a, b)
        return if (previousCompare != 0) previousCompare else
            compareValues(b.experience, a.experience)
    }
}
