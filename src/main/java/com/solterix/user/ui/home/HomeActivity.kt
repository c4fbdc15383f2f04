/*
 * Hosts the home screen. onCreate picks a guest or stored session and publishes wallet and
 * referral state from it, then loads and sorts astrologers in the lifecycle scope. Compose state
 * fields on the activity feed one tree of drawer, top bar, bottom bar and body, with dialogs
 * composed after it. Each resume refreshes the wallet and reloads the stored session, which can
 * trigger a one-time redirect for an astrologer role. For guests, wallet, chat, call and profile
 * taps open login instead.
 */
package com.solterix.user.ui.home

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import com.solterix.user.data.api.ApiClient
import com.solterix.user.data.local.TokenManager
import com.solterix.user.data.model.Astrologer
import com.solterix.user.data.model.AuthResponse
import com.solterix.user.data.model.Banner
import com.solterix.user.data.model.GridService
import com.solterix.user.data.model.Ritual
import com.solterix.user.data.remote.SocketManager
import com.solterix.user.ui.academy.AcademyActivity
import com.solterix.user.ui.admin.AdminActivity
import com.solterix.user.ui.auth.LoginActivity
import com.solterix.user.ui.call.CallActivity
import com.solterix.user.ui.chat.ChatActivity
import com.solterix.user.ui.profile.showProfileUpdated
import com.solterix.user.ui.profile.showUpdateFailed
import com.solterix.user.ui.theme.CosmicAppTheme
import com.solterix.user.ui.wallet.WalletActivity
import com.solterix.user.utils.Localization
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * The underscored fields are public compose state read by HomeScreen, so any write to them
 * recomposes the screen.
 */
class HomeActivity : ComponentActivity() {
    val _astrologers = mutableStateOf<List<Astrologer>>(emptyList())
    /**
     * Starts true so the list shows as loading; the failure path of loadAstrologers clears it, and
     * the success path there leaves it untouched.
     */
    val _isLoading = mutableStateOf(true)
    val _walletBalance = mutableStateOf(0.0)
    val _superWalletBalance = mutableStateOf(0.0)
    val _referralCode = mutableStateOf<String?>(null)
    val _isNewUser = mutableStateOf(false)
    /**
     * Set first thing in onCreate, before the wallet refresh or any referral call can use it.
     */
    lateinit var tokenManager: TokenManager

    /**
     * Null means guest; this is also reloaded from storage after each wallet refresh.
     */
    private val session = mutableStateOf<AuthResponse?>(null)
    /**
     * Set once the refreshed session shows the astrologer role, so later resumes do not redirect
     * again.
     */
    private var redirecting = false
    private val isGuest get() = session.value == null

    private val banners = listOf(Banner("premium_consultation", ""), Banner("vedic_remedies", ""), Banner("gemstone_guide", ""))
    private val services = listOf(GridService("chat", "chat_services"), GridService("call", "audio_call"), GridService("video", "video_call"))
    private val rituals = listOf(
        Ritual("Morning Surya Namaskar", "Greet the sun at dawn with twelve rounds."),
        Ritual("Evening Deepam", "Light a ghee lamp facing east at dusk."),
        Ritual("Friday Lakshmi Puja", "Offer lotus and sweets for prosperity.")
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tokenManager = TokenManager(this)
        // The guest extra wins over any stored session, so a logged-in device can still open home
        // as a guest.
        session.value = if (intent.getBooleanExtra(EXTRA_GUEST, false)) null else tokenManager.getUserSession()
        session.value?.let { user ->
            publishWalletBalances(this, user.walletBalance ?: 0.0, user.superWalletBalance ?: 0.0)
            _referralCode.value = user.referralCode
            _isNewUser.value = user.isNewUser ?: false
            // A pending referral is applied only for a new user; applyReferral relies on session
            // being set above, or it opens login.
            if (_isNewUser.value) tokenManager.pendingReferral?.let(::applyReferral)
        }
        lifecycleScope.launch {
            // Both steps run in order in one coroutine, so astrologers load only after
            // onCreateCoroutine returns.
            onCreateCoroutine()
            loadAstrologers()
        }
        setContent { CosmicAppTheme { HomeScreen() } }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after onCreate, so balances and session
        // are reloaded after returning from the wallet or any other screen.
        refreshWalletBalance()
    }

    private suspend fun loadAstrologers() {
        try {
            // A null body becomes an empty list, sorted with OnlineFirstComparator wrapped in
            // ExperienceTieBreakComparator before publishing.
            val list = ApiClient.api.getAstrologers().body().orEmpty()
            publishSortedAstrologers(this, list.sortedWith(ExperienceTieBreakComparator(OnlineFirstComparator<Astrologer>())))
        } catch (e: Exception) {
            android.util.Log.e("HomeActivity", "Astrologer load failed", e)
            // Only a failure clears the loading flag here, leaving whatever list was already
            // shown.
            _isLoading.value = false
        }
    }

    fun refreshWalletBalance() {
        // Guests have no id, so nothing is refreshed for them.
        val userId = session.value?.id ?: return
        lifecycleScope.launch {
            refreshWalletBalanceFor(userId, this@HomeActivity)
            // Reloads the stored session after the refresh, so role and balance checks below see
            // the saved values.
            session.value = tokenManager.getUserSession()
            // redirecting limits redirectAfterRoleUpdate to one call per activity instance, even
            // across several resumes.
            if (session.value?.role == "astrologer" && !redirecting) { redirecting = true; redirectAfterRoleUpdate(this@HomeActivity) }
        }
    }

    private fun applyReferral(code: String) {
        // Without a session the code cannot be applied, so login opens instead.
        val user = session.value ?: return openLogin()
        lifecycleScope.launch {
            try {
                val body = JSONObject().put("userId", user.id).put("code", code).toString()
                    .toRequestBody("application/json".toMediaType())
                val request = Request.Builder().url(ApiClient.url("api/referral/apply")).post(body).build()
                val (response, json) = withContext(Dispatchers.IO) {
                    // The call runs on IO and use closes the response after the body is read; a
                    // blank body is parsed as an empty object so JSONObject does not throw.
                    ApiClient.http.newCall(request).execute().use { it to JSONObject(it.body?.string().orEmpty().ifBlank { "{}" }) }
                }
                // Passes the freshest stored session, falling back to the one captured before the
                // call.
                applyReferralResult(response, json, this@HomeActivity, tokenManager.getUserSession() ?: user, code)
            } catch (e: Exception) {
                // Any failure, from network or JSON parsing, surfaces as a short toast with the
                // exception's message.
                android.widget.Toast.makeText(this@HomeActivity, e.message, android.widget.Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun updateProfile(name: String) {
        val user = session.value ?: return
        lifecycleScope.launch {
            // runCatching plus isSuccessful fold exceptions, error codes and an empty body into
            // null, all of which take the failure branch.
            val updated = runCatching {
                ApiClient.api.updateProfile(JsonObject().apply { addProperty("id", user.id); addProperty("name", name) })
            }.getOrNull()?.takeIf { it.isSuccessful }?.body()
            if (updated != null) {
                // Saved before state is set, so a later reload from storage, as in
                // refreshWalletBalance, keeps the new name.
                tokenManager.saveUserSession(updated)
                session.value = updated
                showProfileUpdated(this@HomeActivity)
            } else {
                showUpdateFailed(this@HomeActivity)
            }
        }
    }

    private fun openLogin() {
        startActivity(Intent(this, LoginActivity::class.java))
    }

    private fun logout() {
        tokenManager.clearSession()
        SocketManager.disconnect()
        // NEW_TASK with CLEAR_TASK empties the task, so back from login cannot return to home.
        startActivity(Intent(this, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }

    @Composable
    private fun HomeScreen() {
        val scope = rememberCoroutineScope()
        val drawerState = rememberDrawerState(DrawerValue.Closed)
        val isTamil = remember { mutableStateOf(false) }
        val selectedTab = remember { mutableIntStateOf(0) }
        val selectedFilter = remember { mutableStateOf("All") }
        val activeServiceView = remember { mutableStateOf<String?>(null) }
        val searchQuery = remember { mutableStateOf("") }
        val selectedLiveAstro = remember { mutableStateOf<Astrologer?>(null) }
        val showReferralDialog = remember { mutableStateOf(false) }
        val showLowBalanceDialog = remember { mutableStateOf(false) }
        val showProfileDialog = remember { mutableStateOf(false) }
        val selectedRasi = remember { mutableStateOf<ComposeRasiItem?>(null) }
        val code = _referralCode.value.orEmpty()
        // Keyed on the code, so the share link is rebuilt when the referral code changes.
        val shareLink = remember(code) { mutableStateOf(ApiClient.url("ref/$code")) }
        // Recomputed on every recomposition from the current list, filter and query.
        val filtered = filterAstrologers(_astrologers.value, selectedFilter.value, searchQuery.value)
        val onWalletClick = { if (isGuest) openLogin() else startActivity(Intent(this, WalletActivity::class.java)) }
        val onChatClick: (Astrologer) -> Unit = { astro ->
            if (isGuest) openLogin() else startActivity(Intent(this, ChatActivity::class.java)
                .putExtra(ChatActivity.EXTRA_PARTNER_ID, astro.userId).putExtra(ChatActivity.EXTRA_PARTNER_NAME, astro.name))
        }
        val onCallClick: (Astrologer, String) -> Unit = { astro, type ->
            if (isGuest) openLogin() else startActivity(Intent(this, CallActivity::class.java).putExtra(CallActivity.EXTRA_PARTNER_ID, astro.userId)
                .putExtra(CallActivity.EXTRA_PARTNER_NAME, astro.name).putExtra(CallActivity.EXTRA_CALL_TYPE, type))
        }
        // Closing the drawer is launched and runs alongside the action; referral switches the body
        // to tab 4 instead of opening a screen.
        val onDrawerItemClick: (String) -> Unit = { item ->
            scope.launch { drawerState.close() }
            when (item) {
                "profile" -> if (isGuest) openLogin() else showProfileDialog.value = true
                "academy" -> startActivity(Intent(this, AcademyActivity::class.java))
                "referral" -> selectedTab.intValue = 4
                "admin" -> startActivity(Intent(this, AdminActivity::class.java))
            }
        }

        ModalNavigationDrawer(
            drawerState = drawerState,
            drawerContent = {
                ModalDrawerSheet {
                    (listOf("profile", "academy", "referral") + if (session.value?.role == "admin") listOf("admin") else emptyList()).forEach { item ->
                        NavigationDrawerItem(
                            label = { Text(if (item == "academy" || item == "admin") item.replaceFirstChar(Char::uppercase) else Localization.get(item, isTamil.value)) },
                            selected = false,
                            onClick = { onDrawerItemClick(item) }
                        )
                    }
                    // Logout is always listed, for guests too.
                    NavigationDrawerItem(label = { Text(Localization.get("logout", isTamil.value)) }, selected = false, onClick = { logout() })
                }
            }
        ) {
            Scaffold(
                topBar = {
                    HomeTopBarContent(
                        _walletBalance.value, _superWalletBalance.value, onWalletClick, scope, drawerState, isGuest,
                        isTamil, code, showReferralDialog, session, shareLink, searchQuery
                    )
                },
                bottomBar = {
                    HomeBodyContent(isGuest, { onWalletClick() }, selectedTab, isTamil, activeServiceView, selectedFilter)
                }
            ) { padding ->
                if (showProfileDialog.value) {
                    // Remembered inside the branch, so the field restarts from the session name
                    // each time the form opens and the draft is lost on close.
                    val name = remember { mutableStateOf(session.value?.name.orEmpty()) }
                    Column(Modifier.padding(padding).padding(16.dp)) {
                        Text(Localization.get("profile", isTamil.value), style = MaterialTheme.typography.titleLarge)
                        OutlinedTextField(name.value, { name.value = it }, Modifier.fillMaxWidth(), label = { Text(Localization.get("name", isTamil.value)) })
                        Row {
                            TextButton(onClick = { showProfileDialog.value = false }) { Text(Localization.get("later", isTamil.value)) }
                            // The form closes before the update finishes; success or failure is
                            // reported by updateProfile afterwards.
                            Button(onClick = { showProfileDialog.value = false; updateProfile(name.value) }) { Text("Save") }
                        }
                    }
                } else HomeScreenPaddingContent(
                    onChatClick, onCallClick, selectedLiveAstro, isTamil,
                    remember { mutableStateOf(androidx.compose.ui.graphics.Color.Transparent) }, rememberLazyListState(),
                    _walletBalance.value, filtered, _isLoading.value, banners, rituals, services,
                    { onWalletClick() }, onWalletClick, { selectedRasi.value = it }, isGuest, onDrawerItemClick, { logout() },
                    code, _isNewUser.value, { applyReferral(it) }, selectedTab, remember { mutableStateOf(true) },
                    selectedFilter, showReferralDialog, activeServiceView, showLowBalanceDialog, searchQuery, shareLink
                )(padding)
            }
        }

        // Shown while the body sets the flag; both buttons clear it, and recharge then goes to the
        // wallet or to login.
        if (showLowBalanceDialog.value) {
            LowBalanceDialog(isTamil.value, onRecharge = { showLowBalanceDialog.value = false; onWalletClick() }) {
                showLowBalanceDialog.value = false
            }
        }
        if (showReferralDialog.value) {
            // The dialog text follows isTamil, but the shared text always uses the non-Tamil
            // description.
            AlertDialog(
                onDismissRequest = { showReferralDialog.value = false },
                title = { Text(Localization.get("refer_win", isTamil.value)) },
                text = { Text("${Localization.get("referral_code", isTamil.value)}: $code\n${shareLink.value}") },
                confirmButton = {
                    TextButton(onClick = {
                        showReferralDialog.value = false
                        startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, "${Localization.get("refer_desc", false)}: ${shareLink.value}"), null))
                    }) { Text(Localization.get("whatsapp_share", isTamil.value)) }
                }
            )
        }
        // A rasi tapped in the body opens this dialog; both dismiss and OK clear it.
        selectedRasi.value?.let { rasi ->
            AlertDialog(
                onDismissRequest = { selectedRasi.value = null },
                title = { Text("${rasi.symbol} ${Localization.get(rasi.key, isTamil.value)}") },
                text = {
                    Text("${Localization.get("element", isTamil.value)}: ${rasi.element}\n${Localization.get("lord", isTamil.value)}: ${rasi.lord}")
                },
                confirmButton = { TextButton(onClick = { selectedRasi.value = null }) { Text(Localization.get("ok", isTamil.value)) } }
            )
        }
    }

    companion object {
        /**
         * Boolean intent extra that makes onCreate ignore any stored session.
         */
        const val EXTRA_GUEST = "isGuest"

        /** "Chat", "Call" and "Video" keep astrologers online on that service; the query matches name or skills. */
        fun filterAstrologers(list: List<Astrologer>, filter: String, query: String): List<Astrologer> = list.filter {
            // Any other filter, such as All, keeps everyone. The query is case-insensitive and a
            // blank one matches all. For example, filter Call with query vedic keeps only
            // audio-online astrologers whose name or skills contain vedic.
            when (filter) {
                "Chat" -> it.isChatOnline
                "Call" -> it.isAudioOnline
                "Video" -> it.isVideoOnline
                else -> true
            } && (query.isBlank() || it.name.contains(query, true) || it.skills.contains(query, true))
        }
    }
}
