/*
 * Formats seconds as m:ss, e.g. 125 gives 2:05.
 */
package com.brilevik.musicdownload.util

import java.util.Locale

object DurationFormatter {

    /** [seconds] as "m:ss". */
    fun format(seconds: Long): String = String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60)
}
