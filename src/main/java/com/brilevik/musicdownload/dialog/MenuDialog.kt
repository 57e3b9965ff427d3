/*
 * Builds and shows the menu for a song, with an optional title and three actions: the licence
 * link, download and play. MenuDialogBuilder gathers the title, its visibility, the cancel flags
 * and one listener per action. build inflates the layout, binds each listener to its row, applies
 * the flags and shows the dialog, all in one call.
 */
package com.brilevik.musicdownload.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.TextView
import com.brilevik.musicdownload.R

/**
 * 歌曲操作菜单：许可证链接、下载、播放
 */
class MenuDialog(context: Context) : Dialog(context) {

    /**
     * The context may be null until build, which requires it.
     */
    class MenuDialogBuilder(private val context: Context?) {
        private var title: String? = null
        private var titleVisible = true
        private var cancelable = true
        private var canceledOnTouchOutside = true
        private var onJumpClickListener: View.OnClickListener? = null
        private var onDownloadClickListener: View.OnClickListener? = null
        private var onPlayClickListener: View.OnClickListener? = null

        fun setTitle(title: String?) = apply { this.title = title }

        fun setTitleVisible(visible: Boolean) = apply { titleVisible = visible }

        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        fun setCanceledOnTouchOutside(cancel: Boolean) = apply { canceledOnTouchOutside = cancel }

        fun setOnJumpClickListener(listener: View.OnClickListener) = apply { onJumpClickListener = listener }

        fun setOnDownloadClickListener(listener: View.OnClickListener) = apply { onDownloadClickListener = listener }

        fun setOnPlayClickListener(listener: View.OnClickListener) = apply { onPlayClickListener = listener }

        /**
         * 创建并显示菜单
         */
        fun build(): MenuDialog {
            // A null context throws here.
            val dialog = MenuDialog(context!!)
            // The title feature has to be requested before setContentView, otherwise the platform
            // throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_menu)
            val titleView = dialog.findViewById<TextView>(R.id.menu_title)
            titleView.text = title
            // GONE also frees the title row's space, so with setTitleVisible(false) the menu
            // starts at its first action.
            titleView.visibility = if (titleVisible) View.VISIBLE else View.GONE
            // An unset listener is passed as null, which leaves that row inert.
            dialog.findViewById<View>(R.id.menu_cc_license).setOnClickListener(onJumpClickListener)
            dialog.findViewById<View>(R.id.menu_download).setOnClickListener(onDownloadClickListener)
            dialog.findViewById<View>(R.id.menu_play).setOnClickListener(onPlayClickListener)
            dialog.setCancelable(cancelable)
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
            // build shows the dialog itself; the returned object is for dismissing it.
            dialog.show()
            return dialog
        }
    }
}
