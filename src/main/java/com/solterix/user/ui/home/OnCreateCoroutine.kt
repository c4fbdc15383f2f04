/*
 * Declares a suspending function with an empty body, so calling it does nothing.
 */
package com.solterix.user.ui.home

internal suspend fun onCreateCoroutine() {
}
