/*
 * Runs a keyword track search, shows the results in a paged list and offers actions for each song.
 * A search starts from the launching intent's keyword, from the keyboard's search action, or from
 * the empty view's retry. performSearch asks for ten items at offset pageCount - 10, and
 * handleSearchResponse either replaces or appends the adapter data and then moves pageCount
 * forward. Tapping a row caches the whole list and opens a menu whose play, download and open
 * actions each check the network first. The result container slides in after the enter transition
 * and slides out before the activity really finishes.
 */
package com.brilevik.musicdownload.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.brilevik.musicdownload.R
import com.brilevik.musicdownload.api.TrackApi
import com.brilevik.musicdownload.adapter.SearchResultAdapter
import com.brilevik.musicdownload.bean.model.SongInfo
import com.brilevik.musicdownload.bean.response.TrackResponse
import com.brilevik.musicdownload.cache.AppCache
import com.brilevik.musicdownload.dialog.MenuDialog
import com.brilevik.musicdownload.util.ActivityLauncher
import com.brilevik.musicdownload.util.AudioTypeUtils
import com.brilevik.musicdownload.util.ClickUtils
import com.brilevik.musicdownload.util.DataUtils
import com.brilevik.musicdownload.util.DownloadTask
import com.brilevik.musicdownload.util.KeyboardUtils
import com.brilevik.musicdownload.util.LogUtil
import com.brilevik.musicdownload.util.NetworkUtils
import com.brilevik.musicdownload.util.PlaybackUtils
import com.brilevik.musicdownload.util.ProgressDialogUtils
import com.brilevik.musicdownload.util.RefreshBinder
import com.brilevik.musicdownload.util.ToastUtils
import com.brilevik.musicdownload.widget.EmptyView
import com.brilevik.musicdownload.widget.refresh.MdRefreshLayout
import io.reactivex.functions.Consumer

class SearchActivity : BaseActivity() {

    /**
     * The latest song menu, kept so dismissMenuIfShowing and onDestroy can close it.
     */
    private var menuDialog: MenuDialog?=null
    /**
     * Becomes true when the slide-in animation ends, so onEnterAnimationComplete does not play it
     * again.
     */
    private var resultShown = false

    /**
     * Attached to the adapter only after a failed or empty search; a click on it retries a fresh
     * search.
     */
    private var emptyView: EmptyView? = null

    private var searchAdapter: SearchResultAdapter? = null
    /**
     * Kept in a field because handleSearchResponse runs later, inside the request callback, and
     * must know whether to append or replace.
     */
    private var isLoadMore = false
    /**
     * Load-more stops once pageCount reaches this value. pageCount goes 10, 20, … 190, so offsets
     * 0 to 180 are requested: 19 pages, at most 190 items.
     */
    private val maxCount = 200

    /**
     * Nullable because getStringExtra returns null when the extra is absent. A fresh search
     * overwrites it.
     */
    private var keyword: String? = ""
    //已加载的条数加一页，下一页的偏移为 pageCount - 10
    private var pageCount = 10

    /**
     * The keyword is read first, and views and the adapter are built before restoreKeyword,
     * because performSearch uses both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readKeywordFromIntent()
        setContentView(R.layout.search_activity)
        initViews()
        restoreKeyword()
    }

    private fun readKeywordFromIntent() {
        keyword = intent.getStringExtra("search_key_word")
    }

    override fun onResume() {
        super.onResume()
        // Focuses the input on each resume. performSearch clears this focus after a fresh search.
        findViewById<EditText>(R.id.search_input).requestFocus()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only replaces the stored intent. The keyword is not read again and no search starts
        // here.
        setIntent(intent)
    }

    private fun initViews() {
        val toolbar = findViewById<androidx.appcompat.widget.Toolbar>(R.id.search_toolbar)
        toolbar.setBackgroundResource(R.drawable.ic_home_bg)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.search_list).layoutManager = layoutManager
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.search_list).setHasFixedSize(true)
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.search_list).overScrollMode =
            View.OVER_SCROLL_NEVER
        // Pull-to-refresh is off; the layout is used only for load-more paging.
        findViewById<MdRefreshLayout>(R.id.search_refresh_view).setEnableRefresh(false)
        //加载下一页
        findViewById<MdRefreshLayout>(R.id.search_refresh_view).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Pages continue the last search's keyword (at first the launching intent's).
                if (!TextUtils.isEmpty(keyword)){
                    performSearch(true, keyword)
                } else{
                    performSearch(true,
                        findViewById<EditText>(R.id.search_input).text.toString().trim())
                }

            }
        })
        RefreshBinder.bind(
            findViewById<com.brilevik.musicdownload.widget.refresh.MdRefreshLayout>(R.id.search_refresh_view),
            findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.search_list)
        )
        searchAdapter = createSearchAdapter()
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.search_list).adapter =
            searchAdapter
        searchAdapter!!.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // The full current list goes into AppCache before the menu opens. The position
                // passed on to openPlayer indexes this same list.
                AppCache.getInstance().put("song_info_list", adapter.data as MutableList<SongInfo>)
                val info = (adapter.data as MutableList<SongInfo>)[position]
                showSongMenu(info, position)
            }

        })
    }

    /**
     * Sends the tapped row's position and a fixed source tag to PlayerActivity.
     */
    private fun openPlayer(index: Int) {
        val intent = Intent(this@SearchActivity, PlayerActivity::class.java)
        intent.putExtra("EXTRA_INDEX", index)
        intent.putExtra("source_from", "search_page")
        startActivity(intent)
    }

    /**
     * Builds an adapter with no data and prepares the empty view. The view is stored in emptyView
     * but not attached here.
     */
    private fun createSearchAdapter(): SearchResultAdapter {
        val adapter = SearchResultAdapter(null)
        val view = EmptyView(this).apply {
            setOnClickListener {
                if (!TextUtils.isEmpty(keyword)){
                    performSearch(false, keyword)
                } else{
                    performSearch(false, this@SearchActivity.findViewById<EditText>(R.id.search_input).text.toString().trim())
                }
            }
        }
        // Load-more stays off until a search succeeds; the success callback in performSearch turns
        // it on.
        findViewById<MdRefreshLayout>(R.id.search_refresh_view).setEnableLoadMore(false)
        view.setEmptyBg(R.color.gray_f8f8)
        emptyView = view
        return adapter
    }

    /**
     * A search runs only when the intent carried a non-empty keyword. The editor listener is
     * installed either way.
     */
    private fun restoreKeyword() {
        if (!TextUtils.isEmpty(keyword)) {
            performSearch(false, keyword)
            findViewById<EditText>(R.id.search_input).setText(keyword)
        }

        setupSearchAction()
    }

    /**
     * Send, Done and Search actions all start a fresh search with the trimmed input text.
     */
    private fun setupSearchAction() {
        findViewById<EditText>(R.id.search_input).setOnEditorActionListener(
            TextView.OnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_ACTION_SEARCH
                ) {
                    performSearch(
                        false,
                        findViewById<EditText>(R.id.search_input).text.toString().trim()
                    )
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                false
            })
    }

    /**
     * 显示音乐操作菜单
     * @param song 音乐数据
     */
    private fun showSongMenu(song: SongInfo, position: Int) {
        // Each call builds a new dialog. Dropping the old reference does not dismiss it.
        val builder = MenuDialog.MenuDialogBuilder(this)
        if (menuDialog != null) {
            menuDialog = null
        }
        menuDialog = builder
            .setTitle(song.songName)
            .setCancelable(true)
            .setCanceledOnTouchOutside(true)
            .setOnJumpClickListener(View.OnClickListener {
                // Every action first passes ClickUtils.isClickAllowed and a connectivity check.
                // When offline it only shows a toast and closes the menu.
                if (ClickUtils.isClickAllowed()) {
                    if (!NetworkUtils.isNetworkConnected(this)) {
                        ToastUtils.show(getString(R.string.str_no_network))
                        dismissMenuIfShowing()
                        return@OnClickListener
                    }
                    // Passes the song's description to ActivityLauncher.openUrl, then logs the
                    // click under two analytics calls.
                    ActivityLauncher.openUrl(this, song.description)
                    dismissMenuIfShowing()
                    val bundle = Bundle()
                    bundle.putString("jump_click", "yes")
                    logEvent("search_cc_title", bundle)
                    logFacebookEvent(this, "search_cc_click")
                }
            })
            .setOnDownloadClickListener(View.OnClickListener {
                if (ClickUtils.isClickAllowed()) {
                    if (!NetworkUtils.isNetworkConnected(this)) {
                        ToastUtils.show(getString(R.string.str_no_network))
                        dismissMenuIfShowing()
                        return@OnClickListener
                    }
                    // The quality picker opens before the menu is dismissed, and the real download
                    // starts from that picker.
                    showQualityDialog(song)
                    dismissMenuIfShowing()
                    val bundle = Bundle()
                    bundle.putString("download_click", "yes")
                    logEvent("search_download", bundle)
                    logFacebookEvent(this, "search_download_click")
                }
            })
            .setOnPlayClickListener(View.OnClickListener {
                if (ClickUtils.isClickAllowed()) {
                    if (!NetworkUtils.isNetworkConnected(this)) {
                        ToastUtils.show(getString(R.string.str_no_network))
                        dismissMenuIfShowing()
                        return@OnClickListener
                    }

                    //需要在设置里设置是否允许手机网络播放
                    if (!PlaybackUtils.isMobileNetworkPlayAllowed() && !NetworkUtils.isWifiConnected(this)) {
                        // Playback stops here on a mobile connection unless the setting allows it.
                        // Wi-Fi always passes this check.
                        ToastUtils.show(getString(R.string.str_play_only_wifi))
                        dismissMenuIfShowing()
                        return@OnClickListener
                    }
                    openPlayer(position)
                    dismissMenuIfShowing()
                    val bundle = Bundle()
                    bundle.putString("play_click", "yes")
                    logEvent("search_play", bundle)
                    logFacebookEvent(this, "search_play_click")
                }
            })
            .build()
    }

    /**
     * @param song 音乐实体[SongInfo]
     */
    private fun showQualityDialog(song: SongInfo) {
        val dialog = MaterialDialog(this)
        dialog.title(-1, song.songName)
        // Quality choices come from R.array.download_quality with the first item preselected. The
        // chosen index is turned into an audio type string by AudioTypeUtils.
        dialog.listItemsSingleChoice(res = R.array.download_quality, initialSelection = 0,
            selection = { dialog, index, text ->
                val quality = AudioTypeUtils.getAudioType(index)
                downloadSong(song, quality)
            })
        // The positive button only dismisses the dialog; downloading starts from the selection
        // callback.
        dialog.positiveButton { dialog.dismiss() }
        dialog.show()
    }

    private fun downloadSong(song: SongInfo, quality: String) {
        // Requests track details for this song at the chosen quality. Only the song, album and
        // artist ids and the song name are filled in.
        TrackApi.getInstance().getTrackInfo(this, "", "", "", song.songId, song.albumId, "", song.artistId,
            "", song.songName, "", "", "", quality, "", "", false,
            Consumer<TrackResponse> { response ->
                if (response != null) {
                    // A null response is ignored with no message. A response with an empty or null
                    // result list shows the download-failed toast.
                    val model = response.results
                    if (model == null || model.isEmpty()) {
                        ToastUtils.show(getString(R.string.download_fail))
                        return@Consumer
                    }
                    // Only the first converted entry is handed to DownloadTask.
                    val downloadInfo = DataUtils.toSongInfoList(model)[0]
                    if (downloadInfo != null) {
                        DownloadTask(this, downloadInfo)
                    }
                }
            },
            Consumer<Throwable> {
                // Any request error produces the same failure toast as an empty result.
                ToastUtils.show(getString(R.string.download_fail))
            })
    }

    private fun dismissMenuIfShowing() {
        // The elvis operator treats a null dialog as not showing, so this is a no-op before any
        // menu exists.
        if (menuDialog?.isShowing ?: false) {
            menuDialog!!.dismiss()
        }
    }

    /**
     * A fresh search (isLoadMore false) resets paging and saves the keyword. Load-more keeps the
     * saved offset and stops at maxCount.
     */
    private fun performSearch(isLoadMore: Boolean, keyword: String?) {
        this.isLoadMore = isLoadMore
        KeyboardUtils.hideKeyboard(this, findViewById(R.id.search_input))
        if (isLoadMore) {
            // With pageCount at 200, the layout is told there is no more data and no request is
            // sent.
            if (pageCount >= maxCount) {
                findViewById<MdRefreshLayout>(R.id.search_refresh_view).finishLoadMoreWithNoMoreData()
                return
            }
        } else{
            // The offset is reset to 0 before the empty-keyword check.
            pageCount = 10
            if (TextUtils.isEmpty(keyword)) {
                ToastUtils.show(getString(R.string.search_not_empty_tip))
                return
            }
            this.keyword = keyword
            findViewById<EditText>(R.id.search_input).clearFocus()
        }
        // The page size is always "10" and the offset is pageCount - 10. For example, pageCount 30
        // requests items 20 to 29, sorted by popularity_total. The final flag is true only for
        // fresh searches.
        TrackApi.getInstance().getTrackList(this, 10.toString(), "", (pageCount - 10).toString(),
            "", "", "", "", AudioTypeUtils.getDefaultAudioType(), "", keyword, "popularity_total", !isLoadMore,
            Consumer<TrackResponse> { response ->
                ProgressDialogUtils.dismiss()
                findViewById<MdRefreshLayout>(R.id.search_refresh_view).finishLoadMore()
                // Load-more is enabled on every successful reply. handleSearchResponse turns it
                // back off when the page is empty.
                findViewById<MdRefreshLayout>(R.id.search_refresh_view).setEnableLoadMore(true)
                handleSearchResponse(response)
            },
            Consumer<Throwable> {
                ProgressDialogUtils.dismiss()
                LogUtil.log(
                    "search error: " + it.message
                )
                findViewById<MdRefreshLayout>(R.id.search_refresh_view).finishLoadMore()
                // Rows already loaded stay on screen after an error, and load-more stays usable so
                // the user can try again. The no-network view appears only when the list is empty.
                val count = searchAdapter?.data?.size ?: 0
                if (count == 0) {
                    emptyView!!.showNoNetwork()
                    searchAdapter!!.setEmptyView(emptyView!!)
                    findViewById<MdRefreshLayout>(R.id.search_refresh_view).setEnableLoadMore(false)
                }
            })
    }

    private fun handleSearchResponse(
        response: TrackResponse?
    ) {
        // A reply with no headers is dropped silently. The loading indicator was already finished
        // by the caller.
        if (response == null || response.headers == null) {
            return
        }
        val headerModel = response.headers
        // Only code 0 is handled. Any other code leaves the list and pageCount unchanged.
        if (headerModel!!.code == 0) {
            val models = response.results
            if (models == null || models.isEmpty()) {
                // A fresh search that finds nothing clears the previous results.
                if (!this.isLoadMore) searchAdapter!!.setNewData(null)
                // During load-more the loaded rows are kept. Load-more is still disabled, which
                // marks the end of paging.
                emptyView!!.showNoDataState()
                searchAdapter!!.setEmptyView(emptyView!!)
                findViewById<com.brilevik.musicdownload.widget.refresh.MdRefreshLayout>(R.id.search_refresh_view).setEnableLoadMore(
                    false
                )
                return
            }
            // Append for load-more, replace for a fresh search. Both convert the response models
            // through DataUtils.
            if (this.isLoadMore) {
                val downloadInfoList = DataUtils.toSongInfoList(models)
                searchAdapter!!.addData(downloadInfoList)
            } else {
                val infoList = DataUtils.toSongInfoList(models)
                searchAdapter!!.setNewData(infoList)
            }
            // Advances the offset only after a non-empty page. From 10 it becomes 20, so the next
            // load-more asks for offset 10.
            pageCount += 10
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up navigation calls the overridden finish, so the slide-out animation plays before the
        // activity closes.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showResultAnimation() {
        val anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom)
        anim.duration = 300
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                // The container becomes visible when the animation starts, so it is not shown
                // before the slide begins.
                findViewById<RelativeLayout>(R.id.search_result_container)!!.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {
                resultShown = true
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        findViewById<RelativeLayout>(R.id.search_result_container)!!.startAnimation(anim)
    }

    override fun finish() {
        // Does not close the activity right away. The real finish runs when the slide-out ends,
        // about 300 ms later. The keyboard is hidden at once.
        hideResultAnimation()
        KeyboardUtils.hideKeyboard(this, findViewById(R.id.search_input))
    }

    private fun hideResultAnimation() {
        val anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom)
        anim.duration = 300
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                findViewById<RelativeLayout>(R.id.search_result_container)!!.visibility = View.GONE
                // Calls the base finish, skipping this override, and then sets the exit
                // transition.
                super@SearchActivity.finish()
                overridePendingTransition(
                    R.anim.slide_in_right_no_alpha,
                    R.anim.slide_out_right_no_alpha
                )
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        findViewById<RelativeLayout>(R.id.search_result_container)!!.startAnimation(anim)
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        // The result container slides in once, after the window's enter transition completes.
        if (!resultShown) {
            showResultAnimation()
        }
    }

    override fun onDestroy() {
        // Closes any open song menu before the activity is destroyed.
        dismissMenuIfShowing()
        super.onDestroy()
    }
}
