// Stand-in for PlaylistCore's MediaProgress: position and duration in milliseconds.
package com.devbrackets.android.playlistcore.data

class MediaProgress(val position: Long, val duration: Long, val bufferPercentFloat: Float)
