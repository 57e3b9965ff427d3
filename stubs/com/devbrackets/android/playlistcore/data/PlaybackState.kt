// Stand-in for PlaylistCore's PlaybackState.
package com.devbrackets.android.playlistcore.data

enum class PlaybackState {
    RETRIEVING, PREPARING, PLAYING, PAUSED, SEEKING, STOPPED, ERROR
}
