/*
 * Holds the UI helpers shared by the tests and checks the licence, download and play rows of the
 * song menu. A test taps a list row with tapSongRow to open the menu dialog. clickMenuRow then
 * clicks a row once a second has passed on the looper clock, and download rows go on through
 * pickQuality. setNetwork and the play_mobile_data preference decide whether play is allowed, and
 * storageDirectory and apiBaseUrl are changed to make downloads fail.
 */
package com.brilevik.musicdownload

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.getRecyclerView
import com.brilevik.musicdownload.activity.GenresItemDetailActivity
import com.brilevik.musicdownload.activity.MainActivity
import com.brilevik.musicdownload.activity.PlayerActivity
import com.brilevik.musicdownload.activity.SearchActivity
import com.brilevik.musicdownload.activity.SongsDetailActivity
import com.brilevik.musicdownload.bean.model.SongInfo
import com.brilevik.musicdownload.bean.model.TrackModel
import com.brilevik.musicdownload.cache.AppCache
import com.brilevik.musicdownload.config.AppConfig
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Lays the list out and taps data row [pos] ([headers] rows come first); returns the list's data. */
fun tapSongRow(list: RecyclerView, pos: Int, headers: Int = 0): List<*> {
    // The cast holds only for lists whose adapter is a BaseQuickAdapter.
    val adapter = list.adapter as BaseQuickAdapter<*, *>
    // Waits until at least pos+1 data rows have arrived from the background request.
    waitFor("rows") { adapter.data.size > pos }
    // Header rows shift adapter positions: pos 2 with one header taps position 3; !! throws if
    // that holder was not laid out.
    layOut(list).findViewHolderForAdapterPosition(pos + headers)!!.itemView.performClick()
    // Callers read the tapped item as the returned list's [pos].
    return adapter.data
}

fun layOut(list: RecyclerView): RecyclerView {
    // A fixed 1080 by 1920 measure and layout makes the list bind view holders, which
    // findViewHolderForAdapterPosition can then return.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 1920)
    return list
}

/** Clicks a row of the shown MenuDialog a second after the last click (ClickUtils drops quicker ones). */
fun clickMenuRow(id: Int) {
    // Moving the looper clock a second first keeps ClickUtils from dropping this click as too soon
    // after the row tap.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
}

/** Taps quality row [index] of the shown dialog and confirms; returns the rows' texts. */
fun pickQuality(index: Int): List<String> {
    val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
    val rows = layOut(dialog.getRecyclerView())
    // Reads every row's title before clicking, so the caller can compare them with the quality
    // list.
    val texts = (0 until rows.adapter!!.itemCount).map {
        rows.findViewHolderForAdapterPosition(it)!!.itemView
            .findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_title).text.toString()
    }
    rows.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
    // Choosing a row alone does not start the download; the positive button confirms it.
    dialog.getActionButton(WhichButton.POSITIVE).performClick()
    return texts
}

/** The active network: a connected one of [type], or none. */
fun setNetwork(type: Int?) {
    val app = RuntimeEnvironment.getApplication()
    // A null type sets no active network; otherwise the network is connected, available, of that
    // type, with subtype 0.
    shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(type?.let {
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, it, 0, true, NetworkInfo.State.CONNECTED)
    })
}

fun toastIs(resId: Int) = ShadowToast.getTextOfLatestToast() == RuntimeEnvironment.getApplication().getString(resId)

@RunWith(RobolectricTestRunner::class)
class TrackMenuTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestServer.use()
        resetClickGuard()
        AppConfig.Settings.storageDirectory = tmp.root.path
        setNetwork(ConnectivityManager.TYPE_WIFI)
    }

    @Test
    fun licenceOpensBrowserOnTrackLicence() {
        val intent = Intent(app, SearchActivity::class.java).putExtra("search_key_word", "leaf")
        val search = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        tapSongRow(search.findViewById(R.id.search_list), 0)
        val menu = ShadowDialog.getLatestDialog()
        // The first "leaf" result is named Last Leaf; its licence row must open a browser view
        // intent on the track's licence URL and close the menu.
        assertEquals("Last Leaf", menu.findViewById<TextView>(R.id.menu_title).text.toString())
        clickMenuRow(R.id.menu_cc_license)
        val browser = shadowOf(search).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("http://creativecommons.org/licenses/by-nd/4.0/", browser.dataString)
        assertFalse(menu.isShowing)
    }

    @Test
    fun downloadSavesChosenQualityUnderSongName() {
        val detail = Robolectric.buildActivity(SongsDetailActivity::class.java).setup().get()
        val song = tapSongRow(detail.findViewById(R.id.detail_list), 0)[0] as SongInfo
        clickMenuRow(R.id.menu_download)
        // Quality row 2 saves an .ogg named after the song, and the dialog lists the
        // download_quality strings in order.
        assertEquals(app.resources.getStringArray(R.array.download_quality).toList(), pickQuality(2))
        waitFor("download") { toastIs(R.string.download_success) }
        assertEquals(listOf("${song.songName}.ogg"), tmp.root.list()!!.toList())
        // Checking the first four characters fails on an empty file or on a different body.
        assertEquals("RIFF", File(tmp.root, "${song.songName}.ogg").readText().take(4))
    }

    @Test
    fun failedDownloadOrRequestShowsDownloadFail() {
        val intent = Intent(app, GenresItemDetailActivity::class.java).putExtra("source_item_name", "Saxophone")
        val genre = Robolectric.buildActivity(GenresItemDetailActivity::class.java, intent).setup().get()
        val list = genre.findViewById<RecyclerView>(R.id.detail_list)
        // A plain file used as the storage folder makes saving fail; it is set after the list
        // loads and before the menu opens.
        AppConfig.Settings.storageDirectory = tmp.newFile("not-a-folder").path
        tapSongRow(list, 0)
        clickMenuRow(R.id.menu_download)
        pickQuality(0)
        waitFor("download failure") { toastIs(R.string.download_fail) }

        // Clears the first failure toast, or the next wait would pass at once.
        ShadowToast.reset()
        AppConfig.Settings.storageDirectory = tmp.root.path
        // The API now points at a port the request cannot reach, so this failure comes from the
        // request rather than from the save.
        AppConfig.Settings.apiBaseUrl = "http://127.0.0.1:1/v3.0/"
        tapSongRow(list, 0)
        clickMenuRow(R.id.menu_download)
        pickQuality(0)
        waitFor("request failure") { toastIs(R.string.download_fail) }
        // Only the plain file remains, so neither attempt wrote a song.
        assertEquals(listOf("not-a-folder"), tmp.root.list()!!.toList())
    }

    @Test
    fun playNeedsNetworkAndWifiOrMobileSetting() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.top_listen_list_view)
        // This list has one header row, so data row 2 is adapter position 3; the row is tapped
        // again before each try to open a fresh menu.
        tapSongRow(list, 2, headers = 1)
        // With no network, play shows str_no_network and starts nothing.
        setNetwork(null)
        clickMenuRow(R.id.menu_play)
        assertEquals(app.getString(R.string.str_no_network), ShadowToast.getTextOfLatestToast())

        // Mobile data with the preference off shows the Wi-Fi-only toast and starts no player.
        setNetwork(ConnectivityManager.TYPE_MOBILE)
        tapSongRow(list, 2, headers = 1)
        clickMenuRow(R.id.menu_play)
        assertEquals(app.getString(R.string.str_play_only_wifi), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).nextStartedActivity)

        // commit writes at once, so the next play click reads true.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("play_mobile_data", true).commit()
        val tracks = tapSongRow(list, 2, headers = 1)
        clickMenuRow(R.id.menu_play)
        val play = shadowOf(main).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, play.component!!.className)
        // The player gets the tapped index, and AppCache holds the whole list as SongInfo, with
        // names in the list's order.
        assertEquals(2, play.getIntExtra("EXTRA_INDEX", -1))
        val cached = AppCache.getInstance().get("song_info_list") as List<*>
        assertEquals(tracks.map { (it as TrackModel).name }, cached.map { (it as SongInfo).songName })
    }
}
