package com.brilevik.musicdownload.util

import android.app.Activity
import com.brilevik.musicdownload.bean.model.SongInfo
import io.reactivex.functions.Consumer
import java.io.File

/**
 * 删除已下载的歌曲文件
 */
object FileDeleteUtils {

    /**
     * Deletes File(song.songUrl) off the main thread; onResult gets whether it was deleted, onError any failure.
     */
    fun deleteFile(activity: Activity, song: SongInfo, onResult: Consumer<Boolean>, onError: Consumer<Throwable>) {
        Thread {
            try {
                val deleted = File(song.songUrl).delete()
                activity.runOnUiThread { onResult.accept(deleted) }
            } catch (e: Exception) {
                activity.runOnUiThread { onError.accept(e) }
            }
        }.start()
    }
}
