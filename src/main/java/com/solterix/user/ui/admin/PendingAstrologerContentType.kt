/*
 * Maps a list index to the content type of the pending astrologer at that index.
 */
package com.solterix.user.ui.admin

import com.google.gson.JsonObject

internal class PendingAstrologerContentType(
  private val contentType: (JsonObject) -> Any?,
  private val items: List<JsonObject>
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
