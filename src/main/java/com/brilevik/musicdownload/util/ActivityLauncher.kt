package com.brilevik.musicdownload.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

object ActivityLauncher {

    /** Opens [url] in the browser. */
    fun openUrl(context: Context?, url: String?) {
        if (context == null || url.isNullOrEmpty()) return
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /** Starts [cls] with [bundle] as extras; [finish] closes the calling activity. */
    @JvmStatic
    fun launch(context: Context?, bundle: Bundle, cls: Class<*>, finish: Boolean) {
        if (context == null) return
        context.startActivity(Intent(context, cls).putExtras(bundle))
        if (finish && context is Activity) context.finish()
    }
}
