package com.solterix.user.data.local

import android.content.Context
import com.solterix.user.ui.theme.AppTheme
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The app-wide branding theme and custom background colour (0 = none), kept in SharedPreferences.
 */
object ThemeManager {
    private const val PREFS = "theme_prefs"
    private const val KEY_THEME = "app_theme"
    private const val KEY_CUSTOM_BG = "custom_bg_color"

    private val _currentTheme = MutableStateFlow(AppTheme.COSMIC_PURPLE)
    val currentTheme: StateFlow<AppTheme> = _currentTheme

    private val _customBgColor = MutableStateFlow(0)
    val customBgColor: StateFlow<Int> = _customBgColor

    /** Loads the saved values; an unknown saved name falls back to the default theme. */
    fun init(context: Context) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        _currentTheme.value = AppTheme.entries.firstOrNull { it.name == prefs.getString(KEY_THEME, null) }
            ?: AppTheme.COSMIC_PURPLE
        _customBgColor.value = prefs.getInt(KEY_CUSTOM_BG, 0)
    }

    fun setTheme(context: Context, theme: AppTheme) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_THEME, theme.name).apply()
        _currentTheme.value = theme
    }
}
