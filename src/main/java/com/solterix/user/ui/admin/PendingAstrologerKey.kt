/*
 * Maps a list index to the key of the pending astrologer at that index.
 */
package com.solterix.user.ui.admin

import com.google.gson.JsonObject

internal class PendingAstrologerKey(
  private val key: (JsonObject) -> Any?,
  private val items: List<JsonObject>
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = key(items[index])
}
