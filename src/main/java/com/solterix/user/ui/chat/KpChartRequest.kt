/*
 * Sends the prepared JSON payload to the chart endpoint and returns the Retrofit response
 * unchecked.
 */
package com.solterix.user.ui.chat

import com.google.gson.JsonObject
import com.solterix.user.data.api.ApiClient
import retrofit2.Response

internal class KpChartRequest(
    private val payload: JsonObject
) {
    suspend fun fetch(): Response<JsonObject> {
        return ApiClient.api.getKpChart(payload)
    }
}
