/*
 * Tests the downloads tab against files written into a temporary folder that the app's storage
 * setting points at. open builds MainActivity and clicks the second tab, rows reads each visible
 * child's title or the empty view's message, settle runs the main looper until a condition holds,
 * and menu opens a row's DownloadMenuDialog and clicks one entry. Each test writes its files,
 * opens the tab, and checks listing, deletion, sharing, playback or ringtone setting through the
 * toasts, dialogs and started intents they leave behind.
 */
package com.brilevik.musicdownload

import android.app.AppOpsManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.provider.MediaStore
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.brilevik.musicdownload.activity.MainActivity
import com.brilevik.musicdownload.activity.PlayerActivity
import com.brilevik.musicdownload.base.MDApplication
import com.brilevik.musicdownload.config.AppConfig
import com.brilevik.musicdownload.dialog.DownloadMenuDialog
import com.flyco.tablayout.SlidingTabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DownloadTabTest {
    /**
     * JUnit creates and deletes this folder around every test, so files from one test never show
     * up in another.
     */
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var main: MainActivity
    private lateinit var list: RecyclerView

    @Before
    fun setUp() {
        TestServer.use()
        // Set before open() so the tab lists this test's folder from its first load.
        AppConfig.Settings.storageDirectory = folder.root.path
        resetClickGuard()
    }

    /**
     * A one-character body is enough for the file to exist; only its name is checked.
     */
    private fun file(name: String) = File(folder.root, name).apply { writeText("x") }

    private fun open() {
        // setup() brings the activity to resumed, so the tab strip can be clicked at once.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        (main.findViewById<SlidingTabLayout>(R.id.home_tab_layout).getTitleView(1).parent as View).performClick()
        list = main.findViewById(R.id.download_list_view)
    }

    /** The texts the list shows: song titles, or the empty view's message. */
    private fun rows() = (0 until list.childCount).map { list.getChildAt(it) }.map {
        (it.findViewById<TextView>(R.id.tv_result_title) ?: it.findViewById(R.id.empty_tv_desc)).text.toString()
    }

    /** Runs the main looper with the clock moving (animations, delays) until [done]. */
    private fun settle(what: String, done: () -> Boolean) {
        // A 10 s wall-clock deadline bounds the loop; each pass moves the looper's clock 200 ms
        // and sleeps 20 ms of real time so work on other threads can post its results.
        val end = System.currentTimeMillis() + 10000
        while (!done()) {
            // Fails with the awaited description once the deadline passes, instead of hanging the
            // run.
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(20)
        }
    }

    /** Drags [view] down by 400 px and lets go. */
    private fun pull(view: View) {
        val down = SystemClock.uptimeMillis()
        // Each event's time is the gesture start plus its y, so times rise with the finger; x
        // stays at 50 and meta state at 0.
        fun touch(action: Int, y: Int) = view.dispatchTouchEvent(MotionEvent.obtain(down, down + y, action, 50f, y.toFloat(), 0))
        touch(MotionEvent.ACTION_DOWN, 10)
        // y runs from 30 to 410 in steps of 20, twenty move events, so from the down at 10 the
        // drag covers 400 px.
        for (y in 30..410 step 20) touch(MotionEvent.ACTION_MOVE, y)
        touch(MotionEvent.ACTION_UP, 410)
    }

    /** Opens row [index]'s menu and clicks its entry [id]. */
    private fun menu(index: Int, id: Int) {
        // One second of looper time lets layout and pending animations finish before the row is
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The row click shows the menu dialog, which the next line takes as the latest dialog.
        list.getChildAt(index).performClick()
        (ShadowDialog.getLatestDialog() as DownloadMenuDialog).findViewById<View>(id).performClick()
    }

    @Test
    fun listsAudioFilesByNameShowsEmptyViewAndRefreshes() {
        open()
        // With no audio files the list shows only the empty view's text.
        settle("empty view") { rows() == listOf(main.getString(R.string.str_no_data)) }
        // The PNG checks that only audio files are listed, and the two songs are written out of
        // alphabetical order.
        file("Small Hours.ogg"); file("Lantern Song.mp3"); file("cover.png")
        pull(main.findViewById(R.id.download_refresh_view))
        // Rows are sorted by name with extensions dropped: Lantern Song before Small Hours, and
        // cover.png absent.
        settle("rows") { rows() == listOf("Lantern Song", "Small Hours") }
    }

    @Test
    fun deleteConfirmsWhenAskedElseDeletesAtOnceAndReportsFailure() {
        val lantern = file("Lantern Song.mp3"); file("Small Hours.mp3"); val kite = file("Quiet Kite.mp3")
        open()
        // The three rows sort as Lantern Song, Quiet Kite, Small Hours, so row 0 is Lantern Song.
        settle("rows") { rows().size == 3 }
        menu(0, R.id.download_menu_delete)
        // With the preference at its default, the delete entry first asks through a
        // MaterialDialog.
        val confirm = ShadowDialog.getLatestDialog() as MaterialDialog
        confirm.getActionButton(WhichButton.POSITIVE).performClick()
        // After confirming, row 0's file is gone and the other two keep their order.
        settle("deleted") { rows() == listOf("Quiet Kite", "Small Hours") }
        assertFalse(lantern.exists())
        assertEquals(main.getString(R.string.success_delete_file), ShadowToast.getTextOfLatestToast())

        // commit() writes at once, so the next menu click already reads confirm_delete as false.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("confirm_delete", false).commit()
        // Quiet Kite is now row 0; deleting its file outside the app makes the next delete of that
        // row fail.
        kite.delete()
        menu(0, R.id.download_menu_delete)
        // No confirmation dialog is shown: the latest dialog is still the menu.
        assertTrue(ShadowDialog.getLatestDialog() is DownloadMenuDialog)
        // The failure toast comes later, so it is awaited rather than asserted at once.
        settle("failure toast") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.error_delete_file_fail) }
    }

    @Test
    fun sharesAndPlays() {
        // Sorted rows are Lantern Song then Small Hours, so index 1 is Small Hours.
        file("Lantern Song.mp3"); val hours = file("Small Hours.mp3")
        open()
        settle("rows") { rows().size == 2 }
        val app = MDApplication.instance
        menu(1, R.id.download_menu_share)
        // The started intent is a chooser whose EXTRA_INTENT carries the actual ACTION_SEND.
        val share = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(Uri.fromFile(hours), share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        menu(1, R.id.download_menu_play)
        // With activity checks off, Robolectric records the VIEW intent as started even though no
        // activity handles it.
        val view = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.fromFile(hours), view.data)

        // With no system player the downloaded list plays in the app's player
        shadowOf(app).checkActivities(true)
        // With checks on, the same VIEW intent no longer resolves, so this click ends in
        // PlayerActivity.
        menu(1, R.id.download_menu_play)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, intent.component!!.className)
        // Building the player from that intent is what loads the list into the playlist manager.
        Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
        // The current item is the tapped row, index 1.
        assertEquals("Small Hours", app.getPlaylistManager().currentItem!!.title)
    }

    /**
     * Reads the DATA column of the Uri's first row, the file path the media store keeps for it;
     * use closes the cursor.
     */
    private fun pathOf(media: Uri) = MDApplication.instance.contentResolver
        .query(media, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)!!.use { it.moveToFirst(); it.getString(0) }

    @Test
    fun setsRingtoneOnceWritingSettingsIsAllowed() {
        val app = MDApplication.instance
        // The media store's row for a downloaded song, as the media scanner adds it
        val song = app.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            // Only the display name and relative path are given; the path is read back from the
            // store below.
            put(MediaStore.MediaColumns.DISPLAY_NAME, "Small Hours.mp3"); put(MediaStore.MediaColumns.RELATIVE_PATH, "Music/")
        })!!
        val path = pathOf(song)
        // The file has to exist at the store's path for the downloads list to show it.
        File(path).apply { parentFile!!.mkdirs(); writeText("x") }
        // Pointing storage at the file's folder makes it the tab's only row.
        AppConfig.Settings.storageDirectory = File(path).parent
        open()
        // The row text is the file name without its extension.
        settle("rows") { rows() == listOf(File(path).nameWithoutExtension) }

        val appOps = shadowOf(app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
        // With WRITE_SETTINGS denied through app ops, the ringtone entry sends the user to the
        // system screen for it.
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        menu(0, R.id.download_menu_ringtone)
        val ask = shadowOf(main).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.action)
        // The settings screen is opened for this package through a package: URI.
        assertEquals("package:" + app.packageName, ask.dataString)
        // Once the op is allowed, the same entry sets the ringtone directly.
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        menu(0, R.id.download_menu_ringtone)
        // The stored ringtone Uri is resolved back to a path, which must be the song's file.
        assertEquals(path, pathOf(Uri.parse(Settings.System.getString(app.contentResolver, Settings.System.RINGTONE))))
        assertEquals(main.getString(R.string.ringtone_set), ShadowToast.getTextOfLatestToast())
    }
}
