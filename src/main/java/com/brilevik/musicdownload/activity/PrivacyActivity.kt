/*
 * Shows the privacy policy: a toolbar with up navigation and a title, above a WebView that loads a
 * bundled HTML page from the app's assets.
 */
package com.brilevik.musicdownload.activity

import android.os.Bundle

import com.brilevik.musicdownload.R
import kotlinx.android.synthetic.main.activity_privacy.*

class PrivacyActivity:BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)
        setupToolbar()
        loadPolicyPage()
    }

    private fun setupToolbar() {
        privacy_toolbar.setBackgroundResource(R.drawable.ic_home_bg)
        setSupportActionBar(privacy_toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = getString(R.string.privacy_policy)
        // Both the up arrow and this navigation click leave through onBackPressed.
        privacy_toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    private fun loadPolicyPage(){
        privacy_webview.loadUrl("file:///android_asset/privacy.html")
    }
}
