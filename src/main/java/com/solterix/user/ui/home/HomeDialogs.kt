/*
 * Holds the consultation gate and the small Home overlays. These are a balance check that either
 * runs an action or raises the low-balance flag, the dialog that flag shows, the fixed list of
 * zodiac signs for the Home grid, and the action sheet for a live astrologer. The check and the
 * dialog are linked only through the MutableState the caller passes in. checkBalanceAndProceed
 * sets it to true, and the caller shows LowBalanceDialog while it is true and clears it from
 * onDismiss or onRecharge.
 */
package com.solterix.user.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.solterix.user.data.model.Astrologer
import com.solterix.user.utils.Localization

/** The least wallet balance (₹) with which a chat or call may start. */
const val MIN_CONSULT_BALANCE = 50.0

/**
 * Runs proceed when the user may start a consultation; below the minimum it shows the low-balance
 * dialog instead. Guests go on, so that the caller can send them to sign-in.
 */
fun checkBalanceAndProceed(isGuest: Boolean, walletBalance: Double, showLowBalanceDialog: MutableState<Boolean>, proceed: () -> Unit) {
    // A balance exactly at the minimum passes: 50.0 runs proceed, while 49.99 sets the flag and
    // proceed does not run. Guests skip the check whatever their balance.
    if (!isGuest && walletBalance < MIN_CONSULT_BALANCE) showLowBalanceDialog.value = true else proceed()
}

@Composable
internal fun LowBalanceDialog(isTamil: Boolean, onRecharge: () -> Unit, onDismiss: () -> Unit) {
    // Neither button clears the flag itself. The caller has to hide the dialog from its callbacks,
    // or the dialog stays up.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(Localization.get("low_balance", isTamil)) },
        text = { Text(Localization.get("low_balance_msg", isTamil)) },
        confirmButton = { Button(onClick = onRecharge) { Text(Localization.get("recharge_now", isTamil)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(Localization.get("later", isTamil)) } }
    )
}

/** One zodiac sign of the Home grid; key is its Localization key. */
data class ComposeRasiItem(val key: String, val symbol: String, val element: String, val lord: String)

/**
 * Twelve signs in zodiac order, which Home chunks by four into three rows. Each key is looked up
 * in Localization for the shown name.
 */
internal val rasiItems = listOf(
    ComposeRasiItem("aries", "♈", "Fire", "Mars"), ComposeRasiItem("taurus", "♉", "Earth", "Venus"),
    ComposeRasiItem("gemini", "♊", "Air", "Mercury"), ComposeRasiItem("cancer", "♋", "Water", "Moon"),
    ComposeRasiItem("leo", "♌", "Fire", "Sun"), ComposeRasiItem("virgo", "♍", "Earth", "Mercury"),
    ComposeRasiItem("libra", "♎", "Air", "Venus"), ComposeRasiItem("scorpio", "♏", "Water", "Mars"),
    ComposeRasiItem("sagittarius", "♐", "Fire", "Jupiter"), ComposeRasiItem("capricorn", "♑", "Earth", "Saturn"),
    ComposeRasiItem("aquarius", "♒", "Air", "Saturn"), ComposeRasiItem("pisces", "♓", "Water", "Jupiter")
)

/** The sheet for an astrologer picked from the live row: chat, audio call or video call. */
@Composable
internal fun LiveAstroActionSheet(
    astro: Astrologer,
    isTamil: Boolean,
    onChatClick: (Astrologer) -> Unit,
    onCallClick: (Astrologer, String) -> Unit,
    onDismissRequest: () -> Unit
) {
    ModalBottomSheet(onDismissRequest = onDismissRequest) {
        Column(Modifier.padding(16.dp)) {
            Text(astro.name, style = MaterialTheme.typography.titleLarge)
            // The price is cut to whole rupees per minute, e.g. 25.75 shows as ₹25.
            Text("${Localization.get("exp", isTamil)} ${astro.experience} ${Localization.get("years", isTamil)} · ₹${astro.price.toInt()}/${Localization.get("min", isTamil)}")
            Row(Modifier.fillMaxWidth().padding(vertical = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each button closes the sheet before passing the astrologer on, and is enabled
                // only while that service's online flag is true. The call buttons add "audio" or
                // "video" so the caller can tell them apart.
                Button(onClick = { onDismissRequest(); onChatClick(astro) }, Modifier.weight(1f), enabled = astro.isChatOnline) {
                    Text(Localization.get("chat_now", isTamil))
                }
                Button(onClick = { onDismissRequest(); onCallClick(astro, "audio") }, Modifier.weight(1f), enabled = astro.isAudioOnline) {
                    Text(Localization.get("talk_now", isTamil))
                }
                Button(onClick = { onDismissRequest(); onCallClick(astro, "video") }, Modifier.weight(1f), enabled = astro.isVideoOnline) {
                    Text(Localization.get("video", isTamil))
                }
            }
        }
    }
}
