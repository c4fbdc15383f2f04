/*
 * Checks that Localization.get returns the Tamil value when Tamil is asked for, the English one
 * otherwise, and the key itself when the key is unknown, and that values can serve as format
 * strings.
 */
package com.solterix.user.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class LocalizationTest {
    @Test
    fun tamilThenEnglishThenTheKeyItself() {
        assertEquals("முகப்பு", Localization.get("home", true))
        assertEquals("Home", Localization.get("home", false))
        // Stored as English on purpose in the Tamil table.
        assertEquals("Claim", Localization.get("claim", true))
        assertEquals("homee", Localization.get("homee", true))
        assertEquals("Welcome, Ravi", String.format(Localization.get("home_welcome", false), "Ravi"))
    }
}
