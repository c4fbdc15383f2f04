/*
 * Sends a post-call rating and comment for a session to the backend, then reports the outcome in a
 * short toast. It must run in a coroutine, and it switches to the main dispatcher before showing
 * any toast.
 */
package com.solterix.user.ui.call

import android.util.Log
import android.widget.Toast
import com.google.gson.JsonObject
import com.solterix.user.data.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CallActivity.submitReview(sessionId: String, myUserId: String, astrologerId: String, rating: Int, comment: String) {
    try {
        val json = JsonObject().apply {
            addProperty("sessionId", sessionId)
            // The user's id is sent under the key clientId.
            addProperty("clientId", myUserId)
            addProperty("astrologerId", astrologerId)
            addProperty("rating", rating)
            addProperty("comment", comment)
        }
        // No dispatcher switch happens before this request, so it runs on the caller's context.
        val response = ApiClient.api.submitReview(json)
        withContext(Dispatchers.Main) {
            if (response.isSuccessful) {
                Toast.makeText(this@submitReview, "Feedback submitted. Thank you!", Toast.LENGTH_SHORT).show()
            } else {
                // A non-success response is logged and shown to the user.
                Log.e("CallActivity", "Review submission failed: ${response.code()}")
                // The status code is shown so that, for example, a 400 and a 500 can be told
                // apart.
                Toast.makeText(this@submitReview, "Feedback not submitted (${response.code()})", Toast.LENGTH_SHORT).show()
            }
        }
    } catch (e: Exception) {
        // Any exception, including network errors, is logged and shown to the user.
        Log.e("CallActivity", "Error submitting review", e)
        withContext(Dispatchers.Main) {
            // If the exception has no message, Kotlin's string template renders it as the text
            // "null".
            Toast.makeText(this@submitReview, "Feedback not submitted: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
