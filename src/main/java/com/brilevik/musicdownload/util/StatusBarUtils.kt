package com.brilevik.musicdownload.util

import android.content.res.Resources

object StatusBarUtils {

    /** Status bar height in px, 0 if the system does not define it. */
    fun getStatusBarHeight(): Int {
        val res = Resources.getSystem()
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }
}
