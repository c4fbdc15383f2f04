package com.solterix.user.ui.call

import android.util.Log
import android.widget.Toast
import com.google.gson.JsonObject
import com.solterix.user.data.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CallActivity.submitReview(sId: String, myUserId: String, aId: String, rating: Int, comment: String) {
    try {
        val json = JsonObject().apply {
            addProperty("sessionId", sId)
            addProperty("clientId", myUserId)
            addProperty("astrologerId", aId)
            addProperty("rating", rating)
            addProperty("comment", comment)
        }
        // The request runs on the caller's dispatcher; only the result handling below switches to
        // Main.
        val response = ApiClient.api.submitReview(json)
        // The Toast must be shown on the main thread.
        withContext(Dispatchers.Main) {
            if (response.isSuccessful) {
                Toast.makeText(this@submitReview, "Feedback submitted. Thank you!", Toast.LENGTH_SHORT).show()
            } else {
                // A non-success response is only logged, and the user sees no message.
                Log.e("CallActivity", "Review submission failed: ${response.code()}")
            }
        }
    } catch (e: Exception) {
        // Any exception, including network errors, is logged and swallowed so the caller never
        // sees it.
        Log.e("CallActivity", "Error submitting review", e)
    }
}
