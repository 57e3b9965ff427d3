/*
 * Checks the two home titles that open GenresDetailActivity, and the path from a grid cell to a
 * list of tracks with that tag. openFromHome clicks a view on a fresh MainActivity and builds
 * whatever activity that click started. The paging test derives the expected names from the
 * server's catalogue file filtered by tag, expects the first ten on the first page, and all of
 * them after one load-more.
 */
package com.brilevik.musicdownload

import com.brilevik.musicdownload.Lists.loadMore
import com.brilevik.musicdownload.Lists.rows
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.brilevik.musicdownload.activity.GenresDetailActivity
import com.brilevik.musicdownload.activity.GenresItemDetailActivity
import com.brilevik.musicdownload.activity.MainActivity
import com.brilevik.musicdownload.util.DataUtils
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GenresTest {
    @Before
    fun setUp() = TestServer.use()

    private fun openFromHome(title: Int): GenresDetailActivity {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.findViewById<View>(title).performClick()
        // nextStartedActivity consumes the intent, so each call sees only its own click's intent.
        return Robolectric.buildActivity(GenresDetailActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    @Test
    fun genresAndInstrumentTitlesOpenTheirGrid() {
        val genres = openFromHome(R.id.ll_genres_title)
        assertEquals("Genres", genres.findViewById<Toolbar>(R.id.genres_toolbar).title.toString())
        // The grid must show the fixed genre list, in the same order.
        assertEquals(DataUtils.getGenreList().map { it.name }, rows(genres.findViewById(R.id.genres_detail_list)))
        val instruments = openFromHome(R.id.ll_instrument_title)
        assertEquals("Instrument", instruments.findViewById<Toolbar>(R.id.genres_toolbar).title.toString())
        assertEquals(DataUtils.getCategoryList().map { it.name }, rows(instruments.findViewById(R.id.genres_detail_list)))
    }

    @Test
    fun genreListsItsTracksByTagWithPaging() {
        val grid = openFromHome(R.id.ll_instrument_title)
        val cells = grid.findViewById<RecyclerView>(R.id.genres_detail_list)
        // Cells are bound only after layout, so position 0's holder is awaited before the click.
        waitFor("grid cells") { cells.findViewHolderForAdapterPosition(0) != null }
        cells.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent = shadowOf(grid).nextStartedActivity
        assertEquals(GenresItemDetailActivity::class.java.name, intent.component!!.className)
        val a = Robolectric.buildActivity(GenresItemDetailActivity::class.java, intent).setup().get()
        // The first instrument cell is Piano, and its title carries over to the detail toolbar.
        assertEquals("Piano", a.findViewById<Toolbar>(R.id.detail_toolbar).title.toString())
        val list = a.findViewById<RecyclerView>(R.id.detail_list)
        // drop(1) skips the header; column 8 holds the space-separated tags and column 1 the name,
        // and file order is the order the list is expected to show.
        val piano = File("stubs/tracksapi/catalogue.tsv").readLines().drop(1).map { it.split("\t") }
            .filter { "piano" in it[8].split(" ") }.map { it[1] }
        waitFor("first page") { rows(list).isNotEmpty() }
        // The first page holds ten rows.
        assertEquals(piano.take(10), rows(list))
        // One load-more must bring the list to exactly the number of Piano tracks.
        loadMore(a.findViewById(R.id.detail_refresh_view), list, piano.size)
        assertEquals(piano, rows(list))
    }
}
