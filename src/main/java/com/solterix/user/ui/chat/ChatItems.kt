/*
 * Builds chat list rows: a shared bubble aligns and colors each entry by sender and routes tap and
 * long press, and two builders wrap either a text or image message or a voice note inside it. Each
 * builder assembles a composable body and runs it with the composer and change bits it receives.
 * The message row reports a read once per id and builds its menu from type, status and ownership.
 * The voice row starts the audio player itself on play and leaves pause, seek and stop to its
 * callbacks.
 */
package com.solterix.user.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import org.json.JSONObject

/**
 * Own entries sit at the end on green and others at the start on white, capped at 280 dp wide; the
 * label under the content comes from the caller.
 */
@Composable
private fun Bubble(isMine: Boolean, label: String, onTap: () -> Unit, onLongPress: () -> Unit, content: @Composable () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 3.dp), horizontalArrangement = if (isMine) Arrangement.End else Arrangement.Start) {
        Column(
            Modifier.widthIn(max = 280.dp)
                .background(if (isMine) Color(0xFFDCF8C6) else Color.White, RoundedCornerShape(12.dp))
                .pointerInput(Unit) { detectTapGestures(onTap = { onTap() }, onLongPress = { onLongPress() }) }
                .padding(8.dp)
        ) {
            content()
            Text(label, color = Color.Gray, style = MaterialTheme.typography.labelSmall)
        }
    }
}

/** A text or image message, read when shown; long press opens its actions, an image opens full screen. */
internal fun chatMessageItem(
    text: String, message: ChatMessage, onOpen: (Any?) -> Unit, onTap: () -> Unit, onLongPress: () -> Unit,
    onCopy: () -> Unit, onDelete: () -> Unit, onRetry: () -> Unit, json: JSONObject, isMine: Boolean, label: String,
    onRead: () -> Unit, onSave: () -> Unit, index: Int, total: Int, position: Int, composer: Composer?, changed: Int
) {
    // LaunchedEffect keyed on message.id runs onRead once when the row enters composition, not on
    // each recomposition.
    val body: @Composable () -> Unit = {
        val menu = remember { mutableStateOf(false) }
        LaunchedEffect(message.id) { onRead() }
        Bubble(isMine, label, onTap, { menu.value = true }) {
            DropdownMenu(menu.value, { menu.value = false }) {
                // Failed takeIf checks become null and are dropped. A received text with empty
                // status gets Reply and Copy, while an own image marked Not sent gets Reply,
                // Delete, Save and Retry.
                listOfNotNull(
                    "Reply" to onLongPress, ("Copy" to onCopy).takeIf { message.type == "text" }, ("Delete" to onDelete).takeIf { isMine },
                    ("Save" to onSave).takeIf { message.type == "image" }, ("Retry" to onRetry).takeIf { message.status == "Not sent" }
                ).forEach { (name, action) -> DropdownMenuItem({ Text(name) }, { menu.value = false; action() }) }
            }
            // The reply preview is built and invoked at once, so the quoted message sits above the
            // body.
            message.replyTo?.let { ChatBubbleReplyPreview(it)() }
            if (message.type == "image") {
                Icon(Icons.Default.Image, "Image message", Modifier.padding(4.dp).clickable { onOpen(message.url) }, tint = Color(0xFF5E35B1))
            } else {
                Text(text, color = Color.Black)
            }
        }
    }
    // body is called as a plain function with the composer and changed bits passed in, so the row
    // emits into the caller's composition.
    @Suppress("UNCHECKED_CAST")
    (body as (Composer?, Int) -> Unit)(composer, changed)
}

/** A voice note with play/pause (forward and stop while playing), its duration and progress. */
internal fun chatVoiceItem(
    model: ChatViewModel, audioPlayer: ChatAudioPlayer, url: String, title: String?, onPlay: () -> Unit, onPause: () -> Unit,
    onSeek: () -> Unit, onStop: () -> Unit, onDone: () -> Unit, isPlaying: Boolean, subtitle: String, duration: String,
    progress: String, json: JSONObject, index: Int, total: Int, position: Int, composer: Composer?, changed: Int
) {
    val body: @Composable () -> Unit = {
        Bubble(json.optString("from") == model.myUserId, subtitle, {}, {}) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // onPlay runs before playback starts; onDone goes to the player, which calls it
                // when the note ends or fails to start.
                IconButton(onClick = if (isPlaying) onPause else { { onPlay(); audioPlayer.play(url, onDone) } }) {
                    Icon(if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow, if (isPlaying) "Pause" else "Play", tint = Color.Black)
                }
                Column {
                    Text(title ?: "Voice message", color = Color.Black)
                    // While playing, the line reads progress over duration, such as 0:12 / 1:05;
                    // otherwise it shows just the duration.
                    Text(if (isPlaying) "$progress / $duration" else duration, color = Color.DarkGray, style = MaterialTheme.typography.labelSmall)
                }
                if (isPlaying) {
                    IconButton(onClick = onSeek) { Icon(Icons.Default.Forward10, "Forward 10 seconds", tint = Color.Black) }
                    IconButton(onClick = onStop) { Icon(Icons.Default.Stop, "Stop", tint = Color.Black) }
                }
            }
        }
    }
    @Suppress("UNCHECKED_CAST")
    (body as (Composer?, Int) -> Unit)(composer, changed)
}
