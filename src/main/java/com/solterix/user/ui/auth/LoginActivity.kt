/*
 * Acts as the app's entry screen and decides where the user goes next. onCreate first stores any
 * deep-link path segment as a pending referral. If TokenManager already holds a session, it routes
 * by role at once. Otherwise it shows a name and phone form, and signIn posts those fields to the
 * login API, saves the returned session and routes the same way through openNext. The guest button
 * skips sign-in and opens Home with the guest extra. Every exit path finishes this activity.
 */
package com.solterix.user.ui.auth

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import com.solterix.user.data.api.ApiClient
import com.solterix.user.data.local.TokenManager
import com.solterix.user.data.model.AuthResponse
import com.solterix.user.ui.astro.AstrologerDashboardActivity
import com.solterix.user.ui.home.HomeActivity
import com.solterix.user.ui.theme.CosmicAppTheme
import com.solterix.user.utils.Localization
import kotlinx.coroutines.launch

/** The launcher: a saved session goes straight on; otherwise sign in by phone, or go on as a guest. */
class LoginActivity : ComponentActivity() {
    /**
     * Created first in onCreate, because the referral, the saved-session check and signIn all use
     * it.
     */
    private lateinit var tokenManager: TokenManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before the referral and session lines below, since both read or write
        // through it.
        tokenManager = TokenManager(this)
        // A referral link's code waits for a new user's Home.
        intent.data?.lastPathSegment?.let { tokenManager.pendingReferral = it }
        // The early return skips setContent entirely. openNext finishes this activity, so the
        // login form is never shown to a returning user.
        tokenManager.getUserSession()?.let { return openNext(it) }
        setContent {
            CosmicAppTheme {
                // These are held with remember, so they survive recomposition but not recreation
                // of the activity.
                var name by remember { mutableStateOf("") }
                var phone by remember { mutableStateOf("") }
                Column(
                    Modifier.fillMaxSize().padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(Localization.get("home_title", false), style = MaterialTheme.typography.headlineMedium)
                    OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text(Localization.get("name", false)) })
                    OutlinedTextField(phone, { phone = it }, Modifier.fillMaxWidth(), label = { Text(Localization.get("phone_number", false)) })
                    // Passes the fields exactly as typed. signIn trims nothing, and a blank name
                    // is turned into null there.
                    Button(onClick = { signIn(phone, name) }, Modifier.fillMaxWidth()) { Text("Sign In") }
                    // The guest path saves no session and passes EXTRA_GUEST=true so Home can tell
                    // it apart from a signed-in launch.
                    TextButton(onClick = {
                        startActivity(Intent(this@LoginActivity, HomeActivity::class.java).putExtra(HomeActivity.EXTRA_GUEST, true))
                        finish()
                    }) { Text("Continue as Guest") }
                }
            }
        }
    }

    /**
     * Runs in lifecycleScope, so the request is cancelled if the activity is destroyed while it
     * waits.
     */
    private fun signIn(phone: String, name: String) = lifecycleScope.launch {
        try {
            val response = ApiClient.api.login(JsonObject().apply {
                addProperty("phone", phone)
                // A blank name is stored in the request object as JSON null rather than as an
                // empty string.
                addProperty("name", name.ifBlank { null })
            })
            val user = response.body()
            // Both checks are needed. For example, a 200 response with an empty body still counts
            // as a failure and shows "Sign-in failed (200)".
            if (response.isSuccessful && user != null) {
                tokenManager.saveUserSession(user)
                openNext(user)
            } else {
                Toast.makeText(this@LoginActivity, "Sign-in failed (${response.code()})", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            // This catches network and parsing exceptions. The message can be null, in which case
            // the toast reads "Sign-in failed: null".
            Toast.makeText(this@LoginActivity, "Sign-in failed: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun openNext(user: AuthResponse) {
        // Only the exact role string "astrologer" opens the dashboard. Any other role, including
        // null, goes to Home.
        val next = if (user.role == "astrologer") AstrologerDashboardActivity::class.java else HomeActivity::class.java
        startActivity(Intent(this, next))
        // Finishing removes the login screen, so Back from the next screen does not return here.
        finish()
    }
}
