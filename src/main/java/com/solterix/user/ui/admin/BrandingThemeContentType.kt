/*
 * Maps a grid index to the content type of the item at that index.
 */
package com.solterix.user.ui.admin

internal class BrandingThemeContentType(
  private val contentType: (Any?) -> Any?,
  private val items: Array<Any?>
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
