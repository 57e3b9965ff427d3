/*
 * Drives the player screen end to end under Robolectric. Each test searches the shared tracks
 * server, opens the player from a row's menu, then starts the media service from the intent the
 * player sent. The shadow media player is told that every song lasts 5000 ms and takes 300 ms to
 * prepare, so tests move the main looper's clock with elapse to reach each state. setUp must run
 * first: it points the API and storage at test places, turns on Wi-Fi and clears the click guard
 * so that menu clicks are not dropped.
 */
package com.brilevik.musicdownload

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.brilevik.musicdownload.activity.MainActivity
import com.brilevik.musicdownload.activity.PlayerActivity
import com.brilevik.musicdownload.activity.SearchActivity
import com.brilevik.musicdownload.bean.model.SongInfo
import com.brilevik.musicdownload.config.AppConfig
import com.brilevik.musicdownload.service.MediaService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    @get:Rule
    val tmp = TemporaryFolder()
    /**
     * A getter, so the application is looked up each time it is read rather than once when the
     * test object is built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var songs: List<SongInfo>
    /**
     * Set by open to the last player built; returningToThePlayerKeepsWhatPlays uses it to take
     * that same player through pause, stop, restart and resume.
     */
    private lateinit var controller: ActivityController<PlayerActivity>

    @Before
    fun setUp() {
        TestServer.use()
        resetClickGuard()
        // animations off: each frame of the turning cover would move the clock on while idling
        ValueAnimator.setDurationScale(0f)
        // Downloads land in the per-test temporary folder, and a connected Wi-Fi network lets the
        // play menu row start playback.
        AppConfig.Settings.storageDirectory = tmp.root.path
        setNetwork(ConnectivityManager.TYPE_WIFI)
    }

    /** Searches "rain" (three songs), plays row [index] from its menu and runs the service the player starts. */
    private fun play(index: Int): PlayerActivity {
        val intent = Intent(app, SearchActivity::class.java).putExtra("search_key_word", "rain")
        val search = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        @Suppress("UNCHECKED_CAST")
        songs = tapSongRow(search.findViewById(R.id.search_list), index) as List<SongInfo>
        songs.forEach {
            // Each URL gets a 5000 ms duration and a 300 ms preparation delay; the shadow player
            // has no info for a data source that is not registered.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it.songUrl), ShadowMediaPlayer.MediaInfo(5000, 300))
        }
        clickMenuRow(R.id.menu_play)
        val player = open(shadowOf(search).nextStartedActivity)
        // The player's setup has already queued the service start, so it is read after open; one
        // start command (flags 0, start id 1) makes the service handle it as the system would.
        Robolectric.buildService(MediaService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        return player
    }

    private fun open(intent: Intent) =
        Robolectric.buildActivity(PlayerActivity::class.java, intent).also { controller = it }.setup().get()

    private fun elapse(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun playsTappedSongWithControls() {
        val player = play(1)
        val playButton = player.findViewById<View>(R.id.iv_play)
        val loading = player.findViewById<View>(R.id.loading_play)
        val prev = player.findViewById<View>(R.id.iv_prev)
        val next = player.findViewById<View>(R.id.iv_next)
        assertEquals(songs[1].songName, text(player, R.id.tv_play_title))
        assertEquals(songs[1].artist, text(player, R.id.tv_play_artist))
        // Before 300 ms have passed the song is still preparing, so the spinner shows in place of
        // the play button.
        assertEquals(View.VISIBLE, loading.visibility)
        assertEquals(View.INVISIBLE, playButton.visibility)
        waitFor("cover") { player.findViewById<ImageView>(R.id.iv_play_cover).drawable != null }

        // 300 ms is the preparation delay set in play; after it the button shows and is selected,
        // which marks playing, and a 5000 ms length reads as 0:05.
        elapse(300)
        assertEquals(View.INVISIBLE, loading.visibility)
        assertTrue(playButton.isSelected)
        assertEquals("0:05", text(player, R.id.tv_total_time))
        playButton.performClick()
        assertFalse(playButton.isSelected)
        playButton.performClick()
        assertTrue(playButton.isSelected)

        // After 2500 ms of play the bar's progress divided by 1000 gives 2 with integer division;
        // the drag below to 4000 gives 4 the same way.
        elapse(2500)
        val bar = player.findViewById<SeekBar>(R.id.sb_progress)
        assertEquals(2, bar.progress / 1000)
        assertEquals("0:02", text(player, R.id.tv_current_time))
        // Replays a user drag as start, move to 4000 with fromUser true, then stop; elapse(0) runs
        // what the stop posted, so the bar and the time both read 4 seconds.
        val drag = shadowOf(bar).onSeekBarChangeListener
        drag.onStartTrackingTouch(bar)
        drag.onProgressChanged(bar, 4000, true)
        drag.onStopTrackingTouch(bar)
        elapse(0)
        assertEquals(4, bar.progress / 1000)
        assertEquals("0:04", text(player, R.id.tv_current_time))

        // Row 1 of three has neighbours both ways; going back to row 0 disables prev, and two
        // nexts to row 2 disable next.
        assertTrue(prev.isEnabled && next.isEnabled)
        prev.performClick()
        assertEquals(songs[0].songName, text(player, R.id.tv_play_title))
        assertFalse(prev.isEnabled)
        next.performClick()
        next.performClick()
        assertEquals(songs[2].songName, text(player, R.id.tv_play_title))
        assertTrue(prev.isEnabled)
        assertFalse(next.isEnabled)

        // 6000 ms covers the last song's 300 ms preparation plus its 5000 ms length; when it ends
        // with no song after it, the player finishes.
        elapse(6000)
        assertTrue(player.isFinishing)
    }

    @Test
    fun returningToThePlayerKeepsWhatPlays() {
        val player = play(0)
        elapse(300)
        player.findViewById<View>(R.id.iv_next).performClick()
        elapse(2300)
        // Next was clicked after the first song prepared, and 2300 ms lets song 1 prepare and
        // play; the lifecycle round trip must not reset the title or stop playback.
        controller.pause().stop().restart().resume()
        assertEquals(songs[1].songName, text(player, R.id.tv_play_title))
        assertTrue(player.findViewById<View>(R.id.iv_play).run { isSelected && visibility == View.VISIBLE })
    }

    @Test
    fun downloadButtonSavesCurrentSong() {
        val player = play(2)
        player.findViewById<View>(R.id.iv_download).performClick()
        // Quality row 0 saves an .mp3 named after the song, which must be the only file in the
        // temporary storage folder.
        pickQuality(0)
        waitFor("download") { toastIs(R.string.download_success) }
        assertEquals(listOf("${songs[2].songName}.mp3"), tmp.root.list()!!.toList())
    }

    @Test
    fun bottomBarShowsWhatPlaysWithoutReloading() {
        play(2)
        // Lets song 2 finish preparing before MainActivity reads the playing state.
        elapse(300)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.ll_bottom_play).performClick()
        val player = open(shadowOf(main).nextStartedActivity)
        // play already took the one queued service start, so null means reopening from the bottom
        // bar sent no new one; the screen must show the prepared song at once.
        assertNull(shadowOf(app).nextStartedService)
        assertEquals(songs[2].songName, text(player, R.id.tv_play_title))
        assertTrue(player.findViewById<View>(R.id.iv_play).isSelected)
        assertEquals(View.INVISIBLE, player.findViewById<View>(R.id.loading_play).visibility)
        assertEquals("0:05", text(player, R.id.tv_total_time))
    }
}
