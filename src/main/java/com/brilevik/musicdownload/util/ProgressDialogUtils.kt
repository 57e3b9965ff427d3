/*
 * Keeps at most one modal progress dialog. show skips finishing activities and closes any earlier
 * dialog first. dismiss closes the dialog and forgets it.
 */
package com.brilevik.musicdownload.util

import android.app.Activity
import android.app.AlertDialog
import android.widget.ProgressBar

/**
 * One modal progress dialog at a time.
 */
object ProgressDialogUtils {

    private var dialog: AlertDialog? = null

    fun show(activity: Activity?) {
        if (activity == null || activity.isFinishing) return
        dismiss()
        dialog = AlertDialog.Builder(activity)
            .setView(ProgressBar(activity))
            .setCancelable(false)
            .show()
    }

    fun dismiss() {
        dialog?.let { if (it.isShowing) it.dismiss() }
        dialog = null
    }
}
