package com.solterix.user.ui.chat

import android.media.MediaPlayer
import android.util.Log

/** Plays one voice note at a time from its URL. */
class ChatAudioPlayer {
    private var player: MediaPlayer? = null

    fun play(url: String, onDone: () -> Unit) {
        stop()
        try {
            player = MediaPlayer().apply {
                setDataSource(url)
                setOnPreparedListener { it.start() }
                setOnCompletionListener { stop(); onDone() }
                prepareAsync()
            }
        } catch (e: Exception) {
            Log.e("ChatAudioPlayer", "Cannot play $url", e)
            stop()
            onDone()
        }
    }

    fun pause() {
        player?.takeIf { it.isPlaying }?.pause()
    }

    fun stop() {
        player?.release()
        player = null
    }
}
