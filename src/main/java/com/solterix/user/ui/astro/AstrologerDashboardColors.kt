/*
 * Fixed dashboard palette: an orange accent, dark card fill with translucent white border, two
 * text colors, and two vertical gradient brushes.
 */
package com.solterix.user.ui.astro

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

class AstrologerDashboardColors {
    // Brand Colors
    val accent = Color(0xFFFF7A00)

    // Card Backgrounds
    val cardBg = Color(0xFF2E1500)
    val cardStroke = Color.White.copy(alpha = 0.15f)

    // Typography
    val textPrimary = Color.White
    val textSecondary = Color(0xFFFFCCAA)

    // Gradients
    val headerGradient = Brush.verticalGradient(listOf(Color(0xFF5E2400), Color(0xFF2E1500)))

    /**
     * Starts on the cardBg color, the same color headerGradient ends on.
     */
    val bgGradient = Brush.verticalGradient(listOf(Color(0xFF2E1500), Color(0xFF140700)))
}
