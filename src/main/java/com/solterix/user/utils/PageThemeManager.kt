package com.solterix.user.utils

import android.content.Context

/**
 * Per-screen colour overrides, stored as "<ActivityName>_<key>" ints in SharedPreferences.
 */
object PageThemeManager {
    private const val PREFS = "page_theme_prefs"

    fun getPageColor(context: Context, activityName: String, key: String, default: Int): Int =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("${activityName}_$key", default)
}
