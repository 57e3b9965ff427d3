package com.brilevik.musicdownload.util

import android.os.SystemClock

object ClickUtils {

    private const val MIN_INTERVAL = 500L
    private var lastClickTime = -MIN_INTERVAL

    /** False for a click that comes within [MIN_INTERVAL] ms of the last allowed one. */
    @JvmStatic
    fun isClickAllowed(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < MIN_INTERVAL) return false
        lastClickTime = now
        return true
    }
}
