/*
 * Shows a three-column grid of GenresAdapter items under a toolbar whose title is the "type_from"
 * intent extra. That extra is read in onCreate before the views are built, and again whenever a
 * new intent arrives. "Genres" selects DataUtils.getGenreList(), while any other value, null or
 * empty, selects DataUtils.getCategoryList(). View lookups use this class's own cache map instead
 * of the base one. The toolbar's navigation button calls onBackPressed.
 */
package com.brilevik.musicdownload.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brilevik.musicdownload.R
import com.brilevik.musicdownload.adapter.GenresAdapter
import com.brilevik.musicdownload.util.DataUtils
import java.util.HashMap

class GenresDetailActivity : BaseActivity() {
    private var sourceType: String? = null

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that readSourceType, which reads from intent, sees the new
        // extra instead of the launch one.
        setIntent(intent)
        readSourceType()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setupViews, which uses sourceType both as the toolbar title and to
        // choose the list.
        readSourceType()
        setContentView(R.layout.activity_genres_detail)

        setupViews()
    }

    private fun setupViews() {
        (findCachedView(R.id.genres_toolbar) as Toolbar).setBackgroundResource(R.drawable.ic_home_bg)
        (findCachedView(R.id.genres_toolbar) as Toolbar).title = sourceType
        setSupportActionBar(findCachedView(R.id.genres_toolbar) as Toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        (findCachedView(R.id.genres_toolbar) as Toolbar).setNavigationOnClickListener { onBackPressed() }

        //1. LayoutManager for RecyclerView
        val gridLayoutManager = GridLayoutManager(this, 3)

        //2. LayoutManager for RecyclerView
        (findCachedView(R.id.genres_detail_list) as RecyclerView).layoutManager = gridLayoutManager
        (findCachedView(R.id.genres_detail_list) as RecyclerView).setHasFixedSize(true)


        (findCachedView(R.id.genres_detail_list) as RecyclerView).overScrollMode = View.OVER_SCROLL_NEVER


        // For example, "Genres" gives the genre list, while "Charts" or a missing extra gives the
        // category list.
        if (isGenresSource()) {
            val adapter = GenresAdapter(DataUtils.getGenreList())
            //3. setting for RecyclerView
            (findCachedView(R.id.genres_detail_list) as RecyclerView).adapter = adapter
        } else {
            val adapter = GenresAdapter(DataUtils.getCategoryList())
            (findCachedView(R.id.genres_detail_list) as RecyclerView).adapter = adapter
        }
    }

    private fun readSourceType() {
        this.sourceType = intent.getStringExtra("type_from")
    }

    private fun isGenresSource(): Boolean {
        // A null or empty extra is treated as not "Genres" and never reaches the string
        // comparison.
        return if (!TextUtils.isEmpty(this.sourceType)) {
            this.sourceType == "Genres"
        }else{
            false
        }
    }


    private var genresViewCache: HashMap<Int, View?>? = null

    /**
     * 重写此方法，优化页面view查找的效率
     */
    override fun findCachedView(viewId: Int): View? {
        // Overrides the base cache with a separate map. It behaves the same way: the first call
        // for an id calls findViewById and stores the result, and later calls return the stored
        // view.
        if (genresViewCache == null) {
            genresViewCache = hashMapOf()
        }
        var view = genresViewCache!![viewId]
        if (view == null) {
            view = findViewById(viewId)
            genresViewCache!![viewId] = view
        }
        return view
    }
}
