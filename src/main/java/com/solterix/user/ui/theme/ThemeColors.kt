package com.solterix.user.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * One palette: background gradient stops (light and dark), header gradient, cards, text and accent.
 */
data class ThemeColors(
    val bgStart: Color,
    val bgCenter: Color,
    val bgEnd: Color,
    val bgStartDark: Color,
    val bgCenterDark: Color,
    val bgEndDark: Color,
    val headerStart: Color,
    val headerEnd: Color,
    val cardBg: Color,
    val cardStroke: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val accent: Color,
    val textCream: Color
)
