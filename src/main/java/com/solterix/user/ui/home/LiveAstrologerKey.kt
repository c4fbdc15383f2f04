/*
 * Maps a list index to a key by applying the key function to that astrologer.
 */
package com.solterix.user.ui.home

import com.solterix.user.data.model.Astrologer

internal class LiveAstrologerKey(
	private val key: (Astrologer) -> Any,
	private val items: List<Astrologer>
) : (Int) -> Any {
	override fun invoke(index: Int): Any = key.invoke(items[index])
}
