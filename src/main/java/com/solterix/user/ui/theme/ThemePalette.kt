/*
 * Maps each branding theme to its fixed set of colours. AppTheme lists the four choices, four
 * ThemeColors values hold their palettes, and getColors picks one by theme. getColors is an
 * exhaustive when over the enum with no else branch. A new theme therefore needs both a palette
 * and a branch here before the code compiles.
 */
package com.solterix.user.ui.theme

import androidx.compose.ui.graphics.Color

/** The branding themes an admin can pick; each has one palette in ThemePalette. */
enum class AppTheme { COSMIC_PURPLE, SAFFRON_SUNRISE, OCEAN_BLUE, TEMPLE_GREEN }

object ThemePalette {
    /**
     * All four palettes hold the same cardBg and textCream values. The themes differ in their
     * background gradients, header, stroke, text and accent colours.
     */
    val cosmicPurple = ThemeColors(
        bgStart = Color(0xFFF3EEFF), bgCenter = Color(0xFFE9E0FF), bgEnd = Color(0xFFDCCEFF),
        bgStartDark = Color(0xFF1A1033), bgCenterDark = Color(0xFF140B29), bgEndDark = Color(0xFF0D061C),
        headerStart = Color(0xFF4A2A8C), headerEnd = Color(0xFF7B4FD6),
        cardBg = Color(0xFFFFFFFF), cardStroke = Color(0xFF7B4FD6),
        textPrimary = Color(0xFF22143F), textSecondary = Color(0xFF5E5478),
        accent = Color(0xFF7B4FD6), textCream = Color(0xFFFFF6E5)
    )

    val saffronSunrise = ThemeColors(
        bgStart = Color(0xFFFFF4E8), bgCenter = Color(0xFFFFE8CF), bgEnd = Color(0xFFFFD9B0),
        bgStartDark = Color(0xFF2E1500), bgCenterDark = Color(0xFF220F00), bgEndDark = Color(0xFF140700),
        headerStart = Color(0xFF5E2400), headerEnd = Color(0xFFFF7A00),
        cardBg = Color(0xFFFFFFFF), cardStroke = Color(0xFFFF7A00),
        textPrimary = Color(0xFF3A1A00), textSecondary = Color(0xFF7A5234),
        accent = Color(0xFFFF7A00), textCream = Color(0xFFFFF6E5)
    )

    val oceanBlue = ThemeColors(
        bgStart = Color(0xFFEAF4FF), bgCenter = Color(0xFFD6EAFF), bgEnd = Color(0xFFBFDDFF),
        bgStartDark = Color(0xFF061A33), bgCenterDark = Color(0xFF041429), bgEndDark = Color(0xFF020C1C),
        headerStart = Color(0xFF0B3D7A), headerEnd = Color(0xFF1E88E5),
        cardBg = Color(0xFFFFFFFF), cardStroke = Color(0xFF1E88E5),
        textPrimary = Color(0xFF0A2240), textSecondary = Color(0xFF4A607A),
        accent = Color(0xFF1E88E5), textCream = Color(0xFFFFF6E5)
    )

    /**
     * Unlike the other three palettes, this one's accent is not the same value as its headerEnd
     * and cardStroke.
     */
    val templeGreen = ThemeColors(
        bgStart = Color(0xFFEDF8EE), bgCenter = Color(0xFFDAF0DC), bgEnd = Color(0xFFC3E6C6),
        bgStartDark = Color(0xFF0B2410), bgCenterDark = Color(0xFF081C0C), bgEndDark = Color(0xFF041207),
        headerStart = Color(0xFF1B5E20), headerEnd = Color(0xFF43A047),
        cardBg = Color(0xFFFFFFFF), cardStroke = Color(0xFF43A047),
        textPrimary = Color(0xFF10301A), textSecondary = Color(0xFF4C6B54),
        accent = Color(0xFF2E7D32), textCream = Color(0xFFFFF6E5)
    )

    /**
     * Returns the shared palette instance, so every call for the same theme gives the same object.
     */
    fun getColors(theme: AppTheme): ThemeColors = when (theme) {
        AppTheme.COSMIC_PURPLE -> cosmicPurple
        AppTheme.SAFFRON_SUNRISE -> saffronSunrise
        AppTheme.OCEAN_BLUE -> oceanBlue
        AppTheme.TEMPLE_GREEN -> templeGreen
    }
}
