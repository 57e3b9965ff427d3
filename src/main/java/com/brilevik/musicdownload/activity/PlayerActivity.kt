/*
 * Shows the now-playing screen for a playlist manager shared through the application, and turns
 * the manager's callbacks into view updates. The activity registers as playlist and progress
 * listener in onResume and removes both in onPause. Right after registering, syncWithManager
 * replays the manager's current item, state and progress, so the views catch up with anything
 * missed. On the first start, unless the screen was opened from the home page, the activity fills
 * the manager from the cached song list and plays from the intent's index. While the seek bar is
 * dragged, progress callbacks stop moving it, and the download button asks the track API for a
 * matching track before starting a DownloadTask.
 */
package com.brilevik.musicdownload.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.SeekBar

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.bumptech.glide.request.target.SimpleTarget
import com.devbrackets.android.exomedia.util.TimeFormatUtil
import com.devbrackets.android.playlistcore.api.PlaylistItem
import com.devbrackets.android.playlistcore.data.MediaProgress
import com.devbrackets.android.playlistcore.data.PlaybackState
import com.devbrackets.android.playlistcore.listener.PlaylistListener
import com.devbrackets.android.playlistcore.listener.ProgressListener
import com.brilevik.musicdownload.R
import com.brilevik.musicdownload.base.GlideApp
import com.brilevik.musicdownload.base.MDApplication
import com.brilevik.musicdownload.bean.model.MediaItem
import com.brilevik.musicdownload.bean.model.SongInfo
import com.brilevik.musicdownload.bean.response.TrackResponse
import com.brilevik.musicdownload.playlist.MediaPlaylistManager
import com.brilevik.musicdownload.util.AudioTypeUtils
import com.brilevik.musicdownload.util.DataUtils
import com.brilevik.musicdownload.util.DownloadTask
import com.brilevik.musicdownload.util.ImmersiveUtils
import com.brilevik.musicdownload.util.StatusBarUtils
import com.brilevik.musicdownload.util.ToastUtils
import com.brilevik.musicdownload.api.TrackApi
import com.brilevik.musicdownload.cache.AppCache
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_play.*

class PlayerActivity : BaseActivity(), PlaylistListener<PlaylistItem>, ProgressListener {
    // Set each time a new item is shown. The next progress update with a positive duration clears
    // it, so the seek bar max and total-time label are set once per item.
    private var awaitingDuration: Boolean = false
    // True while the user drags the seek bar. Progress updates then leave the bar and current-time
    // label alone, so the thumb does not jump back under the finger.
    private var seekTracking: Boolean = false
    private lateinit var playlistManager: MediaPlaylistManager
    // Holds the intent's "EXTRA_INDEX" extra, or 0 when that extra is absent. It stays -1 only if
    // there is no intent to read.
    private var startIndex = -1
    // Compared with "home_page" (skip loading the playlist) and "download_page" (hide the download
    // button). A null or empty value counts as neither.
    private var sourceFrom: String? = ""
    // Set once the intent's playlist has been handed to the manager, so a return to the screen keeps what plays.
    private var playlistLoaded = false

    /**
     * Updates the seek bar and the time labels with the current progress.
     *
     * @param mediaProgress The current progress
     * @return always true
     */
    override fun onProgressUpdated(mediaProgress: MediaProgress): Boolean {
        if (awaitingDuration && mediaProgress.duration > 0) {
            awaitingDuration = false
            showDuration(mediaProgress.duration)
        }

        if (!seekTracking) {
            tv_current_time.text = TimeFormatUtil.formatMs(mediaProgress.position)
            // Buffered part of the track in the bar's millisecond units: the duration times the
            // buffered fraction, truncated to Int.
            sb_progress.secondaryProgress = (mediaProgress.duration * mediaProgress.bufferPercentFloat).toInt()
            sb_progress.progress = mediaProgress.position.toInt()
        }
        return true
    }

    override fun onPlaylistItemChanged(item: PlaylistItem?, hasNext: Boolean, hasPrevious: Boolean): Boolean {
        // The manager's items must be MediaItem instances; another PlaylistItem type fails this
        // cast.
        return updateNowPlaying(item as MediaItem?, hasNext, hasPrevious)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Extras are read before the views are built, so startIndex and sourceFrom are ready when
        // onStart runs.
        readIntentExtras()
        setContentView(R.layout.activity_play)
        playlistManager = (applicationContext as MDApplication).getPlaylistManager()
        ImmersiveUtils.setImmersive(this)
        setupViews()
    }

    private fun readIntentExtras() {
        intent?.run {
            startIndex = this.getIntExtra("EXTRA_INDEX", 0)
            sourceFrom = intent.getStringExtra("source_from")
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent first makes readIntentExtras read the new extras rather than
        // the ones from launch.
        setIntent(intent)
        readIntentExtras()
    }

    override fun onPause() {
        super.onPause()
        // While paused no callbacks arrive. onResume re-registers and calls syncWithManager to
        // pick up what changed meanwhile.
        playlistManager.unRegisterPlaylistListener(this)
        playlistManager.unRegisterProgressListener(this)
    }

    override fun onStart() {
        super.onStart()
        //从首页进入时无需加载播放列表
        if (sourceFrom != "home_page" && !playlistLoaded) {
            // loadPlaylist always returns true, so the first start plays from startIndex.
            playlistLoaded = true
            // Passing true makes playAtIndex always jump to startIndex and start playback.
            playAtIndex(loadPlaylist())
        }

        // The download button is hidden only when the screen came from the download page. Every
        // other source, including none, shows it.
        if (TextUtils.isEmpty(sourceFrom) || sourceFrom != "download_page") {
            iv_download.visibility = View.VISIBLE
        } else {
            iv_download.visibility = View.INVISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        playlistManager.registerPlaylistListener(this)
        playlistManager.registerProgressListener(this)
        // Must follow registration so that the replayed state and later callbacks reach the same
        // listener.
        syncWithManager()
    }

    /**
     * Shows the title, artist and artwork of the new item and enables the next/previous controls.
     *
     * @param item        The item now being played
     * @param hasNext     True if there is a 'next' item
     * @param hasPrevious True if there is a 'previous' item
     * @return always true
     */
    fun updateNowPlaying(item: MediaItem?, hasNext: Boolean, hasPrevious: Boolean): Boolean {
        // Marks that the seek bar range must be reset from the next progress update carrying a
        // duration.
        awaitingDuration = true
        item?.run {
            tv_play_title.text = item.title
            tv_play_artist.text = item.artist
            iv_next.isEnabled = hasNext
            iv_prev.isEnabled = hasPrevious
            // The circle-cropped bitmap is handed to the cover view's setBmp through a custom
            // target, not loaded straight into an ImageView.
            GlideApp.with(this@PlayerActivity)
                .asBitmap()
                .load(item.thumbnailUrl)
                .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                .placeholder(R.drawable.default_cover)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?) {
                        iv_play_cover.setBmp(resource)
                    }
                })

            // The same artwork, blurred (radius 40, sampling 20), fills the page background, with
            // its own placeholder.
            GlideApp.with(this@PlayerActivity)
                .load(item.thumbnailUrl)
                .placeholder(R.drawable.play_page_default_bg)
                .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(jp.wasabeef.glide.transformations.BlurTransformation(40, 20)))
                .into(iv_play_page_bg)
        }
        return true
    }

    override fun onPlaybackStateChanged(playbackState: PlaybackState): Boolean {
        when (playbackState) {
            PlaybackState.STOPPED -> {
                // A stopped playlist closes the player screen.
                finish()
            }
            // While the track is being fetched, prepared or seeked, the transport buttons are
            // hidden and the spinner is shown.
            PlaybackState.RETRIEVING, PlaybackState.PREPARING, PlaybackState.SEEKING -> showLoadingControls()
            PlaybackState.PLAYING -> updatePlayState(true)
            PlaybackState.PAUSED -> updatePlayState(false)
            else -> {
            }
        }
        return true
    }

    /**
     * Attempts to retrieve the current media and update the UI to correctly reflect the currently playing media.
     */
    private fun syncWithManager() {
        //Updates the currently playing item
        playlistManager.currentItemChange?.run {
            // A missing next or previous flag is treated as false, which disables that button.
            updateNowPlaying(playlistManager.currentItemChange?.currentItem, playlistManager.currentItemChange?.hasNext ?: false, playlistManager.currentItemChange?.hasPrevious ?: false)
        }

        //Updates the playback state
        if (playlistManager.currentPlaybackState != PlaybackState.STOPPED) {
            onPlaybackStateChanged(playlistManager.currentPlaybackState)
        }

        //Updates the current progress
        playlistManager.currentProgress?.run {
            onProgressUpdated(this)
        }
    }

    private fun setupViews() {
        // Posted so it runs after layout. The top padding of the status bar height keeps the title
        // below the bar under immersive mode.
        ll_play_title.post { ll_play_title.setPadding(0, StatusBarUtils.getStatusBarHeight(), 0, 0) }
        setupClickListeners()
    }

    private fun updatePlayState(playing: Boolean) {
        // Order matters: showPlayingControls marks the cover as playing, and updatePlayingViews
        // then sets the real value, so a pause ends with the cover stopped.
        showPlayingControls()
        updatePlayingViews(playing)
    }

    private fun updatePlayingViews(playing: Boolean) {
        iv_play.isSelected = playing
        iv_play_cover.setPlaying(playing)
    }

    private fun showPlayingControls() {
        iv_play.visibility = View.VISIBLE
        iv_prev.visibility = View.VISIBLE
        iv_next.visibility = View.VISIBLE
        iv_play_cover.setPlaying(true)
        loading_play.visibility = View.INVISIBLE
    }

    private fun showLoadingControls() {
        iv_play.visibility = View.INVISIBLE
        iv_next.visibility = View.INVISIBLE
        iv_prev.visibility = View.INVISIBLE
        iv_play_cover.setPlaying(false)
        loading_play.visibility = View.VISIBLE
    }

    private fun showDuration(duration: Long) {
        // Positions and the max share millisecond units, narrowed to Int.
        sb_progress.max = duration.toInt()
        tv_total_time.text = TimeFormatUtil.formatMs(duration)
    }

    private fun loadPlaylist(): Boolean {
        playlistManager = (applicationContext as MDApplication).getPlaylistManager()

        (AppCache.getInstance().get("song_info_list") as List<SongInfo>?)?.let {
            playlistManager.setParameters(it.map { MediaItem(it) }, startIndex)
        }
        return true
    }

    private fun setupClickListeners() {
        sb_progress.setOnSeekBarChangeListener(SeekBarListener())

        iv_prev.setOnClickListener {
            playlistManager.invokePrevious()
        }

        iv_play.setOnClickListener {
            playlistManager.invokePausePlay()
        }

        iv_next.setOnClickListener {
            playlistManager.invokeNext()
        }

        iv_back.setOnClickListener {
            onBackPressed()
        }

        iv_download.setOnClickListener {
            // Needs a current item; with none, the non-null assertion throws.
            playlistManager.currentItem!!.run {
                showDownloadDialog(this)
            }
        }
    }

    private fun showDownloadDialog(mediaItem: MediaItem) {
        val dialog = MaterialDialog(this).apply {
            title(text = mediaItem.title)
            // Picking a quality starts the download at once with the type mapped from the row
            // index. The positive button only closes the dialog.
            listItemsSingleChoice(R.array.download_quality) { _, index, _ ->
                val type = AudioTypeUtils.getAudioType(index)
                downloadTrack(mediaItem, type)
            }
            positiveButton {
                dismiss()
            }
        }
        dialog.show()

    }

    private fun downloadTrack(
        mediaItem: MediaItem,
        audioType: String
    ) {
        TrackApi.getInstance().getTrackInfo(
            this,
            "",
            "",
            "",
            mediaItem.songId,
            mediaItem.albumId,
            "",
            mediaItem.artistId,
            "",
            mediaItem.title,
            "",
            "",
            "",
            audioType,
            "",
            "",
            false,
            Consumer<TrackResponse> {
                // A null response ends the callback without any feedback.
                if (it == null) {
                    return@Consumer
                }
                if (it.results == null || it.results!!.isEmpty()) {
                    //为空就用默认的
                    DownloadTask(this, mediaItem)
                } else {
                    val songInfos: List<SongInfo>? = DataUtils.toSongInfoList(it.results)
                    val lst = songInfos!!.map { MediaItem(it) }
                    // Only the first result is considered, and it is used only when its songId
                    // matches the requested item. For example, a first result with another id
                    // falls back to mediaItem.
                    val firstResult = lst[0]
                    DownloadTask(
                        this,
                        if (firstResult.songId == mediaItem.songId) firstResult else mediaItem
                    )
                }
            },
            Consumer<Throwable> {
                // Any error from the call is reported as a missing network.
                ToastUtils.show(this.getString(R.string.str_no_network))
            }
        )

    }

    private fun playAtIndex(autoPlay: Boolean) {
        // With autoPlay false, the item is replayed only when the manager sits at a different
        // index than startIndex.
        if (autoPlay || playlistManager.currentPosition != startIndex) {
            //Plays the item at the index
            playlistManager.currentPosition = startIndex
            // Starts from position 0 and not paused.
            playlistManager.play(0, false)
            iv_play_cover.setPlaying(true)
        }
    }

    private inner class SeekBarListener : SeekBar.OnSeekBarChangeListener {
        /**
         * -1 means no drag is in progress.
         */
        private var seekPosition = -1

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Updates set from onProgressUpdated are ignored, so only user drags change the
            // pending seek target.
            if (!fromUser) {
                return
            }

            seekPosition = progress
            tv_current_time.text = TimeFormatUtil.formatMs(progress.toLong())
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            seekTracking = true
            // Seeded with the current progress, so a touch without movement seeks to where the
            // thumb already was.
            seekPosition = seekBar.progress
            playlistManager.invokeSeekStarted()
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            seekTracking = false
            // Sends the last dragged position in milliseconds and then clears the pending value.
            playlistManager.invokeSeekEnded(seekPosition)
            seekPosition = -1
        }
    }
}
