/*
 * Builds brushes from CosmicColors once, when the object is initialized, so unlike CosmicAppTheme
 * they ignore dark mode and the provided theme colors.
 */
package com.solterix.user.ui.theme

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush

object CosmicGradients {

    val appBackground = Brush.linearGradient(
        colors = listOf(
            CosmicColors.bgStart,
            CosmicColors.bgCenter,
            CosmicColors.bgEnd
        ),
        start = Offset(0f, 0f),
        end = Offset(0f, Float.POSITIVE_INFINITY)
    )

    /**
     * Same diagonal as CosmicAppTheme.headerBrush, from the bottom-left corner to the top-right.
     */
    val headerPurple = Brush.linearGradient(
        colors = listOf(
            CosmicColors.headerStart,
            CosmicColors.headerEnd
        ),
        start = Offset(0f, Float.POSITIVE_INFINITY),
        end = Offset(Float.POSITIVE_INFINITY, 0f)
    )

    /**
     * Runs left to right across the full width.
     */
    val goldGlow = Brush.horizontalGradient(
        colors = listOf(
            CosmicColors.goldStart,
            CosmicColors.goldEnd
        )
    )
}
