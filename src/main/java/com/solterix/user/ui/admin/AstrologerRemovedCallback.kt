/*
 * Removes the matching astrologer from a shared Compose list once an update reports success.
 */
package com.solterix.user.ui.admin

import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject

internal class AstrologerRemovedCallback(
  private val astro: JsonObject,
  private val astrologers: MutableState<List<JsonObject>>
) : (Boolean) -> Unit {
  override fun invoke(updated: Boolean) {
    if (updated) {
        val currentId = astro["userId"].asString
        // Every entry whose userId equals this one is dropped.
        astrologers.value =
        astrologers.value.filter { it["userId"].asString != currentId }
    }
  }
}
