// Stand-in for PlaylistCore's BasePlaylistService: while it runs, its playlist handler plays for the manager.
package com.devbrackets.android.playlistcore.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.devbrackets.android.playlistcore.api.PlaylistItem
import com.devbrackets.android.playlistcore.components.playlisthandler.PlaylistHandler
import com.devbrackets.android.playlistcore.manager.ListPlaylistManager

abstract class BasePlaylistService<I : PlaylistItem, M : ListPlaylistManager<I>> : Service() {
    companion object {
        const val EXTRA_SEEK_POSITION = "playlistcore.seek_position"
        const val EXTRA_START_PAUSED = "playlistcore.start_paused"
    }

    abstract val playlistManager: M

    protected val playlistHandler: PlaylistHandler<I> by lazy { newPlaylistHandler() }

    abstract fun newPlaylistHandler(): PlaylistHandler<I>

    override fun onCreate() {
        super.onCreate()
        playlistHandler.setup(this)
        playlistManager.playlistHandler = playlistHandler
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            playlistHandler.play(intent.getLongExtra(EXTRA_SEEK_POSITION, 0),
                intent.getBooleanExtra(EXTRA_START_PAUSED, false))
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        playlistHandler.tearDown()
        playlistManager.playlistHandler = null
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
