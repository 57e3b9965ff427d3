package com.brilevik.musicdownload.widget.refresh

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.wrapper.RefreshFooterWrapper
import com.scwang.smart.refresh.layout.wrapper.RefreshHeaderWrapper

/**
 * The app's pull-to-refresh / load-more container, with a blank header and footer: the kernel
 * finishes a refresh or load-more only when it has them.
 */
class MdRefreshLayout : SmartRefreshLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onFinishInflate() {
        super.onFinishInflate()
        setRefreshHeader(RefreshHeaderWrapper(View(context)))
        setRefreshFooter(RefreshFooterWrapper(View(context)))
    }
}
