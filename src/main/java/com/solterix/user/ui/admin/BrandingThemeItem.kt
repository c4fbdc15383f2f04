/*
 * Draws one theme card per grid index, marking it selected when it equals the current theme and
 * passing clicks to onThemeSelected.
 */
package com.solterix.user.ui.admin

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.solterix.user.ui.theme.AppTheme

internal class BrandingThemeItem(
  private val items: Array<Any?>,
  private val onThemeSelected: (AppTheme) -> Unit,
  private val currentTheme: State<AppTheme>
) {
  @Composable
  operator fun invoke(scope: LazyGridItemScope, index: Int) {
    // The cast throws if the item is not an AppTheme.
    val theme = items[index] as AppTheme
    ThemeCard(
        theme = theme,
        isSelected = theme == currentTheme.value,
        onClick = { onThemeSelected(theme) }
    )
  }
}
