package com.brilevik.musicdownload

import android.view.View
import android.widget.TextView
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
        assertEquals(2, tabs.tabCount)
        assertEquals("Home", tabs.getTitleView(0).text.toString())
        val download = activity.findViewById<RecyclerView>(R.id.top_download_list_view)
        waitFor("top downloads") { (download.adapter?.itemCount ?: 0) >= 9 }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_top_search).visibility)
        println(activity.findViewById<ViewPager>(R.id.home_view_pager).adapter!!.count)
    }
}
