/*
 * Runs the astrologer's home screen. It needs a saved session, then opens the socket as that
 * astrologer so incoming chat and call requests launch ChatActivity or CallActivity. Balance,
 * service switches, today's progress, withdrawals and session history are drawn from Compose
 * states held as fields. onResume reloads the dashboard data and the sessions every time the
 * screen returns, so these states are refilled after a chat or call. Flipping a switch sets it at
 * once and then calls the matching status helper with the other states, while the picture upload
 * and logout run in lifecycleScope.
 */
package com.solterix.user.ui.astro

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import com.solterix.user.data.api.ApiClient
import com.solterix.user.data.local.TokenManager
import com.solterix.user.data.model.AuthResponse
import com.solterix.user.data.remote.SocketManager
import com.solterix.user.ui.call.CallActivity
import com.solterix.user.ui.chat.ChatActivity
import com.solterix.user.ui.home.SessionHistoryItem
import com.solterix.user.ui.profile.disableAstrologerServices
import com.solterix.user.ui.theme.CosmicAppTheme
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class AstrologerDashboardActivity : ComponentActivity() {
    private lateinit var tokenManager: TokenManager
    /**
     * Set in onCreate from the saved session; all later uses rely on onCreate having got past the
     * finish() return.
     */
    private lateinit var astrologer: AuthResponse
    private val colors = AstrologerDashboardColors()
    private val walletBalance = mutableDoubleStateOf(0.0)
    private val isChatOnline = mutableStateOf(false)
    private val isAudioOnline = mutableStateOf(false)
    private val isVideoOnline = mutableStateOf(false)
    private val withdrawalHistory = mutableStateOf<List<JSONObject>>(emptyList())
    private val sessions = mutableStateOf<List<SessionHistoryItem>>(emptyList())
    /**
     * Percent of a 12-hour target written by loadSessions; it can go above 100.
     */
    private val todayProgress = mutableIntStateOf(0)

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity starts; a cancelled pick gives a null uri and nothing happens.
     */
    private val pickPicture = registerForActivityResult(ActivityResultContracts.GetContent()) { uri -> uri?.let(::uploadPicture) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tokenManager = TokenManager(this)
        // Without a saved session the activity finishes and onCreate stops here, before the socket
        // and content are set up.
        astrologer = tokenManager.getUserSession() ?: return finish()
        // An online astrologer is sent chat and call requests over the socket and opens that screen.
        SocketManager.connect(astrologer.id)
        // SocketManager runs this on the main thread, so startActivity is called directly; missing
        // fields become empty strings through optString, and birthData travels as a JSON string
        // only when present.
        SocketManager.listen("chat_request") { data ->
            startActivity(Intent(this, ChatActivity::class.java)
                .putExtra(ChatActivity.EXTRA_SESSION_ID, data.optString("sessionId"))
                .putExtra(ChatActivity.EXTRA_PARTNER_ID, data.optString("from"))
                .putExtra(ChatActivity.EXTRA_PARTNER_NAME, data.optString("name"))
                .putExtra(ChatActivity.EXTRA_IS_ASTROLOGER, true)
                .apply { data.optJSONObject("birthData")?.let { putExtra(ChatActivity.EXTRA_BIRTH_DATA, it.toString()) } })
        }
        // The request's type goes through unchanged as the call type, and missing fields become
        // empty strings.
        SocketManager.listen("call_request") { data ->
            startActivity(Intent(this, CallActivity::class.java)
                .putExtra(CallActivity.EXTRA_SESSION_ID, data.optString("sessionId"))
                .putExtra(CallActivity.EXTRA_PARTNER_ID, data.optString("from"))
                .putExtra(CallActivity.EXTRA_PARTNER_NAME, data.optString("name"))
                .putExtra(CallActivity.EXTRA_CALL_TYPE, data.optString("type"))
                .putExtra(CallActivity.EXTRA_IS_ASTROLOGER, true))
        }
        setContent { CosmicAppTheme { DashboardScreen() } }
    }

    override fun onResume() {
        super.onResume()
        // The dashboard refresh and the session load run as separate coroutines, so either may
        // finish first.
        refresh()
        lifecycleScope.launch { loadSessions() }
    }

    /**
     * refreshBalanceAndHistory launches its own coroutine in lifecycleScope and writes these
     * states on the main thread.
     */
    private fun refresh() =
        refreshBalanceAndHistory(lifecycleScope, astrologer.id, walletBalance, isChatOnline, isAudioOnline, isVideoOnline, withdrawalHistory)

    private suspend fun loadSessions() {
        // A thrown call or an error response gives an empty list, which empties the section and
        // sets progress to 0.
        val list = runCatching { ApiClient.api.getSessionHistory(astrologer.id).body() }.getOrNull().orEmpty()
        sessions.value = list
        // The device clock decides which day counts as today.
        todayProgress.intValue = todayProgressPercent(list, System.currentTimeMillis())
    }

    private fun toggle(type: String, state: MutableState<Boolean>, enabled: Boolean) {
        // The switch flips before the server answers.
        state.value = enabled
        lifecycleScope.launch {
            // Any type other than chat or audio is handled as video; each helper gets this
            // activity, the scope and every other state.
            when (type) {
                "chat" -> updateChatStatus(this@AstrologerDashboardActivity, astrologer.id, enabled, isChatOnline, lifecycleScope, walletBalance, isAudioOnline, isVideoOnline, withdrawalHistory)
                "audio" -> updateAudioStatus(this@AstrologerDashboardActivity, astrologer.id, enabled, isAudioOnline, lifecycleScope, walletBalance, isChatOnline, isVideoOnline, withdrawalHistory)
                else -> updateVideoStatus(this@AstrologerDashboardActivity, astrologer.id, enabled, isVideoOnline, lifecycleScope, walletBalance, isChatOnline, isAudioOnline, withdrawalHistory)
            }
        }
    }

    private fun uploadPicture(uri: Uri) = lifecycleScope.launch {
        try {
            // The picked content is copied to a temp file in the cache dir because
            // ApiClient.upload sends a File.
            val file = File.createTempFile("profile", ".jpg", cacheDir)
            // A null stream from openInputStream throws here through !! and lands in the catch as
            // an error message; use closes both streams.
            contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            val response = ApiClient.upload(astrologer.id, "profile", file, "image/jpeg")
            // A non-2xx answer reports its code, e.g. "Upload failed (413)".
            if (response.isSuccessful) showProfilePictureUpdated(this@AstrologerDashboardActivity)
            else showProfilePictureError(this@AstrologerDashboardActivity, "Upload failed (${response.code()})")
        } catch (e: Exception) {
            showProfilePictureError(this@AstrologerDashboardActivity, e.message ?: "Upload failed")
        }
    }

    private fun logout() {
        // Runs on the IO dispatcher and hands the helper lifecycleScope, the astrologer id, the
        // token manager and this activity.
        lifecycleScope.launch(Dispatchers.IO) {
            disableAstrologerServices(lifecycleScope, astrologer.id, tokenManager, this@AstrologerDashboardActivity)
        }
    }

    @androidx.compose.runtime.Composable
    private fun DashboardScreen() {
        // Recreated on each recomposition; it shows day, short month name and 24-hour time in the
        // device locale.
        val dateFormat = SimpleDateFormat("dd MMM, HH:mm", Locale.getDefault())
        LazyColumn(Modifier.fillMaxSize().background(colors.bgGradient)) {
            item {
                Column(Modifier.fillMaxWidth().background(colors.headerGradient).padding(20.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(astrologer.name.orEmpty(), Modifier.weight(1f), color = colors.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                        TextButton(onClick = { pickPicture.launch("image/*") }) { Text("Change Photo", color = colors.accent) }
                        TextButton(onClick = ::logout) { Text("Logout", color = colors.accent) }
                    }
                    Text("Balance", color = colors.textSecondary)
                    // Two decimals in the default locale, so 1234.5 shows as ₹1234.50, or with a
                    // comma separator in some locales.
                    Text("₹${"%.2f".format(walletBalance.doubleValue)}", color = colors.textPrimary, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold)
                }
            }
            item {
                Column(Modifier.padding(16.dp)) {
                    // Each triple pairs the type passed to toggle with the switch label and the
                    // state it drives.
                    listOf(Triple("chat", "Chat", isChatOnline), Triple("audio", "Audio Call", isAudioOnline), Triple("video", "Video Call", isVideoOnline))
                        .forEach { (type, label, state) ->
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(label, Modifier.weight(1f), color = colors.textPrimary)
                                Switch(checked = state.value, onCheckedChange = { toggle(type, state, it) })
                            }
                        }
                }
            }
            item {
                Column(Modifier.padding(horizontal = 16.dp).background(colors.cardBg).fillMaxWidth()) {
                    // The content gets the colours and the progress state, so a new percent
                    // redraws only this card.
                    with(TodayProgressColumnContent(colors, todayProgress)) { invoke() }
                }
            }
            item { Text("Withdrawals", Modifier.padding(16.dp), color = colors.textPrimary, fontWeight = FontWeight.Bold) }
            // Withdrawals have no key, so Compose tracks their rows by position.
            items(withdrawalHistory.value) { w ->
                val status = w.optString("status")
                Column(Modifier.padding(horizontal = 16.dp, vertical = 4.dp).background(colors.cardBg).fillMaxWidth()) {
                    with(AstrologerDashboardCardContent(
                        status, if (status == "completed") Color(0xFF4CAF50) else colors.accent,
                        w.optDouble("amount"), colors, w.optString("date")
                    )) { invoke() }
                }
            }
            item { Text("Sessions", Modifier.padding(16.dp), color = colors.textPrimary, fontWeight = FontWeight.Bold) }
            // Rows are keyed by session id, and LazyColumn requires those ids to be unique within
            // the list.
            items(sessions.value, key = { it.id }) { s ->
                Row(Modifier.padding(horizontal = 16.dp, vertical = 4.dp).background(colors.cardBg).fillMaxWidth().padding(12.dp)) {
                    Column(Modifier.weight(1f)) {
                        Text("${s.partnerName} · ${s.type}", color = colors.textPrimary)
                        // duration is in seconds and divided as an integer, so 119 s shows as 1
                        // min.
                        Text("${dateFormat.format(Date(s.startTime))} · ${s.duration / 60} min", color = colors.textSecondary, fontSize = 11.sp)
                    }
                    // isEarned chooses both the sign and the colour: a plus in green, a minus in
                    // red.
                    Text((if (s.isEarned) "+" else "-") + "₹${"%.2f".format(s.amount)}", color = if (s.isEarned) Color(0xFF4CAF50) else Color.Red)
                }
            }
        }
    }

    companion object {
        /** Today's sessions against the 12-hour target, in percent (durations are in seconds). */
        fun todayProgressPercent(sessions: List<SessionHistoryItem>, now: Long): Int {
            // Local midnight of now in the default time zone; only sessions starting at or after
            // it count. E.g. 3600 s and 7200 s today give 10800 * 100 / 43200 = 25, and integer
            // division rounds any remainder down.
            val startOfDay = Calendar.getInstance().apply {
                timeInMillis = now
                set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
            }.timeInMillis
            val seconds = sessions.filter { it.startTime >= startOfDay }.sumOf { it.duration }
            return seconds * 100 / (12 * 3600)
        }
    }
}
