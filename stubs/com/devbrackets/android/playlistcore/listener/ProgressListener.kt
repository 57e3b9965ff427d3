// Stand-in for PlaylistCore's ProgressListener.
package com.devbrackets.android.playlistcore.listener

import com.devbrackets.android.playlistcore.data.MediaProgress

interface ProgressListener {
    fun onProgressUpdated(mediaProgress: MediaProgress): Boolean
}
