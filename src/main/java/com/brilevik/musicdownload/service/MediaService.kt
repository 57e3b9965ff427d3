/*
 * Runs a playlist playback service that borrows the playlist manager from the application object
 * and plugs one music player into it for the service's lifetime. The manager is looked up lazily
 * on first use. onCreate adds a MusicMediaPlayer, and onDestroy releases and clears every
 * registered player. The playlist handler gets an image provider whose callback refreshes the
 * media controls.
 */
package com.brilevik.musicdownload.service

import com.devbrackets.android.playlistcore.components.playlisthandler.DefaultPlaylistHandler
import com.devbrackets.android.playlistcore.components.playlisthandler.PlaylistHandler
import com.devbrackets.android.playlistcore.service.BasePlaylistService
import com.brilevik.musicdownload.base.MDApplication
import com.brilevik.musicdownload.bean.model.MediaItem
import com.brilevik.musicdownload.player.MusicMediaPlayer
import com.brilevik.musicdownload.playlist.MediaPlaylistManager

class MediaService : BasePlaylistService<MediaItem, MediaPlaylistManager>() {

    /**
     * Lazy so the cast and lookup wait until first read, because at construction time the service
     * has no context attached yet.
     */
    private val playlistManagerDelegate = lazy { (applicationContext as MDApplication).getPlaylistManager() }

    override val playlistManager: MediaPlaylistManager
        get() = playlistManagerDelegate.value

    override fun onCreate() {
        super.onCreate()
        playlistManager.mediaPlayers.add(MusicMediaPlayer(applicationContext))
    }

    override fun onDestroy() {
        super.onDestroy()

        // Each player is released before the list is cleared, so none keeps holding resources
        // after the list drops it.
        playlistManager.mediaPlayers.forEach { it.release() }
        playlistManager.mediaPlayers.clear()
    }

    override fun newPlaylistHandler(): PlaylistHandler<MediaItem> {
        // Refreshes the media controls once an image has been loaded
        val imageProvider = MediaImageProvider(this) {
            playlistHandler.updateMediaControls()
        }
        return DefaultPlaylistHandler.Builder(applicationContext, this::class.java,
            playlistManager, imageProvider).build()
    }
}
