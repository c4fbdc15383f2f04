/*
 * Gives composables the cosmic theme. Colors are read from the LocalThemeColors composition local,
 * and each brush is rebuilt from them on every read in composition, so a change to the provided
 * colors or to system dark mode shows up.
 */
package com.solterix.user.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush

object CosmicAppTheme {
    val colors: ThemeColors
        @Composable get() = LocalThemeColors.current

    val backgroundBrush: Brush
        @Composable
        get() {
            // All three background stops switch to their Dark variants together; the header colors
            // have no dark counterpart.
            val isDark = isSystemInDarkTheme()
            val start = if (isDark) colors.bgStartDark else colors.bgStart
            val center = if (isDark) colors.bgCenterDark else colors.bgCenter
            val end = if (isDark) colors.bgEndDark else colors.bgEnd
            // Compose resolves an infinite end coordinate to the drawn size, so the gradient runs
            // from top to bottom over the full height.
            return Brush.linearGradient(
                colors = listOf(start, center, end),
                start = Offset(0f, 0f),
                end = Offset(0f, Float.POSITIVE_INFINITY)
            )
        }

    val headerBrush: Brush
        /**
         * Runs diagonally from the bottom-left corner to the top-right corner.
         */
        @Composable get() = Brush.linearGradient(
            colors = listOf(colors.headerStart, colors.headerEnd),
            start = Offset(0f, Float.POSITIVE_INFINITY),
            end = Offset(Float.POSITIVE_INFINITY, 0f)
        )
}
