/*
 * Shows a ranked, paged list of tracks, sorted by total downloads when started with source_type 1
 * and by total popularity otherwise, and lets the user open a song's link, download it at a chosen
 * quality, or play it. onCreate reads the source type before building the views, because the title
 * and the sort key depend on it; initView then sets up the list and starts the first load.
 * loadData and handleTracks share loadingMore and loadedCount: loadData sets the page offset from
 * loadedCount and records whether the result should be appended, and handleTracks uses that flag
 * to append or replace the rows and then advances loadedCount. Tapping a row caches the whole
 * adapter list under "song_info_list" and opens a MenuDialog. A download goes from
 * showQualityDialog to downloadSong, which fetches the track info and passes the first result to
 * DownloadTask.
 */
package com.brilevik.musicdownload.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.brilevik.musicdownload.R
import com.brilevik.musicdownload.adapter.SongsDetailAdapter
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
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_song_detail.*

class SongsDetailActivity : BaseActivity() {

    // The menu for the last tapped row; each action dismisses it and onDestroy closes it if still
    // showing.
    private var menuDialog: MenuDialog? = null

    private var adapter: SongsDetailAdapter? = null

    // Created in createAdapter and attached only after a failed or empty load; tapping it restarts
    // from the first page.
    private var emptyView: EmptyView? = null

    // Set by loadData and read later in handleTracks when the response arrives, so true means the
    // page is appended instead of replacing the list.
    private var loadingMore = false

    // Stays -1 when the extra is absent; only 1 is checked, so every other value gives the listen
    // ranking.
    private var sourceType: Int = -1

    // With pages of 10 and loadedCount starting at 10, offsets 0, 10, …, 190 are fetched, which is
    // 20 pages or 200 tracks, before load-more stops.
    private var maxCount: Int = 200
    // Starts at 10 so the first request uses offset 0; only a non-empty page adds 10.
    private var loadedCount: Int = 10

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initView, because getTitleText and getSortKey read sourceType.
        readSourceType()
        setContentView(R.layout.activity_song_detail)
        initView()
    }

    private fun initView() {
        detail_toolbar.setBackgroundResource(R.drawable.ic_home_bg)
        detail_toolbar.title = getTitleText()
        setSupportActionBar(detail_toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        detail_toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        val linearLayoutManager = LinearLayoutManager(this)
        detail_list.layoutManager = linearLayoutManager
        detail_list.setHasFixedSize(true)
        detail_list.overScrollMode = View.OVER_SCROLL_NEVER

        // Pull-to-refresh is off; only load-more at the bottom fetches further data.
        detail_refresh_view.setEnableRefresh(false)

        detail_refresh_view.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadData(true)
            }
        })
        RefreshBinder.bind(
            detail_refresh_view,
            detail_list
        )
        // createAdapter also turns load-more off, and it stays off until the success callback in
        // loadData turns it back on.
        adapter = createAdapter()
        detail_list.adapter = adapter
        // The tapped index is kept so that Play can start the player at the same position in the
        // list cached below.
        adapter!!.setOnItemClickListener { adapter, view, i ->
            // The whole list is cached so the player can page through it
            AppCache.getInstance().put("song_info_list", adapter.data as MutableList<SongInfo>)
            val info = adapter.data[i] as SongInfo
            showMenu(info, i)
        }
        loadData(false)
    }

    private fun showMenu(info: SongInfo, clickIndex: Int) {
        val builder = MenuDialog.MenuDialogBuilder(this)
        if (menuDialog != null) {
            menuDialog = null
        }
        menuDialog = builder.setTitle(info.songName).setCancelable(true).setCanceledOnTouchOutside(true)
            .setOnJumpClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Each action drops clicks rejected by ClickUtils.isClickAllowed and checks the
                // network first. Every early return still dismisses the menu.
                if (ClickUtils.isClickAllowed()) {
                    if (!NetworkUtils.isNetworkConnected(this@SongsDetailActivity)) {
                        ToastUtils.show(getString(R.string.str_no_network))
                        dismissMenuDialog()
                        return
                    }
                    // The song's description field is what gets opened as a URL.
                    ActivityLauncher.openUrl(
                        this@SongsDetailActivity,
                        info.description
                    )
                    dismissMenuDialog()
                    // Events are logged only after the network check passed and the action ran.
                    logEvent("song_detail_cc_title", Bundle().apply {
                        putString("jump_click", "yes")
                    })
                    logFacebookEvent(this@SongsDetailActivity, "song_detail_cc_click")
                }
            }
        }).setOnDownloadClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (ClickUtils.isClickAllowed()) {
                    if (!NetworkUtils.isNetworkConnected(this@SongsDetailActivity)) {
                        ToastUtils.show(getString(R.string.str_no_network))
                        dismissMenuDialog()
                        return
                    }
                    // The download itself starts only from the quality dialog, which stays open
                    // after the menu closes.
                    showQualityDialog(info)
                    dismissMenuDialog()
                    logEvent("song_detail_download", Bundle().apply {
                        putString("download_click", "yes")
                    })
                    logFacebookEvent(this@SongsDetailActivity, "song_detail_download_click")
                }
            }
        }).setOnPlayClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (ClickUtils.isClickAllowed()) {
                    if (!NetworkUtils.isNetworkConnected(this@SongsDetailActivity)) {
                        ToastUtils.show(getString(R.string.str_no_network))
                        dismissMenuDialog()
                        return
                    }
                    // Playing over mobile data is only allowed when the user enabled it
                    if (!PlaybackUtils.isMobileNetworkPlayAllowed() && !NetworkUtils.isWifiConnected(this@SongsDetailActivity)) {
                        ToastUtils.show(getString(R.string.str_play_only_wifi))
                        dismissMenuDialog()
                        return
                    }
                    // The index refers to the list cached in AppCache when the row was tapped.
                    startPlayer(clickIndex)
                    dismissMenuDialog()
                    logEvent("song_detail_play", Bundle().apply {
                        putString("play_click", "yes")
                    })
                    logFacebookEvent(this@SongsDetailActivity, "song_detail_play_click")
                }
            }
        }).build()
    }

    // Only the index and a source tag travel in the intent; the list itself is passed through
    // AppCache under "song_info_list", so the caching on tap must happen before this is called.
    private fun startPlayer(index: Int) {
        val intent = Intent(this, PlayerActivity::class.java)
        intent.putExtra("EXTRA_INDEX", index)
        intent.putExtra("source_from", "song_detail_page")
        startActivity(intent)
    }

    private fun showQualityDialog(info: SongInfo) {
        val dialog = MaterialDialog(this)
        dialog.title(-1, info.songName)
        // The selected row of download_quality is turned into an audio type string by
        // AudioTypeUtils.getAudioType; row 0 is selected at first.
        dialog.listItemsSingleChoice(R.array.download_quality, null, null, 0) { dialog, index, text ->
            val audioQuality = AudioTypeUtils.getAudioType(index)
            downloadSong(info, audioQuality)
        }
        dialog.positiveButton(null, null, click = {
            dialog.dismiss()
        })
        dialog.show()
    }

    // Only the song, album and artist ids, the song name and the quality are filled in; the other
    // parameters are empty strings. An empty result list or an error shows download_fail, and a
    // null response does nothing.
    private fun downloadSong(info: SongInfo, audioQuality: String) {
        TrackApi.getInstance().getTrackInfo(
            this,
            "",
            "",
            "",
            info.songId,
            info.albumId,
            "",
            info.artistId,
            "",
            info.songName,
            "",
            "",
            "",
            audioQuality,
            "",
            "",
            false,
            Consumer { response ->
                if (response != null) {
                    if (response.results != null && response.results!!.isNotEmpty()) {
                        // Only the first result is used, and this local info shadows the tapped
                        // song, so DownloadTask gets the fetched track.
                        val info = DataUtils.toSongInfoList(response.results)[0]
                        if (info != null) {
                            DownloadTask(this, info)
                        }
                    } else {
                        ToastUtils.show(getString(R.string.download_fail))
                    }
                }
            },
            Consumer {
                ToastUtils.show(getString(R.string.download_fail))
            })
    }

    // Does nothing when no menu was built or it is already closed, so every action and onDestroy
    // can call it.
    private fun dismissMenuDialog() {
        if (menuDialog != null && menuDialog!!.isShowing) {
            menuDialog!!.dismiss()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // sourceType is read only in onCreate, so a source_type in a new intent does not change
        // the current title or sort order.
        setIntent(intent)
    }

    private fun readSourceType() {
        sourceType = intent.getIntExtra("source_type", -1)
    }

    private fun createAdapter(): SongsDetailAdapter {
        // The adapter starts with no data; the first page fills it through setNewData.
        val adapter = SongsDetailAdapter(null)
        emptyView = EmptyView(this)
        emptyView!!.setOnClickListener(View.OnClickListener {
            loadData(false)
        })
        // Load-more stays off until the first successful response.
        detail_refresh_view.setEnableLoadMore(false)
        emptyView!!.setEmptyBg(R.color.gray_f8f8)
        return adapter
    }

    // For example, source_type 1 gives "downloads_total", and -1 or 2 gives "popularity_total".
    private fun getSortKey(): String {
        return if (sourceType == 1) {
            "downloads_total"
        } else {
            "popularity_total"
        }
    }

    private fun getTitleText(): String {
        return if (sourceType == 1) {
            getString(R.string.home_top_download)
        } else {
            getString(R.string.home_top_listen)
        }
    }

    // Pages of 10 tracks; loadedCount is the end of the next page, capped at maxCount
    private fun loadData(requestMore: Boolean) {
        // Kept in the field because handleTracks runs later and needs to know whether to append.
        loadingMore = requestMore
        if (loadingMore) {
            // With maxCount 200, this is reached after the page at offset 190 has been added.
            if (loadedCount >= maxCount) {
                detail_refresh_view.finishLoadMoreWithNoMoreData()
                return
            }
        } else {
            // A fresh load, whether the first one or a retry from the empty view, starts again at
            // offset 0, and on success its rows replace the list.
            loadedCount = 10
        }
        // Arguments include a page size of "10", the sort key and the offset loadedCount - 10; for
        // example, loadedCount 30 requests offset "20".
        TrackApi.getInstance().getTrackList(
            this,
            10.toString(),
            getSortKey(),
            (loadedCount - 10).toString(),
            "",
            "",
            "",
            "",
            AudioTypeUtils.getDefaultAudioType(),
            "",
            "",
            "",
            !loadingMore, Consumer {
                ProgressDialogUtils.dismiss()
                detail_refresh_view.finishLoadMore()
                // Load-more is turned on before handleTracks, so that an empty page can still turn
                // it off again afterwards.
                detail_refresh_view.setEnableLoadMore(true)
                handleTracks(it)
            }, Consumer {
                ProgressDialogUtils.dismiss()
                detail_refresh_view.finishLoadMore()
                // When rows are already shown, a failure keeps them and leaves load-more on so
                // scrolling can retry; only an empty list switches to the no-network view.
                val count = adapter?.data?.size ?: 0
                if (count == 0) {
                    emptyView!!.showNoNetwork()
                    adapter!!.setEmptyView(emptyView)
                    detail_refresh_view.setEnableLoadMore(false)
                }
            })
    }

    private fun handleTracks(response: TrackResponse?) {
        // A null response, missing headers or a non-zero code changes nothing, and loadedCount is
        // not advanced, so the next load-more asks for the same offset.
        if (response != null && response.headers != null && response.headers!!.code == 0) {
            if (response.results != null && response.results!!.isNotEmpty()) {
                if (loadingMore) {
                    adapter!!.addData(DataUtils.toSongInfoList(response.results))
                } else {
                    adapter!!.setNewData(DataUtils.toSongInfoList(response.results))
                }
                // For example, the first page moves loadedCount from 10 to 20, so the next
                // load-more uses offset 10.
                loadedCount += 10
            } else {
                emptyView!!.showNoDataState()
                adapter!!.setEmptyView(emptyView)
                // An empty page ends paging, both on a fresh load and when appending.
                detail_refresh_view.setEnableLoadMore(false)
            }
        }
    }

    override fun onDestroy() {
        // Closes a menu that is still open before the activity goes away.
        dismissMenuDialog()
        super.onDestroy()
    }

}
