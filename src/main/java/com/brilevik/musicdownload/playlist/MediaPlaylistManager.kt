/*
 * Playlist manager for MediaItem lists, built from the Application and bound to MediaService,
 * which the library uses for playback.
 */
package com.brilevik.musicdownload.playlist

import android.app.Application
import com.devbrackets.android.playlistcore.manager.ListPlaylistManager
import com.brilevik.musicdownload.bean.model.MediaItem
import com.brilevik.musicdownload.service.MediaService

class MediaPlaylistManager(application: Application) :
    ListPlaylistManager<MediaItem>(application, MediaService::class.java)
