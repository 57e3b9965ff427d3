package com.brilevik.musicdownload.service

import android.app.Service
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.devbrackets.android.playlistcore.api.ImageProvider
import com.brilevik.musicdownload.R
import com.brilevik.musicdownload.bean.model.MediaItem

/**
 * Images for the playback notification: the icon, and the item's artwork loaded with Glide.
 * onImagesUpdated runs when the artwork arrives.
 */
class MediaImageProvider(private val service: Service, private val onImagesUpdated: () -> Unit) :
    ImageProvider<MediaItem> {

    override val notificationIconRes: Int
        get() = R.drawable.ic_notification

    override var artwork: Bitmap? = null
        private set

    // Loading into the same target cancels the previous item's load and clears its artwork.
    private val artworkTarget = object : CustomTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            artwork = resource
            onImagesUpdated()
        }

        override fun onLoadCleared(placeholder: Drawable?) {
            artwork = null
        }
    }

    override fun updateImages(playlistItem: MediaItem) {
        Glide.with(service).asBitmap().load(playlistItem.artworkUrl).into(artworkTarget)
    }
}
