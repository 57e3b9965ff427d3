/*
 * Checks that the two switch preferences change what PlaybackUtils reports, and that the privacy
 * row opens a screen with the bundled policy page. Rows are found by title among the list's
 * current children.
 */
package com.brilevik.musicdownload

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.brilevik.musicdownload.activity.PrivacyActivity
import com.brilevik.musicdownload.activity.SettingsActivity
import com.brilevik.musicdownload.fragment.SettingFragment
import com.brilevik.musicdownload.util.PlaybackUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Test
    fun preferencesSetPlaybackRulesAndPrivacyShowsPolicyPage() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Idling lets the fragment attach its preference list before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val list = (settings.supportFragmentManager.findFragmentById(R.id.setting_fragment) as SettingFragment).listView
        // Only rows that are laid out count as children; first throws if none has the title.
        fun row(title: Int): View = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(android.R.id.title).text == settings.getString(title) }

        // Defaults are play over mobile data off and confirm before delete on; one click on each
        // row flips both.
        assertFalse(PlaybackUtils.isMobileNetworkPlayAllowed())
        assertTrue(PlaybackUtils.shouldConfirmDelete())
        row(R.string.pref_play_mobile_data).performClick()
        row(R.string.pref_confirm_delete).performClick()
        assertTrue(PlaybackUtils.isMobileNetworkPlayAllowed())
        assertFalse(PlaybackUtils.shouldConfirmDelete())

        row(R.string.privacy_policy).performClick()
        val privacy = Robolectric.buildActivity(PrivacyActivity::class.java, shadowOf(settings).nextStartedActivity)
            .setup().get()
        assertEquals(settings.getString(R.string.privacy_policy), privacy.supportActionBar!!.title)
        // The web view gets an asset URL; the part after android_asset/ must name a non-empty file
        // in the app's assets.
        val url = shadowOf(privacy.findViewById<WebView>(R.id.privacy_webview)).lastLoadedUrl
        assertEquals("file:///android_asset/privacy.html", url)
        assertTrue(privacy.assets.open(url.substringAfter("android_asset/")).reader().readText().isNotEmpty())
    }
}
