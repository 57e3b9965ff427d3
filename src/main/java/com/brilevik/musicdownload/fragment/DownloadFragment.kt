/*
 * Shows the downloaded songs in a pull-to-refresh list and lets the user play, share, delete or
 * set a song as ringtone. onViewCreated wires the refresh layout and adapter, then calls
 * loadSongs, which queries TrackApi and either fills the adapter sorted by song name or attaches
 * the empty view. Tapping a row builds a DownloadMenuDialog for that song, whose buttons lead to
 * viewSong, MusicFileUtils or confirmDelete. A successful delete calls loadSongs again. The
 * adapter, empty view and current menu are shared fields, and the adapter and empty view must
 * exist before loadSongs' callbacks run because they are dereferenced with !!.
 */
package com.brilevik.musicdownload.fragment

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.brilevik.musicdownload.R
import com.brilevik.musicdownload.api.TrackApi
import com.brilevik.musicdownload.activity.BaseActivity
import com.brilevik.musicdownload.activity.PlayerActivity
import com.brilevik.musicdownload.adapter.DownloadResultAdapter
import com.brilevik.musicdownload.bean.model.SongInfo
import com.brilevik.musicdownload.cache.AppCache
import com.brilevik.musicdownload.dialog.DownloadMenuDialog
import com.brilevik.musicdownload.util.ToastUtils
import com.brilevik.musicdownload.util.MusicFileUtils
import com.brilevik.musicdownload.util.ClickUtils
import com.brilevik.musicdownload.util.FileDeleteUtils
import com.brilevik.musicdownload.util.PlaybackUtils
import com.brilevik.musicdownload.widget.EmptyView
import com.brilevik.musicdownload.widget.refresh.MdRefreshLayout

import io.reactivex.functions.Consumer

import java.io.File

/**
 * 下载界面
 */
class DownloadFragment : Fragment() {

    companion object {
        fun newInstance(): DownloadFragment {
            return DownloadFragment()
        }
    }

    /**
     * Created in createAdapter but attached to the adapter only when a load finds no songs or
     * fails with an empty list.
     */
    private var emptyView: EmptyView? = null // 空数据提示界面
    private var adapter: DownloadResultAdapter? = null//列表适配器
    /**
     * Holds the most recently built menu so dismissMenu and onDestroy can close it.
     */
    private var dialog: DownloadMenuDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_download, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only pull-to-refresh is enabled, and each refresh reloads the whole list rather than
        // appending pages.
        requireView().findViewById<MdRefreshLayout>(R.id.download_refresh_view).setEnableLoadMore(false)
        requireView().findViewById<MdRefreshLayout>(R.id.download_refresh_view).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                loadSongs()
            }

        })
        val listView = requireView().findViewById<RecyclerView>(R.id.download_list_view);
        if (listView != null) {
            listView.layoutManager = LinearLayoutManager(activity!!)
            listView.setHasFixedSize(true)
        }

        // The adapter, and with it emptyView, must be assigned before loadSongs, since both result
        // callbacks use them with !!.
        adapter = createAdapter()
        requireView().findViewById<RecyclerView>(R.id.download_list_view).adapter = adapter
        loadSongs()

        adapter!!.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(listAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // position indexes the adapter's current data, which each loadSongs replaces
                // entirely.
                buildSongMenu(listAdapter.data[position] as SongInfo, position)
            }
        })
    }

    /**
     * 查看音乐，调用系统应用进行播放，失败时打开播放界面
     *
     */
    private fun viewSong(index: Int) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // songUrl is treated as a local file path and is looked up by index in the adapter's
            // current data.
            intent.setDataAndType(Uri.fromFile(File(adapter!!.data[index].songUrl)), "audio/*")
            startActivity(intent)
        } catch (e: Exception) {
            openPlayer(index)
        }
    }

    /**
     * 打开播放界面进行播放
     */
    private fun openPlayer(index: Int) {
        val intent = Intent(activity, PlayerActivity::class.java)
        // Only the index is passed. The list it refers to is put into AppCache under
        // "song_info_list" before viewSong is called.
        intent.putExtra("EXTRA_INDEX", index)
        intent.putExtra("source_from", "download_page")
        startActivity(intent)
    }

    /**
     * 创建下载音乐列表适配器，并创建空数据提示界面
     *
     */
    private fun createAdapter(): DownloadResultAdapter {
        // The adapter starts with no data, and rows arrive through setNewData in loadSongs.
        val adapter = DownloadResultAdapter(null)
        this.emptyView = EmptyView(activity!!).apply {
            this.setEmptyBg(R.color.white)
        }
        return adapter
    }

    /**
     * 加载已经下载完成的音乐文件
     *
     */
    private fun loadSongs() {
        // The first Consumer handles the query result and the second handles failure. Both stop
        // the refresh spinner through view?, so nothing happens there if the view is already gone.
        TrackApi.getInstance().querySongs(activity, Consumer {
            // The result is cast to a mutable list so it can be sorted in place before being
            // handed to the adapter.
            val list = it as MutableList<SongInfo>?
            view?.findViewById<MdRefreshLayout>(R.id.download_refresh_view)?.finishRefresh();//完成刷新
            if (list != null && list.size > 0) {
                if (list.size > 1) {//按照音乐名字顺序排列
                    // compareValues puts null names first and compares the rest case-sensitively,
                    // so names "b", null, "a" become null, "a", "b".
                    list.sortWith(Comparator { lhs, rhs -> compareValues(lhs.songName, rhs.songName) })
                }
                adapter!!.setNewData(list)
            } else {
                // A null or empty result clears the rows and shows the no-data state.
                emptyView!!.showEmptyNoData()
                adapter!!.setNewData(null)
                adapter!!.setEmptyView(emptyView)
            }
        }, Consumer {
            view?.findViewById<MdRefreshLayout>(R.id.download_refresh_view)?.finishRefresh();//完成刷新
            // The no-network state is shown only when nothing is listed, so a failed refresh keeps
            // the previously loaded songs visible.
            val size = if (adapter?.data == null) 0 else adapter?.data?.size
            if (size == 0) {
                emptyView!!.showNoNetwork()
                adapter!!.setEmptyView(emptyView)
            }
        })

    }




    /**
     * 构建菜单
     * @param info
     * @param playIndex
     */
    private fun buildSongMenu(info: SongInfo, playIndex: Int) {
        val builder = DownloadMenuDialog.Builder(activity)
        if (dialog != null) {
            dialog = null
        }
        // Each action runs only when ClickUtils.isClickAllowed() returns true and closes the menu
        // afterwards. Logging casts the host activity to BaseActivity, so the fragment must live
        // in one.
        dialog = builder.setTitle(info.songName)
            .setCancelable(true)
            .setCanceledOnTouchOutside(true)
            .setOnDeleteClickListener { v ->  //删除
                if (ClickUtils.isClickAllowed()) {
                    // The confirmation dialog is opened before the menu is dismissed. It is a
                    // separate MaterialDialog, so closing the menu does not close it.
                    confirmDelete(info)
                    dismissMenu()
                }
            }
            .setOnShareClickListener { v ->  //分享
                if (ClickUtils.isClickAllowed()) {
                    MusicFileUtils.shareSong(requireActivity(), info.songUrl)
                    dismissMenu()
                    (activity as BaseActivity).logEvent("download_menu", Bundle().apply {
                        this.putString("share_click", "yes")
                    })
                }
            }
            .setOnPlayClickListener { v ->
                // 设置播放
                if (ClickUtils.isClickAllowed()) {
                    // 开始播放音乐
                    AppCache.getInstance().put("song_info_list", adapter!!.data)
                    // playIndex is the row position at tap time and matches the list cached just
                    // above, which the in-app player fallback reads.
                    viewSong(playIndex) // play
                    dismissMenu()
                    (activity as BaseActivity).logEvent("download_menu", Bundle().apply {
                        this.putString("play_click", "yes")
                    })
                }
            }
            .setOnRingtoneClickListener { v ->
                // 设置铃声
                if (ClickUtils.isClickAllowed()) {
                    MusicFileUtils.setAsRingtone(requireActivity(), info.songUrl)
                    dismissMenu()
                    (activity as BaseActivity).logEvent("download_menu", Bundle().apply {
                        this.putString("ringtone_click", "yes")
                    })
                }
            }
            .build()

    }

    /**
     * 确认删除文件弹窗
     *
     * @param info
     */
    private fun confirmDelete(info: SongInfo) {
        // Both branches end in deleteSongFile. They differ only in whether the user is asked first
        // and in the event name logged.
        if (PlaybackUtils.shouldConfirmDelete()) {
            val dialog = MaterialDialog(requireActivity())
            dialog.title(-1, getString(R.string.download_delete_song))
            dialog.message(-1, getString(R.string.download_delete_song_tip))
            dialog.positiveButton(click = {
                deleteSongFile(info)
                dialog.dismiss()
                (activity as BaseActivity).logEvent("download_menu", Bundle().apply {
                    this.putString("delete_click_dialog", "yes")
                })
            })
            // Cancelling only closes the dialog and leaves the file untouched.
            dialog.negativeButton(click = { d ->
                dialog.dismiss()
            })
            dialog.show()
        } else {
            deleteSongFile(info)
            (activity as BaseActivity).logEvent("download_menu", Bundle().apply {
                this.putString("delete_click_no_dialog", "yes")
            })
        }
    }

    /**
     * 删除下载的文件
     *
     * @param info
     */
    private fun deleteSongFile(info: SongInfo) {
        // The first Consumer receives the delete result. true reloads the list so the row
        // disappears, while false and the error Consumer both show the failure toast.
        FileDeleteUtils.deleteFile(requireActivity(), info, Consumer {
            if (it) {
                loadSongs()
                ToastUtils.show(requireActivity().getString(R.string.success_delete_file))
            } else {
                ToastUtils.show(requireActivity().getString(R.string.error_delete_file_fail))
            }
        }, Consumer {
            ToastUtils.show(requireActivity().getString(R.string.error_delete_file_fail))
        })
    }

    private fun dismissMenu() {
        // Safe to call before any menu was built or after it was closed, since it checks for null
        // and isShowing.
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }

    override fun onDestroy() {
        // Closes an open menu so it is not left showing once the fragment is destroyed.
        dismissMenu()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
