/*
 * Wraps one MediaPlayer for chat voice notes. play either resumes the held player for the same
 * URL, or releases it and prepares a new one asynchronously. stop runs on completion and on a
 * setup error; it releases the player and clears the URL.
 */
package com.solterix.user.ui.chat

import android.media.MediaPlayer
import android.util.Log

/** Plays one voice note at a time from its URL; playing the paused note again resumes it. */
class ChatAudioPlayer {
    private var player: MediaPlayer? = null
    private var url: String? = null

    /** In milliseconds. */
    val position get() = player?.currentPosition ?: 0

    fun play(url: String, onDone: () -> Unit) {
        player?.takeIf { url == this.url }?.let { return it.start() }
        stop()
        this.url = url
        try {
            player = MediaPlayer().apply {
                setDataSource(url)
                setOnPreparedListener { it.start() }
                // Completion releases the player before onDone runs, so playing the same URL again
                // prepares it from the start.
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

    fun seekTo(ms: Int) {
        player?.seekTo(ms)
    }

    fun stop() {
        player?.release()
        player = null
        url = null
    }
}
