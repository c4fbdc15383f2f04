/*
 * Takes fixed values from the cosmicPurple palette for use outside composition; these never follow
 * LocalThemeColors or dark mode.
 */
package com.solterix.user.ui.theme

import androidx.compose.ui.graphics.Color

object CosmicColors {
    val bgStart = ThemePalette.cosmicPurple.bgStart
    val bgCenter = ThemePalette.cosmicPurple.bgCenter
    val bgEnd = ThemePalette.cosmicPurple.bgEnd

    val headerStart = ThemePalette.cosmicPurple.headerStart
    val headerEnd = ThemePalette.cosmicPurple.headerEnd

    val cardBg = ThemePalette.cosmicPurple.cardBg
    val cardStroke = ThemePalette.cosmicPurple.cardStroke

    val textPrimary = ThemePalette.cosmicPurple.textPrimary
    val textSecondary = ThemePalette.cosmicPurple.textSecondary

    val goldAccent = ThemePalette.cosmicPurple.accent
    /**
     * The two gold stops are set here rather than taken from the palette, and they feed
     * CosmicGradients.goldGlow.
     */
    val goldStart = Color(0xFFF5C76B)
    val goldEnd = Color(0xFFFFD98A)
}
