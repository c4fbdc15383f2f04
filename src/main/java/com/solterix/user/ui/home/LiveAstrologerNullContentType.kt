/*
 * A content-type function that returns null for every astrologer.
 */
package com.solterix.user.ui.home

import com.solterix.user.data.model.Astrologer

internal val LiveAstrologerNullContentType: (Astrologer) -> Nothing? = { null }
