/*
 * Shows a paged list of tracks for the item named by the source_item_name extra and lets the user
 * open, download or play any track. onCreate reads the extra, builds the views, then loadData asks
 * TrackApi for tracks in steps of ten and handleTracks either replaces or appends the adapter's
 * data and advances the offset. The refresh layout's load-more gesture requests the next step
 * until a cap of 200 is reached. Tapping a row caches the whole list in AppCache and opens a menu
 * whose actions each check click throttling and the network first.
 */
package com.brilevik.musicdownload.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.brilevik.musicdownload.R
import com.brilevik.musicdownload.adapter.GenresDetailAdapter
import com.brilevik.musicdownload.api.TrackApi
import com.brilevik.musicdownload.bean.model.SongInfo
import com.brilevik.musicdownload.bean.response.TrackResponse
import com.brilevik.musicdownload.cache.AppCache
import com.brilevik.musicdownload.dialog.MenuDialog
import com.brilevik.musicdownload.util.ActivityLauncher
import com.brilevik.musicdownload.util.AudioTypeUtils
import com.brilevik.musicdownload.util.ClickUtils
import com.brilevik.musicdownload.util.DataUtils
import com.brilevik.musicdownload.util.DownloadTask
import com.brilevik.musicdownload.util.NetworkUtils
import com.brilevik.musicdownload.util.PlaybackUtils
import com.brilevik.musicdownload.util.ProgressDialogUtils
import com.brilevik.musicdownload.util.RefreshBinder
import com.brilevik.musicdownload.util.ToastUtils
import com.brilevik.musicdownload.widget.EmptyView
import com.brilevik.musicdownload.widget.refresh.MdRefreshLayout

/**
 * 歌曲详情页
 */

class GenresItemDetailActivity : BaseActivity() {
    /**
     * Read once in onCreate; it becomes the toolbar title and, lowercased, one of the fetchTracks
     * arguments.
     */
    private var sourceItemName: String? = null

    private var adapter: GenresDetailAdapter? = null
    /**
     * Built in createAdapter but attached to the adapter only when a load fails or returns no
     * tracks.
     */
    private var emptyView: EmptyView? = null

    /**
     * Set by loadData and read later in handleTracks to choose between appending and replacing
     * rows.
     */
    private var loadingMore = false

    private val maxTotal: Int = 200
    /**
     * One step past the start of the next request: 10 means the next request starts at 0. It rises
     * by 10 after each non-empty response.
     */
    private var offset: Int = 10

    private var menuDialog: MenuDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initViews, which uses the name for the title and for the first loadData
        // call.
        readIntentExtras()
        setContentView(R.layout.activity_song_detail)
        initViews()
    }

    private fun initViews() {
        findViewById<Toolbar>(R.id.detail_toolbar).setBackgroundResource(R.drawable.ic_home_bg)
        findViewById<Toolbar>(R.id.detail_toolbar).title = getSourceItemName()
        setSupportActionBar(findViewById<Toolbar>(R.id.detail_toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(R.id.detail_toolbar).setNavigationOnClickListener { onBackPressed() }

        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.detail_list).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.detail_list).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.detail_list).overScrollMode = View.OVER_SCROLL_NEVER

        // Pull-to-refresh is off, so the only gesture on this layout is load-more paging.
        findViewById<MdRefreshLayout>(R.id.detail_refresh_view).setEnableRefresh(false)
        findViewById<MdRefreshLayout>(R.id.detail_refresh_view).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                loadData(true)
            }
        })

        RefreshBinder.bind(findViewById<MdRefreshLayout>(R.id.detail_refresh_view), findViewById<RecyclerView>(R.id.detail_list))

        // Must come before loadData, because the error path dereferences emptyView with !!.
        // createAdapter also disables load-more until the first successful response.
        adapter = createAdapter()
        findViewById<RecyclerView>(R.id.detail_list).adapter = adapter
        // The full current list is stored under song_info_list so that the position passed on to
        // openPlayer indexes that same list.
        adapter!!.setOnItemClickListener { adapter, _, position ->
            AppCache.getInstance().put("song_info_list", adapter.data as MutableList<SongInfo>)
            val song = (adapter.data as MutableList<SongInfo>)[position]
            showMenuDialog(song, position)
        }

        //init data for refresh layout
        loadData(false)
    }

    /**
     * The builder wires three actions. Each one returns early on a throttled click, and on no
     * network it shows a toast and closes the menu. Otherwise it runs its action, closes the menu
     * and logs two analytics events.
     */
    private fun showMenuDialog(song: SongInfo, position: Int) {
        val baseBuilder = MenuDialog.MenuDialogBuilder(this)
        if (menuDialog != null) {
            menuDialog = null
        }
        menuDialog = baseBuilder
                .setTitle(song.songName)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setOnJumpClickListener(View.OnClickListener {
                    if (!ClickUtils.isClickAllowed()) return@OnClickListener
                    if (!NetworkUtils.isNetworkConnected(this)) {
                        ToastUtils.show(getString(R.string.str_no_network))
                        dismissMenu()
                        return@OnClickListener
                    }
                    // The song's description field is used as the URL to open.
                    ActivityLauncher.openUrl(this, song.description)
                    dismissMenu()

                    this.logEvent("genres_detail_cc_title", Bundle().apply { putString("jump_click", "yes") })
                    this.logFacebookEvent(this, "genres_detail_cc_click")
                })
                .setOnDownloadClickListener(View.OnClickListener {
                    if (!ClickUtils.isClickAllowed()) return@OnClickListener
                    if (!NetworkUtils.isNetworkConnected(this)) {
                        ToastUtils.show(getString(R.string.str_no_network))
                        dismissMenu()
                        return@OnClickListener
                    }

                    // Downloading goes through the quality picker first. The menu is closed right
                    // after the picker opens.
                    showQualityDialog(song)

                    dismissMenu()
                    this.logEvent("genres_detail_download", Bundle().apply { putString("download_click", "yes") })
                    this.logFacebookEvent(this, "genres_detail_download_click")
                })
                .setOnPlayClickListener(View.OnClickListener {
                    if (!ClickUtils.isClickAllowed()) return@OnClickListener
                    if (!NetworkUtils.isNetworkConnected(this)) {
                        ToastUtils.show(getString(R.string.str_no_network))
                        dismissMenu()
                        return@OnClickListener
                    }

                    // When mobile-network playback is not allowed, play goes ahead only on Wi-Fi.
                    if(!PlaybackUtils.isMobileNetworkPlayAllowed()){
                        if (!NetworkUtils.isWifiConnected(this)) {
                            ToastUtils.show(getString(R.string.str_play_only_wifi))
                            dismissMenu()
                            return@OnClickListener
                        }
                    }


                    openPlayer(position)

                    dismissMenu()
                    this.logEvent("genres_detail_play", Bundle().apply { putString("play_click", "yes") })
                    this.logFacebookEvent(this, "genres_detail_play_click")
                })
                .build()
    }

    /**
     * 打开播放界面
     */
    private fun openPlayer(position: Int) {
        val intent: Intent = Intent(this, PlayerActivity::class.java)
        // The position is the row index in the list cached by the click listener.
        intent.putExtra("EXTRA_INDEX", position)
        intent.putExtra("source_from", "genres_detail_page")
        startActivity(intent)
    }

    private fun showQualityDialog(song: SongInfo) {
        val dialog = MaterialDialog(this)
        dialog.title(-1, song.songName)
        // Item 0 starts selected. Choosing an entry maps its index to an audio type and starts the
        // download at once. The positive button only closes the dialog.
        dialog.listItemsSingleChoice(R.array.download_quality, null, null, 0) { _, index, _ ->
            val type = AudioTypeUtils.getAudioType(index)
            downloadSong(song, type)
        }
        dialog.positiveButton {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * 下载歌曲
     */
    private fun downloadSong(song: SongInfo, type: String) {
        // Apart from the ids, the name and the chosen type, every argument is an empty string.
        TrackApi.getInstance().getTrackInfo(this, "", "", "", song.songId, song.albumId, "", song.artistId, "", song.songName, "", "", "", type, "", "", false, {
            if (it is TrackResponse) {
                val tracks = it.results
                if (tracks != null && tracks.isNotEmpty()) {
                    val downloadList = DataUtils.toSongInfoList(tracks)
                    // Only the first converted result is downloaded, and only if it is not null.
                    val downloadSong = downloadList[0]
                    // A non-TrackResponse result falls through without any message.
                    downloadSong?.let { DownloadTask(this, it) }
                } else {
                    ToastUtils.show(getString(R.string.download_fail))
                }
            }
        }, {
            ToastUtils.show(getString(R.string.download_fail))
        })
    }

    private fun dismissMenu() {
        if (menuDialog != null) {
            if (menuDialog!!.isShowing) menuDialog!!.dismiss()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // This replaces what getIntent returns later on; sourceItemName is not read again.
        setIntent(intent)
    }

    private fun readIntentExtras() {
        sourceItemName = intent.getStringExtra("source_item_name")
    }

    private fun createAdapter(): GenresDetailAdapter {
        val adapter = GenresDetailAdapter(null)
        val errorEmptyView = EmptyView(this)
        errorEmptyView.setOnClickListener { loadData(false) }
        findViewById<MdRefreshLayout>(R.id.detail_refresh_view).setEnableLoadMore(false)
        errorEmptyView.setEmptyBg(R.color.gray_f8f8)
        emptyView = errorEmptyView
        return adapter
    }

    private fun getSourceItemName(): String? {
        return sourceItemName
    }

    /**
     * Paging trace: the first load sets offset to 10 and requests from 0, and success moves offset
     * to 20. Each load-more requests from offset - 10. After the page starting at 180 succeeds,
     * offset is 200 and the next load-more stops at the cap, so at most 19 requests are made.
     */
    private fun loadData(loadingMore: Boolean) {
        this.loadingMore = loadingMore
        if (loadingMore) {
            if (offset >= maxTotal) {
                findViewById<MdRefreshLayout>(R.id.detail_refresh_view).finishLoadMoreWithNoMoreData()
                return
            }
        } else {
            // A fresh load, including a retry from the empty view, starts again from the
            // beginning.
            offset = 10
        }

        TrackApi.getInstance().fetchTracks(this, "10", "", "${offset - 10}", "", "", "",
                "", AudioTypeUtils.getDefaultAudioType(), "", sourceItemName!!.toLowerCase(), "", "", "", "",
                !loadingMore, { tracks ->
            ProgressDialogUtils.dismiss()
            findViewById<MdRefreshLayout>(R.id.detail_refresh_view).finishLoadMore()
            // Load-more is enabled only once a request has succeeded.
            findViewById<MdRefreshLayout>(R.id.detail_refresh_view).setEnableLoadMore(true)
            handleTracks(tracks)
        }, {
            ProgressDialogUtils.dismiss()
            findViewById<MdRefreshLayout>(R.id.detail_refresh_view).finishLoadMore()
            // A failure while rows are already shown leaves them in place. The no-network view
            // appears only when the list is empty.
            if ( (adapter?.data?.size?:0 )== 0) {
                emptyView!!.showNoNetwork()
                adapter!!.setEmptyView(emptyView)
                findViewById<MdRefreshLayout>(R.id.detail_refresh_view).setEnableLoadMore(false)
            }
        })

    }

    private fun handleTracks(tracks: TrackResponse?) {
        // A null response, missing headers or a non-zero code changes nothing: no rows are added
        // and load-more stays as it was.
        if (tracks != null && tracks.headers != null && tracks.headers!!.code == 0) {
            val songResultData = tracks.results
            if (songResultData != null && songResultData.isNotEmpty()) {
                if (loadingMore) {
                    adapter!!.addData(DataUtils.toSongInfoList(songResultData))
                } else {
                    adapter!!.setNewData(DataUtils.toSongInfoList(songResultData))
                }
                // The offset advances only when tracks actually arrived, so a failed page is
                // requested again on the next load-more.
                offset += 10
            } else {
                // Empty results, even on a later page, switch to the no-data state and turn
                // load-more off for good.
                emptyView!!.showNoDataState()
                adapter!!.setEmptyView(emptyView)
                findViewById<MdRefreshLayout>(R.id.detail_refresh_view).setEnableLoadMore(false)
            }
        }
    }

    /**
     * The menu is closed before the activity's window goes away, so it is not left showing over a
     * destroyed activity.
     */
    override fun onDestroy() {
        dismissMenu()
        super.onDestroy()
    }
}
