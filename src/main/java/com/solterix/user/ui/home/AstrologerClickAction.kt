/*
 * Binds one astrologer to a click callback as a no-argument function that reports it.
 */
package com.solterix.user.ui.home

import com.solterix.user.data.model.Astrologer

internal class AstrologerClickAction(
	private val onAstroClick: (Astrologer) -> Unit,
	private val astro: Astrologer
) : () -> Unit {
	override fun invoke() {
		onAstroClick(astro)
	}
}
