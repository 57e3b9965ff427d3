package com.brilevik.musicdownload.util

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.brilevik.musicdownload.widget.refresh.MdRefreshLayout
import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider

object RefreshBinder {

    /**
     * Makes [list] the scroll target of [refreshLayout]: pull-to-refresh starts only at the top of
     * the list and load-more only at its end (also the kernel's auto load-more on a fling).
     */
    fun bind(refreshLayout: MdRefreshLayout, list: RecyclerView) {
        refreshLayout.setScrollBoundaryDecider(object : ScrollBoundaryDecider {
            override fun canRefresh(content: View) = !list.canScrollVertically(-1)
            override fun canLoadMore(content: View) = !list.canScrollVertically(1)
        })
    }
}
