package com.solterix.user.data.model

/** An astrologer as the server lists them; experience is in years. */
data class Astrologer(
    val userId: String = "",
    val name: String = "",
    val skills: String = "",
    val experience: Int = 0,
    val price: Double = 0.0,
    val isOnline: Boolean = false,
    val isChatOnline: Boolean = false,
    val isAudioOnline: Boolean = false,
    val isVideoOnline: Boolean = false
)
