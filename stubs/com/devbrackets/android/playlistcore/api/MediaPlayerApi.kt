// Stand-in for PlaylistCore's media player API: what DefaultPlaylistHandler drives.
package com.devbrackets.android.playlistcore.api

import com.devbrackets.android.playlistcore.listener.MediaStatusListener

interface MediaPlayerApi<I : PlaylistItem> {
    val isPlaying: Boolean
    val currentPosition: Long
    val duration: Long
    val bufferedPercent: Int

    fun setMediaStatusListener(listener: MediaStatusListener)

    fun handlesItem(item: I): Boolean

    /** Loads the item; reports onPrepared when it can start. */
    fun playItem(item: I)

    fun play()

    fun pause()

    /** Stops and drops the current item. */
    fun stop()

    fun seekTo(milliseconds: Long)

    fun release()
}
