/*
 * Checks how CosmicAppTheme merges colours saved in shared preferences into the colours it
 * publishes. colorsShown hosts the theme in a bare ComponentActivity and captures
 * CosmicAppTheme.colors from inside the composition. It idles the main looper so that the
 * composition has run before the value is read, which means the preferences must be written before
 * it is called. One test sets a custom background, and the other sets per-page colours whose keys
 * start with the activity's simple class name.
 */
package com.solterix.user.ui.theme

import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CosmicAppThemeTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()

    private fun colorsShown(): ThemeColors {
        var shown: ThemeColors? = null
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { CosmicAppTheme { shown = CosmicAppTheme.colors } }
        // Without idling the looper, the setContent composition may not have run yet and shown
        // would still be null.
        shadowOf(Looper.getMainLooper()).idle()
        return shown!!
    }

    @Test
    fun customBackgroundReplacesEveryBackgroundStop() {
        // commit writes synchronously, so the value is on disk before the theme reads the
        // preferences.
        context.getSharedPreferences("theme_prefs", Context.MODE_PRIVATE).edit()
            .putInt("custom_bg_color", 0xFF112233.toInt()).commit()
        val colors = colorsShown()
        val custom = Color(0xFF112233)
        // All six gradient stops, light and dark, take the one custom colour, while the accent
        // stays the purple palette's.
        assertEquals(listOf(custom, custom, custom, custom, custom, custom),
            listOf(colors.bgStart, colors.bgCenter, colors.bgEnd, colors.bgStartDark, colors.bgCenterDark, colors.bgEndDark))
        assertEquals(ThemePalette.cosmicPurple.accent, colors.accent)
    }

    @Test
    fun pageColoursOverrideTheLightBackgroundAndText() {
        context.getSharedPreferences("page_theme_prefs", Context.MODE_PRIVATE).edit()
            .putInt("ComponentActivity_background", 0xFF445566.toInt())
            .putInt("ComponentActivity_font", 0xFF000000.toInt())
            .putInt("ComponentActivity_card", 0xFFFFFFFF.toInt()).commit()
        val colors = colorsShown()
        // The page background replaces only the light centre stop; the dark one stays the
        // palette's.
        assertEquals(Color(0xFF445566), colors.bgCenter)
        assertEquals(ThemePalette.cosmicPurple.bgCenterDark, colors.bgCenterDark)
        assertEquals(Color.Black, colors.textPrimary)
        // Secondary text is the page font colour at 70% alpha, here black at 0.7.
        assertEquals(Color.Black.copy(alpha = 0.7f), colors.textSecondary)
        // Opaque white means "not configured": the theme's card colour stays.
        assertEquals(ThemePalette.cosmicPurple.cardBg, colors.cardBg)
    }
}
