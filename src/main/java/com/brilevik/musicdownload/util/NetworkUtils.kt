/*
 * Reads the active network: a null context or no active network counts as not connected, and the
 * Wi-Fi check also requires that network to be Wi-Fi.
 */
package com.brilevik.musicdownload.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

object NetworkUtils {

    private fun activeNetwork(context: Context?): NetworkInfo? =
        (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.activeNetworkInfo

    fun isNetworkConnected(context: Context?): Boolean = activeNetwork(context)?.isConnected == true

    fun isWifiConnected(context: Context?): Boolean {
        val info = activeNetwork(context)
        return info != null && info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
    }
}
