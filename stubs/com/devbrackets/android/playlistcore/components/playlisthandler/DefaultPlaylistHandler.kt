// Stand-in for PlaylistCore's DefaultPlaylistHandler: plays the manager's current item through the first
// media player that handles it, reports item, state and progress to the manager, and keeps the service in
// the foreground with a notification of the item.
package com.devbrackets.android.playlistcore.components.playlisthandler

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import com.devbrackets.android.playlistcore.api.ImageProvider
import com.devbrackets.android.playlistcore.api.MediaPlayerApi
import com.devbrackets.android.playlistcore.api.PlaylistItem
import com.devbrackets.android.playlistcore.data.MediaProgress
import com.devbrackets.android.playlistcore.data.PlaybackState
import com.devbrackets.android.playlistcore.listener.MediaStatusListener
import com.devbrackets.android.playlistcore.manager.ListPlaylistManager

class DefaultPlaylistHandler<I : PlaylistItem>(
    private val context: Context,
    private val serviceClass: Class<out Service>,
    private val playlistManager: ListPlaylistManager<I>,
    private val imageProvider: ImageProvider<I>
) : PlaylistHandler<I>, MediaStatusListener {

    class Builder<I : PlaylistItem>(
        private val context: Context,
        private val serviceClass: Class<out Service>,
        private val playlistManager: ListPlaylistManager<I>,
        private val imageProvider: ImageProvider<I>
    ) {
        fun build() = DefaultPlaylistHandler(context, serviceClass, playlistManager, imageProvider)
    }

    companion object {
        const val NOTIFICATION_ID = 1
        const val CHANNEL_ID = "playback"
        const val PROGRESS_INTERVAL_MS = 1000L
    }

    private lateinit var service: Service
    private var currentPlayer: MediaPlayerApi<I>? = null
    private var currentItem: I? = null
    private var state = PlaybackState.STOPPED
    private var seekPosition = 0L
    private var startPaused = false

    private val progressHandler = Handler(Looper.getMainLooper())
    private val progressUpdate = object : Runnable {
        override fun run() {
            val player = currentPlayer ?: return
            playlistManager.onProgressUpdated(MediaProgress(player.currentPosition, player.duration,
                player.bufferedPercent / 100f))
            if (state == PlaybackState.PLAYING) {
                progressHandler.postDelayed(this, PROGRESS_INTERVAL_MS)
            }
        }
    }

    override fun setup(service: Service) {
        this.service = service
    }

    override fun tearDown() {
        stopPlayback()
    }

    override fun play(seekPosition: Long, startPaused: Boolean) {
        this.seekPosition = seekPosition
        this.startPaused = startPaused
        currentPlayer?.stop()
        currentPlayer = null

        val item = playlistManager.currentItem
        val hasNext = playlistManager.currentPosition + 1 < playlistManager.itemCount
        val hasPrevious = playlistManager.currentPosition > 0
        currentItem = item
        playlistManager.onPlaylistItemChanged(item, hasNext, hasPrevious)
        val player = item?.let { playlistManager.mediaPlayers.firstOrNull { mediaPlayer -> mediaPlayer.handlesItem(it) } }
        if (item == null || player == null) {
            stop()
            return
        }

        currentPlayer = player
        player.setMediaStatusListener(this)
        imageProvider.updateImages(item)
        setState(PlaybackState.PREPARING)
        // The player starts without audio focus, a Wi-Fi lock or a media session. PlaylistCore's
        // handler manages all three around playback.
        player.playItem(item)
    }

    override fun togglePlayback() {
        val player = currentPlayer ?: return
        when (state) {
            PlaybackState.PLAYING -> {
                player.pause()
                setState(PlaybackState.PAUSED)
            }
            PlaybackState.PAUSED -> {
                player.play()
                setState(PlaybackState.PLAYING)
            }
            else -> {
            }
        }
    }

    override fun next() {
        if (playlistManager.currentPosition + 1 < playlistManager.itemCount) {
            playlistManager.currentPosition++
            play(0, false)
        }
    }

    override fun previous() {
        if (playlistManager.currentPosition > 0) {
            playlistManager.currentPosition--
            play(0, false)
        }
    }

    override fun startSeek() {
        if (state == PlaybackState.PLAYING || state == PlaybackState.PAUSED) {
            setState(PlaybackState.SEEKING)
        }
    }

    override fun seek(position: Long) {
        val player = currentPlayer ?: return
        setState(PlaybackState.SEEKING)
        player.seekTo(position)
    }

    override fun updateMediaControls() {
        val item = currentItem
        if (item == null || currentPlayer == null) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Playback", NotificationManager.IMPORTANCE_LOW))
        }
        // This builds a plain notification with the title, the artist and the images only, and no
        // play, pause or skip actions. PlaylistCore's handler builds it through its notification
        // provider, with media controls.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(imageProvider.notificationIconRes)
            .setLargeIcon(imageProvider.artwork)
            .setContentTitle(item.title)
            .setContentText(item.artist)
            .setOngoing(state == PlaybackState.PLAYING)
            .build()
        service.startForeground(NOTIFICATION_ID, notification)
    }

    override fun onPrepared() {
        val player = currentPlayer ?: return
        if (seekPosition > 0) {
            player.seekTo(seekPosition)
            seekPosition = 0
        }
        if (startPaused) {
            setState(PlaybackState.PAUSED)
        } else {
            player.play()
            setState(PlaybackState.PLAYING)
        }
    }

    override fun onCompletion() {
        if (playlistManager.currentPosition + 1 < playlistManager.itemCount) {
            next()
        } else {
            stop()
        }
    }

    override fun onError(): Boolean {
        setState(PlaybackState.ERROR)
        stop()
        return true
    }

    override fun onSeekComplete() {
        val player = currentPlayer ?: return
        if (state == PlaybackState.SEEKING) {
            setState(if (player.isPlaying) PlaybackState.PLAYING else PlaybackState.PAUSED)
        }
    }

    private fun setState(newState: PlaybackState) {
        state = newState
        playlistManager.onPlaybackStateChanged(newState)
        progressHandler.removeCallbacks(progressUpdate)
        if (newState == PlaybackState.PLAYING || newState == PlaybackState.PAUSED) {
            progressHandler.post(progressUpdate)
        }
        updateMediaControls()
    }

    /** Stops playback and the service; the listeners see STOPPED. */
    private fun stop() {
        stopPlayback()
        context.stopService(Intent(context, serviceClass))
    }

    private fun stopPlayback() {
        progressHandler.removeCallbacks(progressUpdate)
        currentPlayer?.stop()
        currentPlayer = null
        service.stopForeground(true)
        if (state != PlaybackState.STOPPED) {
            setState(PlaybackState.STOPPED)
        }
    }
}
