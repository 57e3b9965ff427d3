// Stand-in for PlaylistCore's PlaylistItemChange: the last item change the manager reported.
package com.devbrackets.android.playlistcore.data

import com.devbrackets.android.playlistcore.api.PlaylistItem

class PlaylistItemChange<out T : PlaylistItem>(val currentItem: T?, val hasNext: Boolean, val hasPrevious: Boolean)
