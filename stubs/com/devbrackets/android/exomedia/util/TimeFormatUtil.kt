// Stand-in for ExoMedia 4's TimeFormatUtil (not served by any registry).
package com.devbrackets.android.exomedia.util

import java.util.Locale

object TimeFormatUtil {
    /** "m:ss", or "h:mm:ss" from an hour on. */
    @JvmStatic
    fun formatMs(milliseconds: Long): String {
        val seconds = milliseconds / 1000
        val hours = seconds / 3600
        return if (hours > 0) {
            String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
        } else {
            String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60)
        }
    }
}
