/*
 * Builds a date, time and coordinate payload from the birth data, fetches the KP chart on the IO
 * dispatcher, and reports the result through three shared states: loading flag, chart data and
 * error text.
 */
package com.solterix.user.ui.chat

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal class KpChartLoader(
    private val isLoading: MutableState<Boolean>,
    private val birthData: JSONObject,
    private val kpData: MutableState<JSONObject?>,
    private val error: MutableState<String?>
) {
    suspend fun load() {
        try {
            isLoading.value = true

            val payload = JsonObject().apply {
                // optInt reads missing fields as 0, so year 1990, month 7, day 4 gives
                // "1990-07-04", and an empty object gives "0000-00-00".
                val date = String.format("%04d-%02d-%02d", birthData.optInt("year"), birthData.optInt("month"), birthData.optInt("day"))
                addProperty("date", date)
                val time = String.format("%02d:%02d", birthData.optInt("hour"), birthData.optInt("minute"))
                addProperty("time", time)
                addProperty("lat", birthData.optDouble("latitude"))
                addProperty("lon", birthData.optDouble("longitude"))
            }

            val response = withContext(Dispatchers.IO) {
                KpChartRequest(payload).fetch()
            }

            if (response.isSuccessful && response.body() != null) {
                // The Gson body is turned back into JSON text so that org.json can read the
                // success flag.
                val json = JSONObject(response.body().toString())

                // A false or missing flag stores an error and leaves kpData at its earlier value.
                if (json.optBoolean("success")) {
                    kpData.value = json.optJSONObject("data")
                } else {
                    error.value = "Failed to generate KP Chart."
                }
            } else {
                error.value = "Server Error: ${response.code()}"
            }
        } catch (e: Exception) {
            error.value = e.localizedMessage
        } finally {
            // Runs after success, after failure and after a thrown error.
            isLoading.value = false
        }
    }
}
