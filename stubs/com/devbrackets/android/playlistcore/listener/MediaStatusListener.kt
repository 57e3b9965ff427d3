// Stand-in for PlaylistCore's media status callbacks: a MediaPlayerApi reports to its playlist handler.
package com.devbrackets.android.playlistcore.listener

interface MediaStatusListener {
    fun onPrepared()

    fun onCompletion()

    fun onError(): Boolean

    fun onSeekComplete()
}
