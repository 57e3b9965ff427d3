/*
 * Builds MainActivity against the test server and checks its outline: two tabs titled Home and
 * Downloads over a two-page pager, and the four home sections filling with rows, after which the
 * trending block is visible.
 */
package com.brilevik.musicdownload

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.brilevik.musicdownload.activity.MainActivity
import com.flyco.tablayout.SlidingTabLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() = TestServer.use()

    @Test
    fun showsTabsAndHomeSections() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = activity.findViewById<SlidingTabLayout>(R.id.home_tab_layout)
        assertEquals(listOf("Home", "Downloads"), (0 until tabs.tabCount).map { tabs.getTitleView(it).text.toString() })
        assertEquals(2, activity.findViewById<ViewPager>(R.id.home_view_pager).adapter!!.count)
        val sections = listOf(R.id.top_download_list_view, R.id.top_listen_list_view, R.id.genres_list_view,
            R.id.instrument_list_view).map { activity.findViewById<RecyclerView>(it) }
        // Each of the four sections is polled until its adapter has rows, since they fill after
        // setup returns.
        waitFor("home sections") { sections.all { Lists.rows(it).isNotEmpty() } }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_top_search).visibility)
    }
}
