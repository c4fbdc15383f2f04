/*
 * Holds shared dp constants for spacing, corner radii, elevation and component sizes, so
 * composables draw from one scale.
 */
package com.solterix.user.ui.theme

import androidx.compose.ui.unit.dp

object AstroDimens {
    // Spacing
    val None = 0.dp
    val XXSmall = 2.dp
    val XSmall = 4.dp
    val Small = 8.dp
    val Medium = 16.dp
    val Large = 24.dp
    val XLarge = 32.dp
    val XXLarge = 48.dp
    val XXXLarge = 64.dp

    // Corner radii
    val RadiusSmall = 8.dp
    /**
     * RadiusSmall matches spacing Small at 8.dp, and RadiusXLarge matches Large at 24.dp; they are
     * separate values, so either scale can change alone.
     */
    val RadiusMedium = 12.dp
    val RadiusLarge = 18.dp
    val RadiusXLarge = 24.dp
    val RadiusXXLarge = 32.dp

    // Elevations
    val ElevationNone = 0.dp
    val ElevationSmall = 2.dp
    val ElevationMedium = 4.dp
    val ElevationLarge = 8.dp
    val ElevationXLarge = 16.dp

    // Specific components
    val ButtonHeight = 52.dp
    val ChipHeight = 32.dp

    val IconSmall = 18.dp
    val IconMedium = 24.dp
    val IconLarge = 32.dp
}
