/*
 * Follows the real launch path in one test. The launcher activity named by the manifest is built
 * first, the intent it starts is read back from its shadow, and that activity is built next. The
 * test then polls the main screen until its three home sections are filled, and prints the tab
 * titles, trending tags and both top lists using the screen's own string resources as labels.
 */
package com.brilevik.musicdownload

import android.Manifest
import android.app.Activity
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brilevik.musicdownload.bean.model.TrackModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.flyco.tablayout.SlidingTabLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as a device would, with Robolectric as its host (README: "Start the app"): the tracks stand-in runs,
 * the API setting points at it, the manifest's launcher activity starts with storage permission granted, and what the
 * main screen shows is printed once the home lists have loaded.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        TestServer.use()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The activity comes from the package manager's launch intent rather than a fixed class;
        // the !! fails the test if the manifest declares no launcher.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // setup() drives create, start and resume, after which the first activity has already
        // asked to start its successor.
        val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        // nextStartedActivity takes the intent that activity started; it is null if nothing was
        // started, which makes the next line throw.
        val next = shadowOf(splash).nextStartedActivity
        val main = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        val topDownload = main.findViewById<RecyclerView>(R.id.top_download_list_view)
        val topListen = main.findViewById<RecyclerView>(R.id.top_listen_list_view)
        val tags = main.findViewById<ScrollView>(R.id.search_trending_view)
        // Printing waits until both adapters hold rows and the trending scroll view has its child,
        // since all three fill after setup returns.
        waitFor("home lists") { names(topDownload).isNotEmpty() && names(topListen).isNotEmpty() && tags.childCount > 0 }
        val tabs = main.findViewById<SlidingTabLayout>(R.id.home_tab_layout)
        println("Screen: ${main.javaClass.simpleName}")
        println("Tabs: " + (0 until tabs.tabCount).joinToString(" | ") { tabs.getTitleView(it).text })
        // The trending ScrollView's single child holds one TextView per tag, in display order.
        val flow = tags.getChildAt(0) as ViewGroup
        println("${main.getString(R.string.home_top_search)}: " +
            (0 until flow.childCount).joinToString(", ") { (flow.getChildAt(it) as TextView).text })
        println("${main.getString(R.string.home_top_download)}: ${names(topDownload).joinToString(", ")}")
        println("${main.getString(R.string.home_top_listen)}: ${names(topListen).joinToString(", ")}")
        TestServer.server.stop()
    }

    /**
     * The casts expect a BaseQuickAdapter of TrackModel rows; any other row type throws
     * ClassCastException.
     */
    private fun names(list: RecyclerView) = (list.adapter as BaseQuickAdapter<*, *>).data.map { (it as TrackModel).name }
}
