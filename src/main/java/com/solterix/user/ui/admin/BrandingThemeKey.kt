/*
 * Maps a grid index to the key of the item at that index.
 */
package com.solterix.user.ui.admin

internal class BrandingThemeKey(
  private val key: (Any?) -> Any?,
  private val items: Array<Any?>
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = key(items[index])
}
