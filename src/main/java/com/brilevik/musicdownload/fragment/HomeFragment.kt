/*
 * Builds the home screen: two track rows (monthly downloads and monthly listens), a trending-tag
 * view, and two rows of genres and instruments. The genre and instrument rows come from fixed
 * lists in DataUtils. The track rows and the trending view are filled by three requests that
 * loadTracks sends on start, on pull-to-refresh and when an empty view is tapped. Tapping a track
 * caches the whole row as SongInfo objects and opens a menu whose jump, download and play actions
 * each check the network first. Download goes from a quality dialog to a track-info request to
 * DownloadTask, while play opens PlayerActivity at the tapped index.
 */
package com.brilevik.musicdownload.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.brilevik.musicdownload.R
import com.brilevik.musicdownload.api.TrackApi
import com.brilevik.musicdownload.activity.BaseActivity
import com.brilevik.musicdownload.activity.GenresDetailActivity
import com.brilevik.musicdownload.activity.PlayerActivity
import com.brilevik.musicdownload.activity.SongsDetailActivity
import com.brilevik.musicdownload.adapter.GenresAdapter
import com.brilevik.musicdownload.base.GlideApp
import com.brilevik.musicdownload.bean.model.GenesModel
import com.brilevik.musicdownload.bean.model.SongInfo
import com.brilevik.musicdownload.bean.model.TrackModel
import com.brilevik.musicdownload.bean.model.TrendingSearchData
import com.brilevik.musicdownload.bean.response.TrackResponse
import com.brilevik.musicdownload.cache.AppCache
import com.brilevik.musicdownload.dialog.MenuDialog
import com.brilevik.musicdownload.util.ActivityLauncher
import com.brilevik.musicdownload.util.AudioTypeUtils
import com.brilevik.musicdownload.util.ClickUtils
import com.brilevik.musicdownload.util.DataUtils
import com.brilevik.musicdownload.util.DownloadTask
import com.brilevik.musicdownload.util.LogUtil
import com.brilevik.musicdownload.util.NetworkUtils
import com.brilevik.musicdownload.util.PlaybackUtils
import com.brilevik.musicdownload.util.ProgressDialogUtils
import com.brilevik.musicdownload.util.ToastUtils
import com.brilevik.musicdownload.widget.EmptyView
import com.brilevik.musicdownload.widget.FlowView
import com.brilevik.musicdownload.widget.NiceImageView
import com.brilevik.musicdownload.widget.refresh.MdRefreshLayout

/**
 * Keeps adapters, empty views and the menu dialog in fields, so the loadTracks callbacks and
 * dialog handlers reach the same instances that initViews attached to the lists.
 */
class HomeFragment : Fragment() {
    /**
     * Null until initViews assigns it; showTopDownloadList dereferences it with !!, so that
     * callback relies on initViews having run.
     */
    private var topDownloadAdapter: PopDownloadAdapter? = null
    /**
     * Holds only the most recently built menu; dismissMenuDialog and onDestroy act on this
     * instance alone.
     */
    private var menuDialog: MenuDialog? = null
    /**
     * Reused for both the no-data and the no-network state; the two show methods switch its mode
     * before giving it to the adapter.
     */
    private var topDownloadEmptyView: EmptyView? = null
    private var topListenEmptyView: EmptyView? = null
    private var topListenAdapter: PopDownloadAdapter? = null
    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    /**
     * initViews calls requireView throughout, so it can only run from here, once onCreateView has
     * returned a view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        // Load-more is turned off, so this layout only ever refreshes; each pull reloads all three
        // track requests through loadTracks.
        requireView().findViewById<MdRefreshLayout>(R.id.home_refresh_view).setEnableLoadMore(false);
        requireView().findViewById<MdRefreshLayout>(R.id.home_refresh_view).setOnRefreshListener(OnRefreshListener { loadTracks() })
        // Sends the requests before the adapters and empty views below are assigned; the display
        // methods read those fields when the results arrive.
        loadTracks()

        //top download
        requireView().findViewById<RecyclerView>(R.id.top_download_list_view).layoutManager =
            LinearLayoutManager(activity).apply { orientation = LinearLayoutManager.HORIZONTAL }
        // Setting fixed size here and on the other rows tells RecyclerView that data changes do
        // not alter the list's own size.
        requireView().findViewById<RecyclerView>(R.id.top_download_list_view).setHasFixedSize(true)
        // Keeps the horizontal row from taking focus inside the scrolling home layout.
        requireView().findViewById<RecyclerView>(R.id.top_download_list_view).isFocusable = false
        // Starts with no data; showTopDownloadList later swaps in the results with setNewData.
        topDownloadAdapter = PopDownloadAdapter(null)
        val topDownloadEmptyTmp = EmptyView(requireContext())
        // Tapping the empty view retries all three requests, not just this row.
        topDownloadEmptyTmp.setOnClickListener { loadTracks() }
        requireView().findViewById<MdRefreshLayout>(R.id.home_refresh_view).setEnableLoadMore(false);
        topDownloadEmptyTmp.setEmptyBg(R.color.gray_f8f8)
        topDownloadEmptyView = topDownloadEmptyTmp
        // The same layout is inflated twice because a view can have only one parent, so the header
        // and the footer each need their own instance.
        val headerViewDownload =
            LayoutInflater.from(activity).inflate(R.layout.pop_header_view, null)
        val footerViewDownload =
            LayoutInflater.from(activity).inflate(R.layout.pop_header_view, null)
        // The title opens the full list with source_type 1; the listen row uses 2 for the same
        // activity.
        requireView().findViewById<LinearLayout>(R.id.ll_download_title).setOnClickListener {
            val intent = Bundle().apply {
                putInt("source_type", 1)
            }
            ActivityLauncher.launch(
                activity,
                intent,
                SongsDetailActivity::class.java,
                false
            )
            (activity as BaseActivity).logEvent("home_top_download_title", Bundle().apply {
                putString("jump_click", "yes")
            })
        }
        // An index of -1 appends, and HORIZONTAL lays the header and footer out beside the cards
        // rather than above and below them.
        topDownloadAdapter!!.addHeaderView(headerViewDownload, -1, LinearLayout.HORIZONTAL)
        topDownloadAdapter!!.addFooterView(footerViewDownload, -1, LinearLayout.HORIZONTAL)
        requireView().findViewById<RecyclerView>(R.id.top_download_list_view).adapter =
            topDownloadAdapter
        // position indexes the adapter's data, so the same number selects the song here and is
        // later sent to PlayerActivity. For example, tapping the third card gives position 2,
        // songItems[2], and a player opened at index 2.
        topDownloadAdapter!!.setOnItemClickListener { adapter, view1, position ->
            val trackData = adapter.data as MutableList<TrackModel>
            val songItems = DataUtils.toSongInfoList(trackData)
            // Each tap overwrites the cached list, so the row tapped last decides which list is
            // stored under "song_info_list".
            AppCache.getInstance().put("song_info_list", songItems)
            val songInfo = songItems[position]
            showMenuDialog(songInfo, position)
        }
        //end

        //top listen
        val topListenEmptyTmp = EmptyView(requireContext())
        // Like the download row, a tap here reloads every section.
        topListenEmptyTmp.setOnClickListener { loadTracks() }
        requireView().findViewById<MdRefreshLayout>(R.id.home_refresh_view).setEnableLoadMore(false);
        topListenEmptyTmp.setEmptyBg(R.color.gray_f8f8)
        topListenEmptyView = topListenEmptyTmp
        // Same adapter class as the download row, with separate data and a separate empty view.
        topListenAdapter = PopDownloadAdapter(null)
        requireView().findViewById<RecyclerView>(R.id.top_listen_list_view).layoutManager =
            LinearLayoutManager(activity).apply { orientation = LinearLayoutManager.HORIZONTAL }
        requireView().findViewById<RecyclerView>(R.id.top_listen_list_view).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.top_listen_list_view).isFocusable = false
        val headerViewListen = LayoutInflater.from(activity).inflate(R.layout.pop_header_view, null)
        val footerViewListen = LayoutInflater.from(activity).inflate(R.layout.pop_header_view, null)
        requireView().findViewById<LinearLayout>(R.id.ll_listen_title).setOnClickListener {
            val intent = Bundle().apply {
                putInt("source_type", 2)
            }
            ActivityLauncher.launch(
                activity,
                intent,
                SongsDetailActivity::class.java,
                false
            )
            (activity as BaseActivity).logEvent("home_top_listen_title", Bundle().apply {
                putString("jump_click", "yes")
            })
        }
        topListenAdapter!!.addHeaderView(headerViewListen, -1, LinearLayout.HORIZONTAL)
        topListenAdapter!!.addFooterView(footerViewListen, -1, LinearLayout.HORIZONTAL)
        requireView().findViewById<RecyclerView>(R.id.top_listen_list_view).adapter = topListenAdapter
        // Same flow as the download row: convert the listen data, cache it under the shared key,
        // then open the menu for the tapped position.
        topListenAdapter!!.setOnItemClickListener { adapter, view1, position ->
            val trackData = adapter.data as MutableList<TrackModel>
            val songItems = DataUtils.toSongInfoList(trackData)
            AppCache.getInstance().put("song_info_list", songItems)
            val songInfo = songItems[position]
            showMenuDialog(songInfo, position)
        }
        //end
        setupGenres()
        setupInstruments()
    }

    /**
     * Fills the instrument row from DataUtils.getCategoryList; its title opens
     * GenresDetailActivity with type_from "Instrument".
     */
    private fun setupInstruments() {
        requireView().findViewById<RecyclerView>(R.id.instrument_list_view).layoutManager =
            LinearLayoutManager(activity).apply { orientation = LinearLayoutManager.HORIZONTAL }
        requireView().findViewById<RecyclerView>(R.id.instrument_list_view).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.instrument_list_view).isFocusable = false
        val headerView = LayoutInflater.from(activity).inflate(R.layout.pop_header_view, null)
        val footerView = LayoutInflater.from(activity).inflate(R.layout.pop_header_view, null)
        requireView().findViewById<LinearLayout>(R.id.ll_instrument_title).setOnClickListener {
            val intent = Bundle().apply {
                putString("type_from", "Instrument")
            }
            ActivityLauncher.launch(
                activity,
                intent,
                GenresDetailActivity::class.java,
                false
            )
            (activity as BaseActivity).logEvent("home_instrument_title", Bundle().apply {
                putString("jump_click", "yes")
            })
        }
        val dataList: List<GenesModel> = DataUtils.getCategoryList()
        val adapter = GenresAdapter(dataList)
        adapter.addHeaderView(headerView, -1, LinearLayout.HORIZONTAL)
        adapter.addFooterView(footerView, -1, LinearLayout.HORIZONTAL)
        requireView().findViewById<RecyclerView>(R.id.instrument_list_view).adapter = adapter
        // The trending view belongs to the trending section, but its focus is turned off here
        // along with the row setup.
        requireView().findViewById<FlowView>(R.id.trending_view).isFocusable = false
    }

    /**
     * Mirrors setupInstruments with DataUtils.getGenreList and type_from "Genres"; this row is not
     * marked unfocusable.
     */
    private fun setupGenres() {
        requireView().findViewById<RecyclerView>(R.id.genres_list_view).layoutManager =
            LinearLayoutManager(activity).apply { orientation = LinearLayoutManager.HORIZONTAL }
        requireView().findViewById<RecyclerView>(R.id.genres_list_view).setHasFixedSize(true)
        val headerView = LayoutInflater.from(activity).inflate(R.layout.pop_header_view, null)
        val footerView = LayoutInflater.from(activity).inflate(R.layout.pop_header_view, null)
        requireView().findViewById<LinearLayout>(R.id.ll_genres_title).setOnClickListener {
            val intent = Bundle().apply {
                putString("type_from", "Genres")
            }
            ActivityLauncher.launch(
                activity,
                intent,
                GenresDetailActivity::class.java,
                false
            )
            (activity as BaseActivity).logEvent("home_genres_title", Bundle().apply {
                putString("jump_click", "yes")
            })
        }
        val dataList: List<GenesModel> = DataUtils.getGenreList()
        val adapter = GenresAdapter(dataList)
        adapter.addHeaderView(headerView, -1, LinearLayout.HORIZONTAL)
        adapter.addFooterView(footerView, -1, LinearLayout.HORIZONTAL)
        requireView().findViewById<RecyclerView>(R.id.genres_list_view).adapter = adapter
    }

    /**
     * Takes no arguments; all state is built in onViewCreated.
     */
    companion object {
        fun newInstance() = HomeFragment()
    }

    /**
     * Sends three independent requests: "30" with "popularity_week" for the trending tags, and "9"
     * with "downloads_month" or "listens_month" for the two rows. Each callback dismisses the
     * progress dialog and ends the refresh, so the first reply to arrive stops the spinner.
     */
    private fun loadTracks() {
        // When offline, nothing is sent; the user gets a toast, the spinner stops, and the lists
        // keep their current content.
        if (!NetworkUtils.isNetworkConnected(requireContext())) {
            ToastUtils.show(getString(R.string.str_no_network))
            hideRefresh()
            return
        }
        // Only the second and third arguments and the audio type are set; every other filter is
        // passed as an empty string.
        TrackApi.getInstance().getTrackList(
            requireActivity(),
            "30",
            "popularity_week",
            "",
            "",
            "",
            "",
            "",
            AudioTypeUtils.getDefaultAudioType(),
            "",
            "",
            "",
            true,
            {
                ProgressDialogUtils.dismiss()
                hideRefresh()
                showTrendingList(it)
            },
            {
                ProgressDialogUtils.dismiss()
                hideRefresh()
                showTopDownloadErrorState()
            }
        )
        // The download row's request; its failure branch is the only one that shows a toast.
        TrackApi.getInstance().getTrackList(
            requireActivity(),
            "9",
            "downloads_month",
            "",
            "",
            "",
            "",
            "",
            AudioTypeUtils.getDefaultAudioType(),
            "",
            "",
            "",
            true,
            {
                ProgressDialogUtils.dismiss()
                hideRefresh()
                showTopDownloadList(it)
            },
            {
                // Stopping the spinner comes before the error state, as in the other branches, so
                // a failed reload does not leave the refresh indicator running.
                hideRefresh()

                ProgressDialogUtils.dismiss()
                showTopDownloadErrorState()
                // Only this request shows a toast on failure, so one failed load gives one toast,
                // not three; none once the fragment has left its activity.
                context?.let { ToastUtils.show(it.getString(R.string.str_no_network)) }

            }
        )
        // The listen row's request; a failure switches only the listen row's empty view to the
        // no-network state.
        TrackApi.getInstance().getTrackList(
            requireActivity(),
            "9",
            "listens_month",
            "",
            "",
            "",
            "",
            "",
            AudioTypeUtils.getDefaultAudioType(),
            "",
            "",
            "",
            true,
            {
                ProgressDialogUtils.dismiss()
                hideRefresh()
                showTopListenList(it)
            },
            {
                ProgressDialogUtils.dismiss()
                hideRefresh()
                showTopListenErrorState()
            }
        )
    }

    /**
     * A reply can arrive after the view is gone, so the nullable view lookup guards the
     * requireView call, which would throw when there is no view.
     */
    private fun hideRefresh() {
        if (null != view?.findViewById<MdRefreshLayout>(R.id.home_refresh_view)) {
            requireView().findViewById<MdRefreshLayout>(R.id.home_refresh_view).finishRefresh()
        }
    }

    /**
     * A null or empty result shows the no-data view; otherwise the row's container is made visible
     * and its data replaced. The container is never hidden again here.
     */
    private fun showTopDownloadList(results: TrackResponse) {
        if (results.results.isNullOrEmpty()) {
            showTopDownloadEmpty()
        } else {
            view?.findViewById<LinearLayout>(R.id.ll_top_download)?.visibility=View.VISIBLE
            topDownloadAdapter!!.setNewData(results.results)
        }
    }

    /**
     * Does nothing unless both the empty view and the adapter already exist, so an early reply is
     * dropped rather than crashing.
     */
    private fun showTopDownloadEmpty() {
        topDownloadEmptyView?.let {
            if (null != topDownloadAdapter) {
                it.showEmptyNoData()
                topDownloadAdapter!!.setEmptyView(it)
            }
        }
    }

    /**
     * Same guard as the empty case, but puts the view in its no-network state.
     */
    private fun showTopDownloadErrorState() {
        topDownloadEmptyView?.let {
            if (null != topDownloadAdapter) {
                it.showNoNetwork()
                topDownloadAdapter!!.setEmptyView(it)
            }
        }
    }

    /**
     * The listen row's version of showTopDownloadEmpty, with the same null guards.
     */
    private fun showTopListenEmpty() {
        topListenEmptyView?.let {
            if (null != topListenAdapter) {
                it.showEmptyNoData()
                topListenAdapter!!.setEmptyView(it)
            }
        }
    }

    /**
     * The listen row's version of the no-network state.
     */
    private fun showTopListenErrorState() {
        topListenEmptyView?.let {
            if (null != topListenAdapter) {
                it.showNoNetwork()
                topListenAdapter!!.setEmptyView(it)
            }
        }
    }

    /**
     * Same rules as showTopDownloadList, applied to the ll_top_listen container and the listen
     * adapter.
     */
    private fun showTopListenList(results: TrackResponse) {
        if (results.results.isNullOrEmpty()) {
            showTopListenEmpty()
        } else {
            view?.findViewById<LinearLayout>(R.id.ll_top_listen)?.visibility=View.VISIBLE
            topListenAdapter!!.setNewData(results.results)
        }
    }

    /**
     * Hides the trending section on an empty result. Otherwise it turns each track into a tag with
     * id, name as the title and prourl as the url, so 30 results give 30 tags.
     */
    private fun showTrendingList(results: TrackResponse) {
        if (results.results.isNullOrEmpty()) {
            view?.findViewById<LinearLayout>(R.id.ll_top_search)?.visibility=View.GONE
        } else {
            view?.findViewById<LinearLayout>(R.id.ll_top_search)?.visibility=View.VISIBLE

            val data = ArrayList<TrendingSearchData>()
            for (index in results.results!!.indices) {
                val trendingSearchData = TrendingSearchData()
                val item = results.results!![index]
                trendingSearchData.id = item.id
                trendingSearchData.title = item.name
                trendingSearchData.url = item.prourl
                data.add(trendingSearchData)
            }
            // setData must come before fillTrendingViews, which builds the tags from the data just
            // set.
            view?.findViewById<FlowView>(R.id.trending_view)?.setData(activity, data)
            view?.findViewById<FlowView>(R.id.trending_view)?.fillTrendingViews(false)
        }
    }

    /**
     * Builds a menu for one song. Each action is throttled by ClickUtils and checks the network,
     * and when offline it shows a toast and closes the menu. position is kept only for the play
     * action.
     */
    private fun showMenuDialog(songInfo: SongInfo, position: Int) {
        val builder = MenuDialog.MenuDialogBuilder(activity)
        // The previous dialog reference is dropped, not dismissed, before the new one is built.
        if (null != menuDialog) {
            menuDialog = null
        }
        menuDialog = builder.setTitle(songInfo.songName).setTitleVisible(true)
            .setCancelable(true)
            .setOnJumpClickListener {
                // Ignores repeated taps that ClickUtils does not allow, so one press starts at
                // most one action.
                if (ClickUtils.isClickAllowed()) {
                    if (!NetworkUtils.isNetworkConnected(activity)) {
                        ToastUtils.show(getString(R.string.str_no_network))
                        dismissMenuDialog()
                        return@setOnJumpClickListener
                    }
                    //激活网页
                    ActivityLauncher.openUrl(activity, songInfo.description)
                    //关闭冒泡窗口
                    dismissMenuDialog()
                    (activity as BaseActivity).logEvent("home_menu_cc", Bundle().apply {
                        putString("jump_click", "yes")
                    })
                    (activity as BaseActivity).logFacebookEvent(requireActivity(), "home_menu_cc")
                }

            }
            .setOnDownloadClickListener {
                // Opens the quality dialog before closing the menu; the download itself starts
                // only after a quality is chosen.
                if (ClickUtils.isClickAllowed()) {
                    if (!NetworkUtils.isNetworkConnected(activity)) {
                        ToastUtils.show(getString(R.string.str_no_network))
                        dismissMenuDialog()
                        return@setOnDownloadClickListener
                    }
                    //进行下载的操作
                    showQualityChoice(songInfo)
                    //关闭冒泡窗口
                    dismissMenuDialog()
                    (activity as BaseActivity).logEvent("home_menu_download", Bundle().apply {
                        putString("download_click", "yes")
                    })
                    (activity as BaseActivity).logFacebookEvent(requireActivity(), "home_menu_download")
                }

            }
            .setOnPlayClickListener {
                // Playback also needs Wi-Fi unless mobile-network playback is allowed; when it is
                // blocked, a toast is shown and nothing is logged.
                if (ClickUtils.isClickAllowed()) {
                    if (!NetworkUtils.isNetworkConnected(activity)) {
                        ToastUtils.show(getString(R.string.str_no_network))
                        dismissMenuDialog()
                        return@setOnPlayClickListener
                    }
                    //进行播放的操作
                    if (PlaybackUtils.isMobileNetworkPlayAllowed() || NetworkUtils.isWifiConnected(
                            activity
                        )
                    ) {
                        // Opens the player at the tapped position within the list cached under
                        // "song_info_list".
                        openPlayerAt(position)
                    } else {
                        ToastUtils.show(getString(R.string.str_play_only_wifi))
                        dismissMenuDialog()
                        return@setOnPlayClickListener
                    }
                    //关闭冒泡窗口
                    dismissMenuDialog()
                    (activity as BaseActivity).logEvent("home_menu_play", Bundle().apply {
                        putString("play_click", "yes")
                    })
                    (activity as BaseActivity).logFacebookEvent(requireActivity(), "home_menu_play")
                }

            }
            .build()
    }

    /**
     * Offers the qualities from R.array.download_quality with the first one preselected. Because
     * the dialog has a positive button, the chosen index is delivered when that button is pressed,
     * not when a row is tapped.
     */
    private fun showQualityChoice(songInfo: SongInfo) {
        MaterialDialog(requireContext()).apply {
            title(-1, songInfo.songName)
            listItemsSingleChoice(
                R.array.download_quality,
                initialSelection = 0
            ) { dialog, index, text ->
                val audioType = AudioTypeUtils.getAudioType(index)
                // The row index is turned into an audio type by AudioTypeUtils, so the order of
                // the array entries must match that mapping.
                requestAndDownload(songInfo, audioType)
            }
            positiveButton {
                dismiss()
            }
            show()
        }
    }

    /**
     * Asks for track info in the chosen audio type and downloads the first result only if it has
     * the same songId. For example, asking for song 123 and getting 123 back downloads the fetched
     * info; getting 456 back downloads the original songInfo.
     */
    private fun requestAndDownload(songInfo: SongInfo, audioType: String) {
        TrackApi.getInstance().getTrackInfo(
            activity, "", "", "", songInfo.songId, songInfo.albumId, "", songInfo.artistId, "",
            songInfo.songName, "", "", "", audioType, "", "", false,
            {
                // A null response starts no download at all.
                if (null != it) {
                    // An empty result falls back to the song as it was tapped.
                    if (it.results == null || it.results!!.isEmpty()) {
                        DownloadTask(activity, songInfo)
                    } else {
                        val convertData = DataUtils.toSongInfoList(it.results)
                        LogUtil.log("convertData: ${convertData.size}")
                        // Only the first converted entry is checked; any further results are
                        // ignored.
                        val songInfoTmp = convertData[0]
                        if (null == songInfoTmp || songInfoTmp.songId != songInfo.songId) {
                            DownloadTask(activity, songInfo)
                        } else {
                            DownloadTask(activity, songInfoTmp)
                        }
                    }
                }
            },
            {
                // A failed request only shows a toast; no download is started.
                ToastUtils.show(getString(R.string.str_no_network))
            }
        )

    }

    /**
     * Sends only the index and a source tag; the song list itself is passed through the cache.
     */
    private fun openPlayerAt(index: Int) {
        val intent = Intent(activity, PlayerActivity::class.java)
        intent.putExtra("EXTRA_INDEX", index)
        intent.putExtra("source_from", "home_common_page")
        startActivity(intent)
    }

    /**
     * Shared by both track rows; binds each TrackModel to the home_pop_item card.
     */
    inner class PopDownloadAdapter(tracks: List<TrackModel>?) :
        BaseQuickAdapter<TrackModel, BaseViewHolder>(R.layout.home_pop_item, tracks) {
        override fun convert(holder: BaseViewHolder, item: TrackModel) {
            bindTrackItem(holder, item)
        }

        /**
         * With a null track, the views are left unchanged.
         */
        protected fun bindTrackItem(holder: BaseViewHolder?, track: TrackModel?) {
            val mNivCover = holder!!.getView<NiceImageView>(R.id.iv_pop_icon)
            val mNivTitle = holder.getView<TextView>(R.id.tv_pop_name)

            track?.let {
                LogUtil.log("name: ${track.name}")
                LogUtil.log("image: ${track.image}")
                mNivTitle.text = it.name
                // Uses the adapter's own context for Glide, and shows ic_dafault until the cover
                // loads.
                GlideApp.with(mContext).load(it.image).placeholder(R.drawable.ic_dafault)
                    .into(mNivCover)
            }
        }


    }

    /**
     * Checks isShowing, so calling it after the menu has already closed does nothing.
     */
    private fun dismissMenuDialog() {
        if (menuDialog != null && menuDialog!!.isShowing) {
            menuDialog!!.dismiss()

        }
    }

    /**
     * Closes any open menu first; the trending view is reset only if the fragment still has a view
     * at this point.
     */
    override fun onDestroy() {
        dismissMenuDialog()
        if (null != view?.findViewById<FlowView>(R.id.trending_view)) {
            requireView().findViewById<FlowView>(R.id.trending_view).resetTrending()
        }
        super.onDestroy()
    }

    /**
     * Only calls the superclass; no view state is released here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
