package com.solterix.user.data.model

/** The signed-in user as the server returns it; saved as the session. role: user, astrologer or admin. */
data class AuthResponse(
    val id: String = "",
    val name: String? = null,
    val role: String = "user",
    val walletBalance: Double? = null,
    val superWalletBalance: Double? = null,
    val referralCode: String? = null,
    val isNewUser: Boolean? = null
)
