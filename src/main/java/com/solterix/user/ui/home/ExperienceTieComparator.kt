/*
 * Orders astrologers by the wrapped comparator and breaks its ties by experience, with the more
 * experienced astrologer first.
 */
package com.solterix.user.ui.home

import com.solterix.user.data.model.Astrologer

class ExperienceTieComparator(private val primary: Comparator<Astrologer>) :
    Comparator<Astrologer> {
    override fun compare(a: Astrologer, b: Astrologer): Int {
        val previousCompare = primary.compare(a, b)
        return if (previousCompare != 0) previousCompare
        else compareValues(b.experience, a.experience)
    }
}
