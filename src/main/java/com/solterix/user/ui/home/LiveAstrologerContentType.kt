/*
 * Turns a per-astrologer content-type function into a lookup by index; indexes must lie within
 * items.
 */
package com.solterix.user.ui.home

import com.solterix.user.data.model.Astrologer

internal class LiveAstrologerContentType(
	private val contentType: (Astrologer) -> Any?,
	private val items: List<Astrologer>
) : (Int) -> Any? {
	override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
