/*
 * Reads two settings from the default preferences; when unset, playback over mobile data is off
 * and delete confirmation is on.
 */
package com.brilevik.musicdownload.util

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.brilevik.musicdownload.base.MDApplication

/**
 * 读取设置界面（SettingFragment）保存的选项
 */
object PlaybackUtils {

    private fun preferences(): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(MDApplication.instance)

    fun isMobileNetworkPlayAllowed(): Boolean = preferences().getBoolean("play_mobile_data", false)

    fun shouldConfirmDelete(): Boolean = preferences().getBoolean("confirm_delete", true)
}
