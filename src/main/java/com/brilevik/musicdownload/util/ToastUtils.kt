/*
 * Shows a short toast through the application context, so no activity is needed.
 */
package com.brilevik.musicdownload.util

import android.widget.Toast
import com.brilevik.musicdownload.base.MDApplication

object ToastUtils {

    fun show(text: String) {
        Toast.makeText(MDApplication.instance.getAppContext(), text, Toast.LENGTH_SHORT).show()
    }
}
