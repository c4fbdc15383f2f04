/*
 * Fixed dp sizes for strokes and for card, zodiac and header elevation.
 */
package com.solterix.user.ui.theme

import androidx.compose.ui.unit.dp

object CosmicDimens {
    val strokeWidth = 1.dp
    val cardElevation = 8.dp
    val zodiacElevation = 6.dp
    val headerElevation = 6.dp
}
