/*
 * Maps a grid index to the span computed for the item at that index, passing the span scope
 * through unchanged.
 */
package com.solterix.user.ui.admin

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class BrandingThemeSpan(
  private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
  private val items: Array<Any?>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
  override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
      span(scope, items[index])
}
