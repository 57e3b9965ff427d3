/*
 * Shows a placeholder image and description text for empty states such as no data or no network,
 * as a FrameLayout that inflates its own layout. Every constructor ends in the four-argument one,
 * which inflates the layout once. The show methods then find child views by id, so the layout must
 * contain those ids.
 */
package com.brilevik.musicdownload.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.brilevik.musicdownload.R

/**
 * 展示没有数据、无网络等缺省状态图和文字的View
 */
class EmptyView : FrameLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr) {

        inflateLayout()
    }


    /**
     * 加载视图布局
     */
    private fun inflateLayout() {
        // Passing this as the root attaches the inflated children directly to this view.
        inflate(context, R.layout.view_empty, this)
    }


    /**
     * 设置缺省图片和描述文字
     */
    fun showEmptyState(@DrawableRes emptyRes: Int, desc: String = "", descRes: Int = 0) {
        (findViewById<View>(R.id.empty_img) as ImageView).setImageResource(emptyRes)
        // A non-empty desc takes precedence, and descRes is read only when desc is empty. For
        // example, showEmptyState(img, "", R.string.x) shows the text of x.
        if (TextUtils.isEmpty(desc)) {
            (findViewById<View>(R.id.empty_tv_desc) as TextView).setText(descRes)
        } else {
            (findViewById<View>(R.id.empty_tv_desc) as TextView).text = desc
        }
    }

    /**
     * empty默认设置
     */
    fun showNoDataState() {
        (findViewById<View>(R.id.tv_empty_refresh) as TextView).visibility = View.GONE
        // The refresh text is hidden first, so the no-data state shows only the image and message.
        val desc = context.getString(R.string.str_no_data)
        showEmptyState(R.drawable.ic_default_no_data, desc)
    }

    /**
     * 修改内容为“内容为空”
     */
    fun showEmptyNoData() {
        (findViewById<View>(R.id.tv_empty_refresh) as TextView).visibility = View.GONE
        val desc = context.getString(R.string.str_no_data)
        showEmptyState(R.drawable.ic_default_no_data, desc)
    }


    /**
     * 无网络状态
     */
    fun showNoNetwork() {
        // Unlike the no-data methods, this leaves the refresh text's visibility unchanged, so it
        // stays as an earlier call left it.
        val desc = context.getString(R.string.str_no_network)
        showEmptyState(R.drawable.ic_default_no_network, desc)
    }

    /**
     * 设置空占位的背景颜色（空实现）
     */
    fun setEmptyBg(bg: Int) {

    }

}
