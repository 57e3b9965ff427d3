// Stand-in for PlaylistCore's ListPlaylistManager: holds the list and the listeners, starts the service
// and hands the invoke* calls to the running service's playlist handler.
package com.devbrackets.android.playlistcore.manager

import android.app.Application
import android.app.Service
import android.content.Intent
import com.devbrackets.android.playlistcore.api.MediaPlayerApi
import com.devbrackets.android.playlistcore.api.PlaylistItem
import com.devbrackets.android.playlistcore.components.playlisthandler.PlaylistHandler
import com.devbrackets.android.playlistcore.data.MediaProgress
import com.devbrackets.android.playlistcore.data.PlaybackState
import com.devbrackets.android.playlistcore.data.PlaylistItemChange
import com.devbrackets.android.playlistcore.listener.PlaylistListener
import com.devbrackets.android.playlistcore.listener.ProgressListener
import com.devbrackets.android.playlistcore.service.BasePlaylistService

open class ListPlaylistManager<I : PlaylistItem>(
    private val application: Application,
    private val serviceClass: Class<out Service>
) : PlaylistListener<I>, ProgressListener {

    private val playlistListeners = mutableListOf<PlaylistListener<I>>()
    private val progressListeners = mutableListOf<ProgressListener>()
    private var items: List<I> = emptyList()

    val mediaPlayers = mutableListOf<MediaPlayerApi<I>>()

    /** Set by the service while it runs. */
    var playlistHandler: PlaylistHandler<I>? = null

    var currentPosition = 0
    val itemCount: Int
        get() = items.size
    val currentItem: I?
        get() = items.getOrNull(currentPosition)

    var currentItemChange: PlaylistItemChange<I>? = null
        private set
    var currentPlaybackState = PlaybackState.STOPPED
        private set
    var currentProgress: MediaProgress? = null
        private set

    fun setParameters(items: List<I>, startIndex: Int) {
        this.items = items
        currentPosition = startIndex
    }

    /** Plays the current item, starting the service first if it is not running. */
    fun play(seekPosition: Long, startPaused: Boolean) {
        val handler = playlistHandler
        if (handler != null) {
            handler.play(seekPosition, startPaused)
        } else {
            application.startService(Intent(application, serviceClass)
                .putExtra(BasePlaylistService.EXTRA_SEEK_POSITION, seekPosition)
                .putExtra(BasePlaylistService.EXTRA_START_PAUSED, startPaused))
        }
    }

    /** With the service stopped this plays the current item again. */
    fun invokePausePlay() {
        playlistHandler?.togglePlayback() ?: play(0, false)
    }

    fun invokeNext() {
        playlistHandler?.next()
    }

    fun invokePrevious() {
        playlistHandler?.previous()
    }

    fun invokeSeekStarted() {
        playlistHandler?.startSeek()
    }

    // Int: the player screen passes its seek bar position.
    fun invokeSeekEnded(seekPosition: Int) {
        playlistHandler?.seek(seekPosition.toLong())
    }

    fun registerPlaylistListener(listener: PlaylistListener<I>) {
        playlistListeners.add(listener)
    }

    fun unRegisterPlaylistListener(listener: PlaylistListener<I>) {
        playlistListeners.remove(listener)
    }

    fun registerProgressListener(listener: ProgressListener) {
        progressListeners.add(listener)
    }

    fun unRegisterProgressListener(listener: ProgressListener) {
        progressListeners.remove(listener)
    }

    // The handler reports here; the manager keeps the last values and passes them on.
    override fun onPlaylistItemChanged(currentItem: I?, hasNext: Boolean, hasPrevious: Boolean): Boolean {
        currentItemChange = PlaylistItemChange(currentItem, hasNext, hasPrevious)
        currentProgress = null
        playlistListeners.toList().forEach { it.onPlaylistItemChanged(currentItem, hasNext, hasPrevious) }
        return true
    }

    override fun onPlaybackStateChanged(playbackState: PlaybackState): Boolean {
        currentPlaybackState = playbackState
        playlistListeners.toList().forEach { it.onPlaybackStateChanged(playbackState) }
        return true
    }

    override fun onProgressUpdated(mediaProgress: MediaProgress): Boolean {
        currentProgress = mediaProgress
        progressListeners.toList().forEach { it.onProgressUpdated(mediaProgress) }
        return true
    }
}
