/*
 * Builds the app's color palette and wraps the content in a MaterialTheme that uses it. The saved
 * theme and custom background are collected from ThemeManager flows, so any change to them
 * recomposes the tree. ThemePalette supplies the base colors, and a nonzero custom background
 * replaces them. PageThemeManager can then override colors for the current activity, looked up by
 * its simple class name. The chosen background also tints the system bars, and the final palette
 * is exposed through both LocalThemeColors and the Material color scheme.
 */
package com.solterix.user.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

import com.solterix.user.data.local.ThemeManager
import com.solterix.user.utils.PageThemeManager

/**
 * Code outside CosmicAppTheme reads the cosmicPurple palette. Being static, a newly provided value
 * recomposes everything under the provider, not only the readers.
 */
val LocalThemeColors = staticCompositionLocalOf { ThemePalette.cosmicPurple }

@Composable
fun CosmicAppTheme(content: @Composable () -> Unit) {
    val context = LocalContext.current
    val view = LocalView.current

    // Keyed on Unit, so init runs once each time this composable enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        ThemeManager.init(context)
    }

    val savedTheme by ThemeManager.currentTheme.collectAsState()
    val customBgColor by ThemeManager.customBgColor.collectAsState()
    val isDarkMode = isSystemInDarkTheme()

    val baseColors = ThemePalette.getColors(savedTheme)
    
    // A custom background color replaces every background color, light and dark
    val colors = if (customBgColor != 0) {
        // Zero means no custom color is set. Any other value is read as ARGB, so 0xFF202020 turns
        // all six background fields that gray.
        val live = Color(customBgColor)
        baseColors.copy(
            bgStart = live,
            bgCenter = live,
            bgEnd = live,
            bgStartDark = live,
            bgCenterDark = live,
            bgEndDark = live
        )
    } else {
        baseColors
    }

    // 📍 PAGE-SPECIFIC COLOR APPLICATION
    val activityName = remember(context) { (context as? Activity)?.javaClass?.simpleName ?: "" }
    
    // Recomputed only when the activity name or the merged palette changes. A context that is not
    // an Activity gives an empty name.
    val pageColors = remember(activityName, colors) {
        // Opaque white is the default for every lookup, and a returned white keeps the theme's
        // color. For example, a font color of 0xFF112233 sets textPrimary and a 70% alpha
        // textSecondary.
        val bg = PageThemeManager.getPageColor(context, activityName, "background", 0xFFFFFFFF.toInt())
        val card = PageThemeManager.getPageColor(context, activityName, "card", 0xFFFFFFFF.toInt())
        val text = PageThemeManager.getPageColor(context, activityName, "font", 0xFFFFFFFF.toInt())
        val border = PageThemeManager.getPageColor(context, activityName, "border", 0xFFFFFFFF.toInt())
        val header = PageThemeManager.getPageColor(context, activityName, "header", 0xFFFFFFFF.toInt())
        val footer = PageThemeManager.getPageColor(context, activityName, "footer", 0xFFFFFFFF.toInt())

        // Check if page colors differ from defaults to avoid applying white if not configured
        colors.copy(
            bgStart = if (bg != 0xFFFFFFFF.toInt()) Color(bg) else colors.bgStart,
            bgCenter = if (bg != 0xFFFFFFFF.toInt()) Color(bg) else colors.bgCenter,
            bgEnd = if (bg != 0xFFFFFFFF.toInt()) Color(bg) else colors.bgEnd,
            headerStart = if (header != 0xFFFFFFFF.toInt()) Color(header) else colors.headerStart,
            headerEnd = if (header != 0xFFFFFFFF.toInt()) Color(header) else colors.headerEnd,
            cardBg = if (card != 0xFFFFFFFF.toInt()) Color(card) else colors.cardBg,
            cardStroke = if (border != 0xFFFFFFFF.toInt()) Color(border) else colors.cardStroke,
            textPrimary = if (text != 0xFFFFFFFF.toInt()) Color(text) else colors.textPrimary,
            textSecondary = if (text != 0xFFFFFFFF.toInt()) Color(text).copy(alpha = 0.7f) else colors.textSecondary
        )
    }

    // Page backgrounds override only the light fields. In dark mode, the dark fields from the
    // saved theme or custom color stay in effect.
    val activeBgStart = if (isDarkMode) pageColors.bgStartDark else pageColors.bgStart
    val activeBgCenter = if (isDarkMode) pageColors.bgCenterDark else pageColors.bgCenter
    val activeBgEnd = if (isDarkMode) pageColors.bgEndDark else pageColors.bgEnd

    // Skipped in layout previews. The cast below requires the view's context to be an Activity.
    if (!view.isInEditMode) {
        SideEffect {
            val window = (view.context as Activity).window
            window.statusBarColor = activeBgStart.toArgb()
            window.navigationBarColor = activeBgStart.toArgb()
            // Light mode asks for dark status bar icons so they stay visible on a light bar.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = !isDarkMode
        }
    }

    CompositionLocalProvider(LocalThemeColors provides pageColors) {
        // Starts from Material's default scheme for the mode and replaces only the listed roles;
        // every other role keeps its default.
        val baseScheme = if (isDarkMode) darkColorScheme() else lightColorScheme()
        MaterialTheme(
            colorScheme = baseScheme.copy(
                primary = pageColors.accent,
                onPrimary = Color.White,
                secondary = pageColors.accent,
                onSecondary = Color.White,
                background = activeBgStart,
                onBackground = pageColors.textPrimary,
                surface = pageColors.cardBg,
                onSurface = pageColors.textPrimary,
                outline = pageColors.cardStroke
            ),
            content = content
        )
    }
}
