/*
 * Tests the main screen's tab switching, its toolbar menu, the bottom play bar and the media
 * service's notification. play builds a SongInfo whose song and cover URLs point at the test
 * server, registers it with ShadowMediaPlayer as a 200 s track, hands the one-item list to the
 * app's playlist manager, and creates MediaService from the intent the manager started. The bar
 * test waits for playback, then checks title, artist, cover and progress, toggles pause and opens
 * the player; the notification test gives preparation 60 s and waits for the artwork.
 */
package com.brilevik.musicdownload

import android.app.Notification
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.brilevik.musicdownload.activity.MainActivity
import com.brilevik.musicdownload.activity.PlayerActivity
import com.brilevik.musicdownload.activity.SearchActivity
import com.brilevik.musicdownload.activity.SettingsActivity
import com.brilevik.musicdownload.base.MDApplication
import com.brilevik.musicdownload.bean.model.MediaItem
import com.brilevik.musicdownload.bean.model.SongInfo
import com.brilevik.musicdownload.service.MediaService
import com.devbrackets.android.playlistcore.data.PlaybackState
import com.flyco.tablayout.SlidingTabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @Before
    fun setUp() = TestServer.use()

    /**
     * Takes the most recent started-activity intent, so each check reads a fresh one.
     */
    private fun started(a: android.app.Activity) = shadowOf(a).nextStartedActivity

    /** Plays a track of the stand-in (200 s here, prepared in [prepareMs]) through the app's manager. */
    private fun play(id: String, title: String, prepareMs: Int = 0): MediaService {
        val base = TestServer.server.baseUrl
        val song = SongInfo().apply {
            songName = title; albumArtist = "Ada Morrow"
            songUrl = "${base}files/$id.mp3"; songCover = "${base}files/$id.png"
        }
        // MediaInfo gives this data source a 200000 ms duration and a preparation delay of
        // prepareMs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.songUrl), ShadowMediaPlayer.MediaInfo(200000, prepareMs))
        val manager = MDApplication.instance.getPlaylistManager()
        manager.setParameters(listOf(MediaItem(song)), 0)
        manager.play(0, false)
        // Robolectric only records the service start, so the test builds the service itself from
        // that intent.
        val intent = shadowOf(MDApplication.instance).nextStartedService
        // create() and then startCommand with flags 0 and start id 1 run the service as a single
        // start would.
        return Robolectric.buildService(MediaService::class.java, intent).create().startCommand(0, 1).get()
    }

    @Test
    fun tabsSwitchPagesAndMenuOpensSearchAndSettings() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pager = main.findViewById<ViewPager>(R.id.home_view_pager)
        val tabs = main.findViewById<SlidingTabLayout>(R.id.home_tab_layout)
        (tabs.getTitleView(1).parent as View).performClick()
        // The pager follows the tapped tab's index.
        assertEquals(1, pager.currentItem)
        (tabs.getTitleView(0).parent as View).performClick()
        assertEquals(0, pager.currentItem)
        shadowOf(main).clickMenuItem(R.id.action_main_search)
        assertEquals(SearchActivity::class.java.name, started(main).component!!.className)
        shadowOf(main).clickMenuItem(R.id.action_main_setting)
        assertEquals(SettingsActivity::class.java.name, started(main).component!!.className)
    }

    @Test
    fun bottomBarShowsPlayingItemFollowsProgressTogglesAndOpensPlayer() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val bar = main.findViewById<View>(R.id.ll_bottom_play)
        val button = main.findViewById<View>(R.id.iv_bottom_play)
        val cover = main.findViewById<ImageView>(R.id.iv_bottom_icon)
        assertEquals(View.GONE, bar.visibility)
        // The default cover's width, so a change of width shows that the downloaded cover has
        // arrived.
        val defaultCover = (cover.drawable as BitmapDrawable).bitmap.width
        play("1001", "Lantern Song")
        // The play button is selected while playback runs.
        waitFor("playing") { button.isSelected }
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals("Lantern Song", main.findViewById<TextView>(R.id.tv_bottom_title).text.toString())
        assertEquals("Ada Morrow", main.findViewById<TextView>(R.id.tv_bottom_artist).text.toString())
        waitFor("cover") { (cover.drawable as BitmapDrawable).bitmap.width != defaultCover }

        // Three seconds of looper time let playback and progress updates advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val progress = main.findViewById<SeekBar>(R.id.sb_bottom_progress)
        assertEquals(200000, progress.max)
        // Progress counts milliseconds against a 200000 max; after 3 s it lies between 3000 and
        // 4000, allowing for when updates fire.
        assertTrue(progress.progress in 3000..4000)

        // Each click toggles pause and play; idle runs the state change it causes before the
        // check.
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(button.isSelected)
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(button.isSelected)

        bar.performClick()
        val player = started(main)
        assertEquals(PlayerActivity::class.java.name, player.component!!.className)
        // The player is told it was opened from the home page.
        assertEquals("home_page", player.getStringExtra("source_from"))

        // a playlist without a current item, here an emptied one, leaves the bar as it was
        val manager = MDApplication.instance.getPlaylistManager()
        // An emptied list leaves the manager with no current item to play.
        manager.setParameters(emptyList(), 0)
        manager.play(0, false)
        // The bar still shows the previous title.
        assertEquals("Lantern Song", main.findViewById<TextView>(R.id.tv_bottom_title).text.toString())
    }

    @Test
    fun serviceNotificationShowsItemAndArtwork() {
        // Still preparing: only the artwork's arrival can rebuild the notification
        val service = play("1002", "Small Hours", prepareMs = 60000)
        // A large icon on the foreground notification means the artwork has loaded.
        waitFor("artwork") { shadowOf(service).lastForegroundNotification.getLargeIcon() != null }
        // The 60000 ms preparation has not run out, so the state is still PREPARING.
        assertEquals(PlaybackState.PREPARING, MDApplication.instance.getPlaylistManager().currentPlaybackState)
        val shown = shadowOf(service).lastForegroundNotification.extras
        // Title and text come from the notification's EXTRA_TITLE and EXTRA_TEXT extras.
        assertEquals("Small Hours", shown.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Ada Morrow", shown.getCharSequence(Notification.EXTRA_TEXT).toString())
    }
}
