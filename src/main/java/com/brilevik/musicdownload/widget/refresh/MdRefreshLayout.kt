package com.brilevik.musicdownload.widget.refresh

import android.content.Context
import android.util.AttributeSet
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * The app's pull-to-refresh / load-more container. It adds no header or footer: the kernel runs
 * refresh and load-more without them, moving the content by the default header/footer height.
 */
class MdRefreshLayout : SmartRefreshLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
