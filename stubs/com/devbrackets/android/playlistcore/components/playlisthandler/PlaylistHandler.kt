// Stand-in for PlaylistCore's PlaylistHandler: plays the manager's items inside the service.
package com.devbrackets.android.playlistcore.components.playlisthandler

import android.app.Service
import com.devbrackets.android.playlistcore.api.PlaylistItem

interface PlaylistHandler<I : PlaylistItem> {
    fun setup(service: Service)

    fun tearDown()

    /** Plays the manager's current item from seekPosition (ms). */
    fun play(seekPosition: Long, startPaused: Boolean)

    fun togglePlayback()

    fun next()

    fun previous()

    fun startSeek()

    fun seek(position: Long)

    /** Rebuilds the playback notification. */
    fun updateMediaControls()
}
