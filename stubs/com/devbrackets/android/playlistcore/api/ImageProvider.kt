// Stand-in for PlaylistCore's image provider: images for the playback notification.
package com.devbrackets.android.playlistcore.api

import android.graphics.Bitmap

interface ImageProvider<in I : PlaylistItem> {
    val notificationIconRes: Int
    val artwork: Bitmap?

    fun updateImages(playlistItem: I)
}
