/*
 * Tests the home page's lists against the test server and its catalogue file; Lists holds helpers
 * that the other list tests import too. namesBy derives expected names by sorting the catalogue on
 * a count column, rows reads display names from any BaseQuickAdapter, and loadMore drives one
 * load-more and waits for a row count. The tests cover the trending tags and their batches, the
 * top download and listen lists, the genre and instrument grids, results that arrive after the
 * activity is gone, searching from a tag, starting offline and a failed load.
 */
package com.brilevik.musicdownload

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brilevik.musicdownload.activity.MainActivity
import com.brilevik.musicdownload.activity.SearchActivity
import com.brilevik.musicdownload.bean.model.GenesModel
import com.brilevik.musicdownload.bean.model.SongInfo
import com.brilevik.musicdownload.bean.model.TrackModel
import com.brilevik.musicdownload.bean.model.TrendingSearchData
import com.brilevik.musicdownload.Lists.closedPortUrl
import com.brilevik.musicdownload.Lists.emptyText
import com.brilevik.musicdownload.Lists.idle
import com.brilevik.musicdownload.Lists.namesBy
import com.brilevik.musicdownload.Lists.rows
import com.brilevik.musicdownload.config.AppConfig
import com.brilevik.musicdownload.util.DataUtils
import com.brilevik.musicdownload.widget.FlowLayout
import com.brilevik.musicdownload.widget.FlowView
import com.chad.library.adapter.base.BaseQuickAdapter
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.ServerSocket
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue

/** Helpers of the list screens' tests. */
object Lists {
    /** Names of the stand-in's catalogue, most first by [count], as the stand-in orders them. */
    fun namesBy(count: String, n: Int): List<String> {
        // Row 0 is the header, whose cells name the columns.
        val lines = File("stubs/tracksapi/catalogue.tsv").readLines().map { it.split("\t") }
        // indexOf gives -1 for an unknown column name, which makes the sort below throw.
        val col = lines[0].indexOf(count)
        // Sorts by the integer count, highest first; sortedByDescending is stable, so ties keep
        // file order. Counts 5, 9, 5 put the 9 first, then the two 5 rows as they appear in the
        // file.
        return lines.drop(1).sortedByDescending { it[col].toInt() }.take(n).map { it[1] }
    }

    /** The names a list shows, from its adapter's rows. */
    fun rows(list: RecyclerView): List<String?> = (list.adapter as BaseQuickAdapter<*, *>).data.map {
        // Each known model maps to its display name; any other row falls back to toString.
        when (it) {
            is TrackModel -> it.name
            is SongInfo -> it.songName
            is GenesModel -> it.name
            else -> it.toString()
        }
    }

    /** The text of the EmptyView [list] shows, if any. */
    fun emptyText(list: RecyclerView): String? = list.findViewById<TextView>(R.id.empty_tv_desc)?.text?.toString()

    /** A base URL where nothing listens. */
    fun closedPortUrl(): String = ServerSocket(0).use { "http://127.0.0.1:${it.localPort}/v3.0/" }

    /**
     * Advances the main looper's clock by whole seconds, running whatever falls due.
     */
    fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Pulls up [layout] for the next page and waits until [list] holds [count] rows. */
    fun loadMore(layout: SmartRefreshLayout, list: RecyclerView, count: Int) {
        // Starts a load-more as if the user had pulled up; the idle after the wait lets the layout
        // finish its load-more state.
        layout.autoLoadMore()
        idle(1)
        waitFor("$count rows") { rows(list).size == count }
        idle(1)
    }
}

@RunWith(RobolectricTestRunner::class)
class HomeListsTest {
    /**
     * Shadow of the connectivity service, used to switch the active network off and on.
     */
    private val network = shadowOf(RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)

    @Before
    fun setUp() = TestServer.use()

    private fun tags(a: MainActivity): List<String> {
        // The tags are the TextViews of the scroll view's only child, in layout order.
        val flow = a.findViewById<ScrollView>(R.id.search_trending_view).getChildAt(0) as ViewGroup
        return (0 until flow.childCount).map { (flow.getChildAt(it) as TextView).text.toString() }
    }

    @Test
    fun showsTrendingTopListsGenresAndInstruments() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val download = a.findViewById<RecyclerView>(R.id.top_download_list_view)
        val listen = a.findViewById<RecyclerView>(R.id.top_listen_list_view)
        waitFor("home lists") { tags(a).isNotEmpty() && rows(download).isNotEmpty() && rows(listen).isNotEmpty() }
        // Thirty names by weekly popularity cover the first batch of twelve and the next twelve.
        val trending = namesBy("popularity_week", 30)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ll_top_search).visibility)
        // The first batch shows the top 12 names.
        assertEquals(trending.take(12), tags(a))
        resetClickGuard()
        // This click swaps in the next batch, indices 12 to 23 of the thirty.
        a.findViewById<View>(R.id.refresh_layout).performClick()
        assertEquals(trending.subList(12, 24), tags(a))
        // Each top list shows nine rows, ranked by monthly downloads or monthly listens.
        assertEquals(namesBy("downloads_month", 9), rows(download))
        assertEquals(namesBy("listens_month", 9), rows(listen))
        assertEquals(DataUtils.getGenreList().map { it.name }, rows(a.findViewById(R.id.genres_list_view)))
        assertEquals(DataUtils.getCategoryList().map { it.name }, rows(a.findViewById(R.id.instrument_list_view)))
    }

    @Test
    fun trendingTagsThatDidNotFitComeFirstInTheNextBatch() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("trending") { tags(a).isNotEmpty() }
        val view = a.findViewById<FlowView>(R.id.trending_view)
        // Each tag is its index followed by "long " forty times, 200 characters, so only a few fit
        // in the flow.
        val long = (0 until 30).map { i -> TrendingSearchData().apply { title = "$i " + "long ".repeat(40) } }
        view.setData(a, ArrayList(long))
        view.resetTrending()
        // The flow is refilled from its first tag with the thirty long ones.
        view.fillTrendingViews(false)
        // later measure and layout passes do not move the next batch's start again
        repeat(3) { view.requestLayout(); idle(1) }
        // showTotalCount is how many tags the flow actually laid out.
        val shown = (a.findViewById<ScrollView>(R.id.search_trending_view).getChildAt(0) as FlowLayout).showTotalCount
        // Fewer than twelve fit, so the batch was cut short.
        assertTrue(shown < 12)
        resetClickGuard()
        a.findViewById<View>(R.id.refresh_layout).performClick()
        // The next batch starts at the first tag not shown: if shown is 5, it starts with tag 5.
        assertEquals(long[shown].title, tags(a)[0])
    }

    @Test
    fun listsArrivingAfterTheHomeScreenClosedAreTakenWithoutACrash() {
        // Rx main-thread work is parked in this queue instead of running, so it can run after the
        // activity is destroyed.
        val held = LinkedBlockingQueue<Runnable>()
        val errors = mutableListOf<Throwable>()
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.from { held.add(it) } }
        // Errors that reach Rx's global handler are collected instead of being thrown.
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        try {
            val home = Robolectric.buildActivity(MainActivity::class.java).setup()
            val download = home.get().findViewById<RecyclerView>(R.id.top_download_list_view)
            // The activity is torn down while its results are still parked.
            home.pause().stop().destroy()
            // Each poll drains and runs the parked tasks, until the download list has its nine
            // rows.
            waitFor("late lists") { generateSequence { held.poll() }.forEach { it.run() }; rows(download).size == 9 }
            // No error may have reached Rx's global handler.
            assertEquals(emptyList<Throwable>(), errors)
        } finally {
            // Resetting in finally keeps the replaced scheduler and handler out of later tests,
            // even when an assertion fails.
            RxAndroidPlugins.reset()
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun trendingTagSearchesItsKeyword() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("trending") { tags(a).isNotEmpty() }
        val flow = a.findViewById<ScrollView>(R.id.search_trending_view).getChildAt(0) as ViewGroup
        flow.getChildAt(0).performClick()
        val intent = shadowOf(a).nextStartedActivity
        // The first tag shown is the top name by weekly popularity.
        val keyword = namesBy("popularity_week", 1)[0]
        assertEquals(SearchActivity::class.java.name, intent.component!!.className)
        assertEquals(keyword, intent.getStringExtra("search_key_word"))
        val search = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        val list = search.findViewById<RecyclerView>(R.id.search_list)
        waitFor("search results") { rows(list).isNotEmpty() }
        // A search for that exact name returns just that track.
        assertEquals(listOf(keyword), rows(list))
        assertEquals(keyword, search.findViewById<TextView>(R.id.search_input).text.toString())
    }

    @Test
    fun offlineShowsToastAndPullToRefreshReloads() {
        // With a null active network the app starts offline.
        network.setActiveNetworkInfo(null)
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val download = a.findViewById<RecyclerView>(R.id.top_download_list_view)
        idle(1)
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast())
        // The trending block stays hidden when nothing has loaded.
        assertEquals(View.GONE, a.findViewById<View>(R.id.ll_top_search).visibility)
        assertEquals(emptyList<String>(), rows(download))
        // A connected Wi-Fi network for the reload.
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // autoRefresh runs the pull-to-refresh as if the user had pulled.
        a.findViewById<SmartRefreshLayout>(R.id.home_refresh_view).autoRefresh()
        idle(1)
        // The reload fills nine rows and a first batch of twelve tags.
        waitFor("reloaded lists") { rows(download).size == 9 && tags(a).size == 12 }
    }

    @Test
    fun failedLoadShowsNoNetworkViews() {
        // The API base points at a port nothing listens on, so every request fails to connect; it
        // is set before the activity starts loading.
        AppConfig.Settings.apiBaseUrl = closedPortUrl()
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val download = a.findViewById<RecyclerView>(R.id.top_download_list_view)
        val listen = a.findViewById<RecyclerView>(R.id.top_listen_list_view)
        // Each list shows its empty view once its request has failed.
        waitFor("error views") { emptyText(download) != null && emptyText(listen) != null }
        assertEquals("No network connection", emptyText(download))
        assertEquals("No network connection", emptyText(listen))
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast())
    }
}
