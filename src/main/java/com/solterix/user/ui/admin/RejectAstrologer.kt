/*
 * Posts a userId with status "rejected" through the same approveAstrologer endpoint, calling
 * onUpdate(true) only on a successful response.
 */
package com.solterix.user.ui.admin

import com.google.gson.JsonObject
import com.solterix.user.data.api.ApiClient

internal suspend fun rejectAstrologer(userId: String, onUpdate: (Boolean) -> Unit) {
    val resp = ApiClient.api.approveAstrologer(
        JsonObject().apply {
            addProperty("userId", userId)
            addProperty("status", "rejected")
        }
    )
    if (resp.isSuccessful) onUpdate(true)
}
