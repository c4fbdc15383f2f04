/*
 * Immutable record of one past session: its times, duration, amount and earned flag.
 */
package com.solterix.user.ui.home

data class SessionHistoryItem(
    val id: String, val partnerName: String, val type: String,
    val startTime: Long, val endTime: Long, val duration: Int,
    val amount: Double, val isEarned: Boolean
)
