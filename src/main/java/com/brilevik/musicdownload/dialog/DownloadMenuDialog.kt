/*
 * Builds and shows the menu for a downloaded song, with a title and four actions: delete, share,
 * play and set as ringtone. The Builder collects the title, the two cancel flags and one click
 * listener per action. build then inflates the layout, wires each listener to its row, applies the
 * flags and shows the dialog in a single call.
 */
package com.brilevik.musicdownload.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.TextView
import com.brilevik.musicdownload.R

/**
 * 已下载歌曲的操作菜单：删除、分享、播放、设为铃声
 */
class DownloadMenuDialog(context: Context) : Dialog(context) {

    /**
     * The context may be null while the builder is being set up, but build requires a non-null
     * one.
     */
    class Builder(private val context: Context?) {
        private var title: String? = null
        private var cancelable = true
        private var canceledOnTouchOutside = true
        private var onDeleteClickListener: View.OnClickListener? = null
        private var onShareClickListener: View.OnClickListener? = null
        private var onPlayClickListener: View.OnClickListener? = null
        private var onRingtoneClickListener: View.OnClickListener? = null

        fun setTitle(title: String?) = apply { this.title = title }

        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        fun setCanceledOnTouchOutside(cancel: Boolean) = apply { canceledOnTouchOutside = cancel }

        fun setOnDeleteClickListener(listener: View.OnClickListener) = apply { onDeleteClickListener = listener }

        fun setOnShareClickListener(listener: View.OnClickListener) = apply { onShareClickListener = listener }

        fun setOnPlayClickListener(listener: View.OnClickListener) = apply { onPlayClickListener = listener }

        fun setOnRingtoneClickListener(listener: View.OnClickListener) = apply { onRingtoneClickListener = listener }

        /**
         * 创建并显示菜单
         */
        fun build(): DownloadMenuDialog {
            // A null context throws here, before any view is created.
            val dialog = DownloadMenuDialog(context!!)
            // The title feature has to be requested before setContentView, otherwise the platform
            // throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_download_menu)
            dialog.findViewById<TextView>(R.id.download_menu_title).text = title
            // A listener that was never set is passed as null, which leaves that row without a
            // click action.
            dialog.findViewById<View>(R.id.download_menu_delete).setOnClickListener(onDeleteClickListener)
            dialog.findViewById<View>(R.id.download_menu_share).setOnClickListener(onShareClickListener)
            dialog.findViewById<View>(R.id.download_menu_play).setOnClickListener(onPlayClickListener)
            dialog.findViewById<View>(R.id.download_menu_ringtone).setOnClickListener(onRingtoneClickListener)
            // Both flags default to true, so back and an outside touch close the menu unless a
            // caller turns them off.
            dialog.setCancelable(cancelable)
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
            // The dialog is already showing when build returns, so the caller gets it only to keep
            // or dismiss it.
            dialog.show()
            return dialog
        }
    }
}
