/*
 * Posts a userId with status "approved" to the API and calls onUpdate(true) only when the response
 * succeeds.
 */
package com.solterix.user.ui.admin

import com.google.gson.JsonObject
import com.solterix.user.data.api.ApiClient

internal suspend fun approveAstrologer(userId: String, onUpdate: (Boolean) -> Unit) {
    val resp = ApiClient.api.approveAstrologer(
        JsonObject().apply {
            addProperty("userId", userId)
            addProperty("status", "approved")
        }
    )
    if (resp.isSuccessful) onUpdate(true)
}
