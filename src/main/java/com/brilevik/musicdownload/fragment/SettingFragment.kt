/*
 * Shows the settings screen from R.xml.preferences and opens PrivacyActivity when the
 * privacy_policy entry is clicked. PlaybackUtils reads the stored choices from the default
 * preferences.
 */
package com.brilevik.musicdownload.fragment

import android.content.Intent
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.brilevik.musicdownload.R
import com.brilevik.musicdownload.activity.PrivacyActivity

/**
 * 设置界面：手机网络播放、删除前确认、隐私政策
 */
class SettingFragment : PreferenceFragmentCompat() {

    companion object {
        fun newInstance() = SettingFragment()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
        // Returning true marks the click as handled.
        findPreference<Preference>("privacy_policy")?.setOnPreferenceClickListener {
            startActivity(Intent(requireContext(), PrivacyActivity::class.java))
            true
        }
    }
}
