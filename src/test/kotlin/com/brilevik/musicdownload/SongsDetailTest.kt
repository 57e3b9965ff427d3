/*
 * Tests the ranking list screen, which loads tracks ten per page for the source_type in its
 * intent. Most tests use the shared tracks server, but serve starts a private server over a
 * generated catalogue so page counts are exact, and tearDown stops it. The last test also points
 * the API at a closed port to reach the failure view.
 */
package com.brilevik.musicdownload

import com.brilevik.musicdownload.Lists.closedPortUrl
import com.brilevik.musicdownload.Lists.emptyText
import com.brilevik.musicdownload.Lists.idle
import com.brilevik.musicdownload.Lists.loadMore
import com.brilevik.musicdownload.Lists.namesBy
import com.brilevik.musicdownload.Lists.rows
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.brilevik.musicdownload.activity.MainActivity
import com.brilevik.musicdownload.activity.SongsDetailActivity
import com.brilevik.musicdownload.config.AppConfig
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tracksapi.TracksServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SongsDetailTest {
    /**
     * Null unless serve ran in this test, so tearDown stops nothing then.
     */
    private var own: TracksServer? = null

    @Before
    fun setUp() = TestServer.use()

    @After
    fun tearDown() { own?.stop() }

    /** A stand-in serving [count] made-up tracks, ranked in file order. */
    private fun serve(count: Int) {
        val file = File.createTempFile("catalogue", ".tsv").apply { deleteOnExit() }
        // Each line has 19 tab-separated columns, and the last nine all hold 1000 minus the row
        // number: Track 0 gets 1000 and Track 1 gets 999, so the ranking follows file order.
        file.writeText("#header\n" + (0 until count).joinToString("") {
            "${5000 + it}\tTrack $it\t1\tA\t2\tB\t100\t2020-01-01\tpop\tby/3.0" + "\t${1000 - it}".repeat(9) + "\n"
        })
        own = TracksServer.start(0, file.path)
        // Overrides the base URL that TestServer.use set in setUp.
        AppConfig.Settings.apiBaseUrl = own!!.baseUrl
    }

    private fun open(sourceType: Int) = Robolectric.buildActivity(SongsDetailActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), SongsDetailActivity::class.java).putExtra("source_type", sourceType))
        .setup().get()

    @Test
    fun topListTitlesOpenTheirRanking() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Each entry holds a title view, the source_type it must send, a count name for namesBy
        // and the toolbar title; the loop reads them back with casts.
        for ((title, type, count, name) in listOf(
            listOf(R.id.ll_download_title, 1, "downloads_total", "Top Downloads"),
            listOf(R.id.ll_listen_title, 2, "popularity_total", "Top Listened"))) {
            home.findViewById<View>(title as Int).performClick()
            val intent = shadowOf(home).nextStartedActivity
            assertEquals(type, intent.getIntExtra("source_type", -1))
            val a = Robolectric.buildActivity(SongsDetailActivity::class.java, intent).setup().get()
            val list = a.findViewById<RecyclerView>(R.id.detail_list)
            waitFor("$name rows") { rows(list).isNotEmpty() }
            assertEquals(name, a.findViewById<Toolbar>(R.id.detail_toolbar).title.toString())
            // The first page is the ten names namesBy gives for that count.
            assertEquals(namesBy(count as String, 10), rows(list))
        }
    }

    @Test
    fun loadMoreAppendsPagesUpTo190() {
        serve(200)
        val a = open(1)
        val list = a.findViewById<RecyclerView>(R.id.detail_list)
        val refresh = a.findViewById<SmartRefreshLayout>(R.id.detail_refresh_view)
        waitFor("first page") { rows(list).size == 10 }
        // Pages 2 to 19 each add ten rows, so the expected totals run 20, 30 and on up to 190.
        for (page in 2..19) loadMore(refresh, list, page * 10)
        assertEquals((0 until 190).map { "Track $it" }, rows(list))
        // Of 200 tracks only 190 are ever listed: one more load leaves the count at 190, and
        // autoLoadMore then returns false.
        refresh.autoLoadMore()
        idle(2)
        assertFalse(refresh.autoLoadMore())
        assertEquals(190, rows(list).size)
    }

    @Test
    fun emptyOrFailedFirstLoadShowsItsView() {
        // A header-only catalogue gives an empty first page and the no-data text.
        serve(0)
        val empty = open(2).findViewById<RecyclerView>(R.id.detail_list)
        waitFor("no-data view") { emptyText(empty) != null }
        assertEquals("Nothing here yet", emptyText(empty))
        // The same screen whose request cannot connect shows the no-network text instead.
        AppConfig.Settings.apiBaseUrl = closedPortUrl()
        val failed = open(1).findViewById<RecyclerView>(R.id.detail_list)
        waitFor("no-network view") { emptyText(failed) != null }
        assertEquals("No network connection", emptyText(failed))
    }
}
