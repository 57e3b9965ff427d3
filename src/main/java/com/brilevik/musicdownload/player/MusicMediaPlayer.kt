/*
 * Adapts a single android.media.MediaPlayer to the playlist library's player interface. playItem
 * resets the player, sets the item's URL and prepares it asynchronously, and the player's
 * callbacks pass the prepared, completion, error and seek events on to the registered listener.
 * The prepared flag guards position and duration, which read 0 until preparation finishes and
 * again after stop or an error. Playback does not start by itself; play starts it.
 */
package com.brilevik.musicdownload.player

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import com.devbrackets.android.playlistcore.api.MediaPlayerApi
import com.devbrackets.android.playlistcore.listener.MediaStatusListener
import com.brilevik.musicdownload.bean.model.MediaItem

/**
 * Plays audio items through android.media.MediaPlayer and reports its events to the playlist handler.
 */
class MusicMediaPlayer(private val context: Context) : MediaPlayerApi<MediaItem> {
    private var listener: MediaStatusListener? = null
    // MediaPlayer's position and duration are only valid once prepared.
    private var prepared = false

    /**
     * Updated by the buffering callback, and reset to 0 by stop.
     */
    override var bufferedPercent = 0
        private set

    private val mediaPlayer = MediaPlayer().apply {
        setOnPreparedListener {
            prepared = true
            listener?.onPrepared()
        }
        setOnCompletionListener { listener?.onCompletion() }
        // With no listener, false is returned, and MediaPlayer then also calls its completion
        // callback.
        setOnErrorListener { _, _, _ ->
            prepared = false
            listener?.onError() ?: false
        }
        setOnSeekCompleteListener { listener?.onSeekComplete() }
        setOnBufferingUpdateListener { _, percent -> bufferedPercent = percent }
    }

    override val isPlaying: Boolean
        get() = mediaPlayer.isPlaying

    override val currentPosition: Long
        get() = if (prepared) mediaPlayer.currentPosition.toLong() else 0

    override val duration: Long
        get() = if (prepared) mediaPlayer.duration.toLong() else 0

    override fun setMediaStatusListener(listener: MediaStatusListener) {
        this.listener = listener
    }

    // 1 = audio media type
    override fun handlesItem(item: MediaItem): Boolean {
        // Only items of media type 1 are accepted; the playlist library routes other items
        // elsewhere.
        return item.mediaType == 1
    }

    override fun playItem(item: MediaItem) {
        // setDataSource is valid only in the idle state, which the reset inside stop restores,
        // even when a previous item is still playing or preparing.
        stop()
        mediaPlayer.setDataSource(context, Uri.parse(item.mediaUrl))
        // Returns at once; the prepared listener sets the flag and notifies the listener later.
        mediaPlayer.prepareAsync()
    }

    override fun play() {
        mediaPlayer.start()
    }

    override fun pause() {
        mediaPlayer.pause()
    }

    // reset() is allowed in every state, also while preparing.
    override fun stop() {
        prepared = false
        bufferedPercent = 0
        mediaPlayer.reset()
    }

    override fun seekTo(milliseconds: Long) {
        // MediaPlayer takes an Int millisecond offset.
        mediaPlayer.seekTo(milliseconds.toInt())
    }

    override fun release() {
        // After release the underlying MediaPlayer cannot be used again, so this object must not
        // play anything afterwards.
        mediaPlayer.release()
    }
}
