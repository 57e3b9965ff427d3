/*
 * Runs the home screen: a toolbar with search and settings menu entries, a tab strip over a view
 * pager with a home page and a download page, and a bottom play bar that mirrors the shared
 * playlist manager. The manager is fetched from the application in onResume, where the activity
 * registers as its playlist and progress listener, and it unregisters in onPause, so bar updates
 * arrive only while the screen is in front. Each resume also replays the manager's current item,
 * state and progress, so changes made while the screen was away still show. Clicks and play state
 * changes also record events through logEvent.
 */
package com.brilevik.musicdownload.activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.devbrackets.android.playlistcore.data.MediaProgress
import com.devbrackets.android.playlistcore.data.PlaybackState
import com.devbrackets.android.playlistcore.data.PlaylistItemChange
import com.devbrackets.android.playlistcore.listener.PlaylistListener
import com.devbrackets.android.playlistcore.listener.ProgressListener
import com.brilevik.musicdownload.R
import com.brilevik.musicdownload.base.GlideApp
import com.brilevik.musicdownload.base.MDApplication
import com.brilevik.musicdownload.bean.model.MediaItem
import com.brilevik.musicdownload.fragment.DownloadFragment
import com.brilevik.musicdownload.fragment.HomeFragment
import com.brilevik.musicdownload.fragment.SettingFragment
import com.brilevik.musicdownload.playlist.MediaPlaylistManager

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity(), PlaylistListener<MediaItem>, ProgressListener {
    private var homeFragment : HomeFragment? = null // 主页fragment
    private var downloadFragment : DownloadFragment? = null // 下载管理
    private var settingFragment : SettingFragment? = null // 设置界面
    // Titles by pager position; its two entries must match the two fragments from
    // buildFragmentList, or getPageTitle indexes past the end.
    private var tabTitles : Array<String>? = null

    // Set in onResume; the play button click reads it, which relies on onResume running before any
    // click.
    private lateinit var playlistManager : MediaPlaylistManager

    override fun onPlaylistItemChanged(currentItem: MediaItem?, hasNext: Boolean, hasPrevious: Boolean): Boolean {
        return updateBottomBar(currentItem, hasNext, hasPrevious)
    }

    override fun onPlaybackStateChanged(playbackState: PlaybackState): Boolean {
        // Only PLAYING and PAUSED change the button; any other state, such as STOPPED, leaves it
        // as it is.
        when(playbackState) {
            PlaybackState.PLAYING -> updatePlayButton(true)
            PlaybackState.PAUSED -> updatePlayButton(false)
            else -> {
            }
        }
        return true
    }

    // The selected state switches the button drawable. Because syncPlaybackState calls this on
    // every resume, resuming while a track plays also records a play_click event.
    private fun updatePlayButton(isPlaying : Boolean) {
        iv_bottom_play.isSelected = isPlaying
        if (isPlaying) {
            val bundle = Bundle()
            bundle.putString("play_click", "yes")
            logEvent("home_play_bottom_bar", bundle)
        } else {
            val bundle = Bundle()
            bundle.putString("pause_click", "yes")
            logEvent("home_play_bottom_bar", bundle)
        }
    }

    fun updateBottomBar(currentItem: MediaItem?, hasNext: Boolean, hasPrevious: Boolean): Boolean {
        // A null item (the playlist ended or was cleared) leaves the bar as it was.
        if (currentItem == null) return true
        // The bar stays hidden until the first non-null item arrives.
        ll_bottom_play.visibility = View.VISIBLE
        tv_bottom_title.text = currentItem.title
        tv_bottom_artist.text = currentItem.artist
        // The default cover shows while the thumbnail loads.
        GlideApp.with(this)
            .load(currentItem.thumbnailUrl)
            .placeholder(R.drawable.default_cover)
            .into(iv_bottom_icon)
        return true
    }

    override fun onProgressUpdated(progress: MediaProgress): Boolean {
        // Both Long values are narrowed with toInt; with a duration of 180000 and a position of
        // 45000, the bar is a quarter full.
        sb_bottom_progress.max = progress.duration.toInt()
        sb_bottom_progress.setProgress(progress.position.toInt())
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        ll_bottom_play.visibility = View.GONE
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, so callbacks stop touching the views while the
        // screen is not in front.
        playlistManager.unRegisterPlaylistListener(this)
        playlistManager.unRegisterProgressListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Fetched again on each resume from the application, which owns the manager.
        playlistManager = (applicationContext as MDApplication).getPlaylistManager()
        playlistManager.registerPlaylistListener(this)
        playlistManager.registerProgressListener(this)
        syncPlaybackState()
    }

    private fun syncPlaybackState() {
        // Null when nothing has played yet, and the bar then stays hidden.
        val currentItemChange: PlaylistItemChange<out MediaItem>? = playlistManager.currentItemChange
        if (currentItemChange != null) {
            updateBottomBar(
                currentItemChange.currentItem,
                currentItemChange.hasNext,
                currentItemChange.hasPrevious
            )
        }
        val playbackState: PlaybackState = playlistManager.currentPlaybackState
        // A stopped player is skipped, so the button keeps its last state.
        if (playbackState != PlaybackState.STOPPED) {
            onPlaybackStateChanged(playlistManager.currentPlaybackState)
        }
        val progress: MediaProgress? = playlistManager.currentProgress
        if (progress != null)
        onProgressUpdated(progress)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initViews()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent, so later getIntent calls return it and not the one that first
        // started the activity.
        setIntent(intent)
    }

    private fun initViews() {
        activity_main_toolbar.setBackgroundResource(R.drawable.ic_home_bg)
        setSupportActionBar(activity_main_toolbar)

        // Removes the seek bar's default padding, so its track spans the full width of the bar.
        sb_bottom_progress.setPadding(0, 0, 0, 0)
        ll_bottom_play.setOnClickListener {
            val intent = Intent(this@MainActivity, PlayerActivity::class.java)
            intent.putExtra("source_from", "home_page")
            startActivity(intent)

            val bundle = Bundle()
            bundle.putString("jump_click", "yes")
            logEvent("home_play_bottom_bar", bundle)
        }
        iv_bottom_play.setOnClickListener {
            playlistManager.invokePausePlay()
        }

        homeFragment = HomeFragment.newInstance()
        downloadFragment = DownloadFragment.newInstance()
        settingFragment = SettingFragment.newInstance()

        tabTitles = arrayOf(getString(R.string.tab_home), getString(R.string.tab_download))
        // Keeps both pages alive when they are off screen, so the pages are not rebuilt when
        // switching tabs.
        home_view_pager.offscreenPageLimit = 2
        home_view_pager.adapter = MainPagerAdapter(supportFragmentManager)
        home_tab_layout.setViewPager(home_view_pager)
        // setViewPager makes swipes move the tabs; this listener makes tab taps move the pager.
        home_tab_layout.setOnTabSelectListener(object : com.flyco.tablayout.listener.OnTabSelectListener{
            override fun onTabSelect(position: Int) {
                home_view_pager.currentItem = position
            }

            override fun onTabReselect(position: Int) {
            }

        })
        home_view_pager.currentItem = 0
    }

    // Each call builds a new list from the same two fragment instances, so the count is 2 and
    // getItem returns the same fragment for a given position.
    private inner class MainPagerAdapter(fm : FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return buildFragmentList().size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return tabTitles!![position]
        }

        override fun getItem(position: Int): Fragment {
            return buildFragmentList()[position]
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_search, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Handle action bar item clicks here.
        when (item!!.itemId) {
            R.id.action_main_search -> {
                val intent = Intent(this, SearchActivity::class.java)
                startActivity(intent)

                val bundle = Bundle()
                bundle.putString("jump_click", "yes")
                logEvent("home_menu_search", bundle)
            }

            R.id.action_main_setting -> {
                val intent = Intent(this, SettingsActivity::class.java)
                startActivity(intent)

                val bundle = Bundle()
                bundle.putString("jump_click", "yes")
                logEvent("home_menu_setting", bundle)
            }
        }

        return super.onOptionsItemSelected(item)
    }
    // List order sets the tab positions: 0 is the home page and 1 is the download page, matching
    // tabTitles. It throws if called before initViews creates the fragments.
    private fun buildFragmentList() : ArrayList<Fragment> {
        val fragmentList = ArrayList<Fragment>()
        fragmentList.add(homeFragment!!)
        fragmentList.add(downloadFragment!!)

        return fragmentList
    }
}
