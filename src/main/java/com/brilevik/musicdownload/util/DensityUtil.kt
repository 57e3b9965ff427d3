/*
 * Converts dp to pixels and reads the screen width from system display metrics.
 */
package com.brilevik.musicdownload.util

import android.content.res.Resources

object DensityUtil {

    @JvmStatic
    fun dpToPx(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density

    @JvmStatic
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels
}
