/*
 * Shows the signed-in user's wallet, with the balance, an add-money form, a first-recharge coupon
 * banner for new users and the transaction history. onCreate loads the saved session, refresh
 * fetches the profile and history from the API, and addMoney takes a payment and then records it
 * on the server. These methods write into the Compose state fields, and WalletScreen reads those
 * fields, so each write recomposes the screen. The user state must be set before refresh or
 * addMoney runs, because both read its id with a non-null assertion.
 */
package com.solterix.user.ui.wallet

import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import com.solterix.user.data.api.ApiClient
import com.solterix.user.data.local.TokenManager
import com.solterix.user.data.model.AuthResponse
import com.solterix.user.ui.theme.AstroDimens
import com.solterix.user.ui.theme.CosmicAppTheme
import kotlinx.coroutines.launch
import payment.PaymentGateway

class WalletActivity : ComponentActivity() {
    private lateinit var tokenManager: TokenManager
    private val user = mutableStateOf<AuthResponse?>(null)
    private val history = mutableStateOf<List<JsonObject>>(emptyList())
    private val amountInput = mutableStateOf("")
    private val couponInput = mutableStateOf("")
    private val couponMessage = mutableStateOf<String?>(null)
    private val appliedCoupon = mutableStateOf<String?>(null)
    private val couponBonus = mutableStateOf(0.0)
    /**
     * One green is shared by the banner, the add-money form, the status icons and the credited
     * amounts.
     */
    private val successGreen = Color(0xFF2E7D32)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tokenManager = TokenManager(this)
        // Without a saved session the activity finishes and returns before any content is set, so
        // no other method runs with a null user.
        user.value = tokenManager.getUserSession() ?: return finish()
        refresh()
        setContent { CosmicAppTheme { WalletScreen() } }
    }

    /** Reloads the profile (balance, new-user flag) and the transaction history. */
    private fun refresh() = lifecycleScope.launch {
        // The id is read before the coroutine's network calls, from the session set in onCreate.
        val id = user.value!!.id
        // Any failure is swallowed, so the screen keeps what it last showed; if the profile call
        // throws, the history is not reloaded either.
        runCatching {
            // A null body leaves the stored session and the shown user as they were; a profile
            // that does arrive is saved as the session too.
            ApiClient.api.getUserProfile(id).body()?.let { tokenManager.saveUserSession(it); user.value = it }
            // A missing body clears the list instead of keeping the old one.
            history.value = ApiClient.api.getWalletTransactions(id).body().orEmpty()
        }
    }

    /**
     * Passed to WalletAddMoneyItem as its callback, which supplies the amount and an optional
     * coupon.
     */
    private fun addMoney(amount: Int, coupon: String?) {
        val id = user.value!!.id
        // A null payment id ends here with a toast, so the server is never asked to credit an
        // unpaid amount.
        val paymentId = PaymentGateway.pay(id, amount)
            ?: return Toast.makeText(this, "Payment not completed. Your wallet was not charged.", Toast.LENGTH_LONG).show()
        // The request runs in lifecycleScope, so it is cancelled if the activity is destroyed
        // first.
        lifecycleScope.launch {
            val response = runCatching {
                ApiClient.api.addMoney(JsonObject().apply {
                    addProperty("userId", id); addProperty("amount", amount)
                    addProperty("coupon", coupon); addProperty("paymentId", paymentId)
                })
            }.getOrNull()
            // A thrown call gives a null response and counts as a failure, the same as a non-2xx
            // answer.
            if (response?.isSuccessful == true) {
                Toast.makeText(this@WalletActivity, "₹$amount added", Toast.LENGTH_SHORT).show()
                // The coupon fields are cleared only on success, so a failed attempt keeps the
                // user's input for a retry.
                appliedCoupon.value = null; couponInput.value = ""; couponBonus.value = 0.0; couponMessage.value = null
                refresh()
            } else {
                Toast.makeText(this@WalletActivity, "Add money failed", Toast.LENGTH_SHORT).show()
            }
        }
    }

    @androidx.compose.runtime.Composable
    private fun WalletScreen() {
        val colors = CosmicAppTheme.colors
        // This is false both when there is no user and when the flag is missing.
        val isNewUser = user.value?.isNewUser == true
        LazyColumn(Modifier.fillMaxSize().background(CosmicAppTheme.backgroundBrush)) {
            item {
                Row(Modifier.fillMaxWidth().background(CosmicAppTheme.headerBrush), verticalAlignment = Alignment.CenterVertically) {
                    WalletCloseButton(this@WalletActivity)
                    Text("Wallet", color = colors.textCream, style = MaterialTheme.typography.titleLarge)
                }
            }
            item {
                Column(Modifier.padding(AstroDimens.Medium)) {
                    Text("Wallet Balance", color = colors.textSecondary)
                    // Two decimals are always shown, for example 150.5 gives ₹150.50, and a
                    // missing balance shows ₹0.00.
                    Text("₹${"%.2f".format(user.value?.walletBalance ?: 0.0)}", style = MaterialTheme.typography.headlineMedium,
                        fontWeight = FontWeight.Bold, color = colors.textPrimary)
                    if (isNewUser) {
                        WalletBannerItem(successGreen, "WELCOME50", "50% bonus on your first recharge",
                            appliedCoupon, couponInput, couponBonus, couponMessage, amountInput)
                    }
                }
            }
            item {
                Column(Modifier.padding(horizontal = AstroDimens.Medium)) {
                    WalletAddMoneyItem(successGreen, ::addMoney, isNewUser, amountInput, couponInput, couponMessage, appliedCoupon, couponBonus)
                    // The bonus percent is 50 only while WELCOME50 is the applied coupon, and 0
                    // otherwise.
                    val percent = if (appliedCoupon.value == "WELCOME50") 50.0 else 0.0
                    // Input that is not a whole number counts as 0, for example "12.5" or an empty
                    // field.
                    SuperWalletSummaryContent(mutableIntStateOf(amountInput.value.toIntOrNull() ?: 0), percent).Content()
                }
            }
            item {
                Row(Modifier.padding(horizontal = AstroDimens.Medium), verticalAlignment = Alignment.CenterVertically) {
                    Text("Transactions", Modifier.weight(1f), fontWeight = FontWeight.Bold, color = colors.textPrimary)
                    WalletRefreshButton { refresh() }
                }
            }
            items(history.value) { t ->
                val status = t["status"].asString
                Row(Modifier.padding(horizontal = AstroDimens.Medium), verticalAlignment = Alignment.CenterVertically) {
                    WalletStatusIcon(status, successGreen)
                    Column(Modifier.weight(1f)) {
                        Text(t["description"].asString, color = colors.textPrimary)
                        Text("${t["date"].asString} · $status", color = colors.textSecondary, style = MaterialTheme.typography.labelSmall)
                    }
                    // Only "success" entries are green with a plus sign; every other status is
                    // shown in red.
                    val paid = status == "success"
                    // The amount is truncated, not rounded, for example 75.9 shows as +₹75.
                    Text((if (paid) "+₹" else "₹") + t["amount"].asDouble.toInt(), color = if (paid) successGreen else Color.Red, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
