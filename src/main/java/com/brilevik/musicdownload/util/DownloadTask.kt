/*
 * Downloads one song into the storage directory, and constructing the object starts it. The two
 * public constructors take the name and URL from a SongInfo or a MediaItem. init shows a start
 * toast, a worker thread runs download, and the outcome toast is posted to the main looper. The
 * saved file is named after the song, with an extension chosen from the URL.
 */
package com.brilevik.musicdownload.util

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.brilevik.musicdownload.R
import com.brilevik.musicdownload.base.MDApplication
import com.brilevik.musicdownload.bean.model.MediaItem
import com.brilevik.musicdownload.bean.model.SongInfo
import com.brilevik.musicdownload.config.AppConfig
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * 下载一首歌到 AppConfig.Settings.storageDirectory，创建即开始
 */
class DownloadTask private constructor(
    private val activity: Activity?,
    private val name: String,
    private val url: String
) {

    constructor(activity: Activity?, song: SongInfo) : this(activity, song.songName, song.downloadUrl)

    constructor(activity: Activity?, item: MediaItem) : this(activity, item.title, item.downloadedMediaUri)

    init {
        toast(R.string.download_start)
        // The thread is started and not kept, so a download cannot be cancelled once begun.
        Thread { toast(if (download()) R.string.download_success else R.string.download_fail) }.start()
    }

    private fun download(): Boolean {
        var file: File? = null
        try {
            val link = URL(url)
            val connection = link.openConnection() as HttpURLConnection
            try {
                // Any status other than 200 returns false before any file is created.
                if (connection.responseCode != HttpURLConnection.HTTP_OK) return false
                val dir = File(AppConfig.Settings.storageDirectory)
                dir.mkdirs()
                // An existing file with the same name is overwritten, because FileOutputStream
                // truncates it.
                val target = File(dir, "$name.${extension(link)}")
                file = target
                // use closes both streams even when the copy throws.
                connection.inputStream.use { input ->
                    FileOutputStream(target).use { input.copyTo(it) }
                }
                return true
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            // drop the partly written file
            file?.delete()
            // Any IOException, a malformed URL included, ends here as a failure toast.
            return false
        }
    }

    /**
     * audiodlformat / audioformat of the query, else the path's extension: mp31/mp32 -> mp3, ogg, flac
     */
    private fun extension(link: URL): String {
        // Splits the query into key/value pairs; a pair without "=" maps to an empty value, and a
        // null query gives one pair with an empty key.
        val query = link.query.orEmpty().split("&").associate { it.substringBefore("=") to it.substringAfter("=", "") }
        // Example: audiodlformat=flac gives "flac"; with no format key, a path ending .ogg gives
        // "ogg"; mp31, mp32 or anything else gives "mp3".
        val format = query["audiodlformat"] ?: query["audioformat"] ?: link.path.substringAfterLast(".", "")
        return when {
            format.startsWith("ogg") -> "ogg"
            format.startsWith("flac") -> "flac"
            else -> "mp3"
        }
    }

    private fun toast(resId: Int) {
        Handler(Looper.getMainLooper()).post {
            // Uses the application when no activity was passed.
            ToastUtils.show((activity ?: MDApplication.instance).getString(resId))
        }
    }
}
