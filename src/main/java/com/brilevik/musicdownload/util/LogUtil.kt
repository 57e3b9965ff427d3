/*
 * Writes debug messages to logcat under one fixed tag.
 */
package com.brilevik.musicdownload.util

import android.util.Log

object LogUtil {

    private const val TAG = "MusicDownload"

    @JvmStatic
    fun log(msg: String) {
        Log.d(TAG, msg)
    }
}
