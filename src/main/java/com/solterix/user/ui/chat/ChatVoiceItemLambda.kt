/*
 * Holds seventeen values and passes them, in the same order, to chatVoiceItem along with the
 * composer and change mask it is called with. This turns the voice-message call into a (Composer,
 * Int) -> Unit value. The view model and audio player are passed on as references.
 */
package com.solterix.user.ui.chat

import androidx.compose.runtime.Composer
import org.json.JSONObject

/** Calls chatVoiceItem with the captured arguments and the given composer. */
internal class ChatVoiceItemLambda(
    private val model: ChatViewModel,
    private val audioPlayer: ChatAudioPlayer,
    private val url: String,
    private val title: String?,
    private val onPlay: () -> Unit,
    private val onPause: () -> Unit,
    private val onSeek: () -> Unit,
    private val onStop: () -> Unit,
    private val onDone: () -> Unit,
    private val isPlaying: Boolean,
    private val subtitle: String,
    private val duration: String,
    private val progress: String,
    private val json: JSONObject,
    private val index: Int,
    private val total: Int,
    private val position: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * changed is forwarded untouched, and the nullable title reaches chatVoiceItem as is.
     */
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // Arguments are matched by position. Five () -> Unit callbacks, three Strings and three
        // Ints sit side by side, so a swapped pair would still compile but would mix up playback
        // controls or labels.
        chatVoiceItem(
            model,
            audioPlayer,
            url,
            title,
            onPlay,
            onPause,
            onSeek,
            onStop,
            onDone,
            isPlaying,
            subtitle,
            duration,
            progress,
            json,
            index,
            total,
            position,
            composer,
            changed,
        )
    }
}
