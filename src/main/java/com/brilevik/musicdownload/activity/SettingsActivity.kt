/*
 * Shows the settings fragment from the activity_settings layout under a toolbar that carries the
 * settings title and whose navigation icon goes back through onBackPressed.
 */
package com.brilevik.musicdownload.activity

import android.os.Bundle
import com.brilevik.musicdownload.R
import kotlinx.android.synthetic.main.activity_settings.*

class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        supportFragmentManager.findFragmentById(R.id.setting_fragment)
        settings_toolbar.setBackgroundResource(R.drawable.ic_home_bg)
        setSupportActionBar(settings_toolbar)
        // supportActionBar is non-null only because setSupportActionBar ran on the line above, so
        // these two calls must stay after it.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = getString(R.string.tab_settings)
        settings_toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }
}
