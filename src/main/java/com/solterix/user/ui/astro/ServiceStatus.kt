/*
 * Holds the dashboard's direct OkHttp calls: one posts a form that switches a service, the other
 * loads the dashboard JSON and copies it into the caller's Compose states. Both do their network
 * work on Dispatchers.IO and write results on the main thread. Both log failures instead of
 * throwing: the toggle reports false, and a failed refresh request leaves the states as they were.
 */
package com.solterix.user.ui.astro

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import com.solterix.user.data.api.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.Request
import org.json.JSONObject

/**
 * Switches one service ("chat", "audio", "video") of an astrologer on or off with the same request
 * that logout sends; onResult gets whether the server accepted it, on the main thread.
 */
suspend fun updateServiceStatus(context: Context, astrologerId: String, serviceType: String, enabled: Boolean, onResult: (Boolean) -> Unit) {
    val success = withContext(Dispatchers.IO) {
        try {
            // A form-encoded body whose status field is the text "true" or "false".
            val body = FormBody.Builder()
                .add("astrologerId", astrologerId)
                .add("serviceType", serviceType)
                .add("status", enabled.toString())
                .build()
            val request = Request.Builder().url(ApiClient.url("api/astrologer/service-toggle")).post(body).build()
            // Only the status code decides the result; the body is never read, and use closes the
            // response.
            ApiClient.http.newCall(request).execute().use { it.isSuccessful }
        } catch (e: Exception) {
            Log.e("AstrologerDashboard", "Service toggle failed", e)
            false
        }
    }
    // onResult runs on Main even when the request failed.
    withContext(Dispatchers.Main) { onResult(success) }
}

/** Reloads the balance, the three online flags and the withdrawal history in scope. */
fun refreshBalanceAndHistory(
    scope: CoroutineScope,
    astrologerId: String,
    walletBalance: MutableDoubleState,
    isChatOnline: MutableState<Boolean>,
    isAudioOnline: MutableState<Boolean>,
    isVideoOnline: MutableState<Boolean>,
    withdrawalHistory: MutableState<List<JSONObject>>
) {
    scope.launch {
        try {
            val json = withContext(Dispatchers.IO) {
                val request = Request.Builder().url(ApiClient.url("api/astrologer/dashboard/$astrologerId")).build()
                // A non-2xx status throws from check with a message such as "HTTP 404"; otherwise
                // the whole body is read into a JSONObject, and any failure here reaches the catch
                // below.
                ApiClient.http.newCall(request).execute().use { check(it.isSuccessful) { "HTTP ${it.code}" }; JSONObject(it.body!!.string()) }
            }
            withContext(Dispatchers.Main) {
                // A missing balance reads as 0.0, and missing flags read as false.
                walletBalance.doubleValue = json.optDouble("walletBalance", 0.0)
                isChatOnline.value = json.optBoolean("isChatOnline")
                isAudioOnline.value = json.optBoolean("isAudioOnline")
                isVideoOnline.value = json.optBoolean("isVideoOnline")
                val list = json.optJSONArray("withdrawals")
                // A missing withdrawals array gives an empty list; otherwise every element is read
                // in order as an object.
                withdrawalHistory.value = (0 until (list?.length() ?: 0)).map { list!!.getJSONObject(it) }
            }
        } catch (e: Exception) {
            Log.e("AstrologerDashboard", "Dashboard refresh failed", e)
        }
    }
}
