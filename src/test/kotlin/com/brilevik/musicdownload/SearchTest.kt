/*
 * Checks keyboard search on the search screen. It opens on the keyword from its intent and refuses
 * an empty keyword with a toast while keeping the old results. It then lists and pages a new
 * keyword, and it empties the list when nothing matches. Expected rows are computed from the same
 * catalogue file that the tracks server reads.
 */
package com.brilevik.musicdownload

import com.brilevik.musicdownload.Lists.emptyText
import com.brilevik.musicdownload.Lists.idle
import com.brilevik.musicdownload.Lists.loadMore
import com.brilevik.musicdownload.Lists.rows
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.brilevik.musicdownload.activity.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @Before
    fun setUp() = TestServer.use()

    @Test
    fun imeSearchListsAndPagesTheTypedKeywordButNotAnEmptyOne() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java)
            .putExtra("search_key_word", "rain")
        val a = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        val input = a.findViewById<EditText>(R.id.search_input)
        val list = a.findViewById<RecyclerView>(R.id.search_list)
        waitFor("the keyword's results") { rows(list).size == 3 }
        input.setText("")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("Please enter something to search for", ShadowToast.getTextOfLatestToast())
        // The half-second sleep and the idle give any request sent for the empty keyword time to
        // land before the list is checked.
        Thread.sleep(500)
        idle(1)
        assertTrue(rows(list).size == 3 && emptyText(list) == null)
        input.setText("ll")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val lines = File("stubs/tracksapi/catalogue.tsv").readLines().map { it.split("\t") }
        // Keeps data lines whose columns 1, 3 and 5 contain "ll" ignoring case, sorted by column
        // 18 as a number, highest first; the sort is stable, so ties keep file order, and only the
        // column 1 names remain.
        val matches = lines.drop(1).filter { "ll" in "${it[1]} ${it[3]} ${it[5]}".lowercase() }
            .sortedByDescending { it[18].toInt() }.map { it[1] }
        // The first page holds only the top ten matches.
        waitFor("first page") { rows(list) == matches.take(10) }
        // the next pages are those of the typed keyword, not of the one the screen opened with
        loadMore(a.findViewById(R.id.search_refresh_view), list, matches.size)
        assertEquals(matches, rows(list))
        // a search that finds nothing clears the last results
        input.setText("qqq")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor("no results") { emptyText(list) != null }
        assertEquals(emptyList<String>(), rows(list))
        assertEquals("Nothing here yet", emptyText(list))
    }
}
