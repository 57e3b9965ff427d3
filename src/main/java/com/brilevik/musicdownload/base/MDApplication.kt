package com.brilevik.musicdownload.base

import android.app.Application
import android.content.Context
import com.brilevik.musicdownload.playlist.MediaPlaylistManager

class MDApplication : Application() {
    // One playlist manager for the whole app: the screens and MediaService share it.
    private val mediaPlaylistManager by lazy { MediaPlaylistManager(this) }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    fun getAppContext(): Context = applicationContext

    fun getPlaylistManager(): MediaPlaylistManager = mediaPlaylistManager

    companion object {
        lateinit var instance: MDApplication
    }
}
