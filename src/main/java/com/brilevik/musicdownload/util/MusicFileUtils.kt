package com.brilevik.musicdownload.util

import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.StrictMode
import android.provider.MediaStore
import android.provider.Settings
import android.webkit.MimeTypeMap
import com.brilevik.musicdownload.R
import java.io.File

/**
 * 分享歌曲文件、设为铃声
 */
object MusicFileUtils {

    fun shareSong(activity: Activity, path: String) {
        val intent = Intent(Intent.ACTION_SEND)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // allow the file:// uri
            StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
            // Lets the receiving app read the shared file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        intent.type = "audio/*"
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(path)))
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_song)))
    }

    /**
     * Without the write-settings permission opens its settings screen; else makes the file the default ringtone.
     */
    fun setAsRingtone(activity: Activity, path: String) {
        // From Android M, changing the default ringtone needs the user-granted write-settings
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
            // Opens this app's permission screen and returns without setting anything, so the
            // action has to be started again after the user grants it.
            val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.packageName))
            activity.startActivity(intent)
            return
        }
        val file = File(path)
        val resolver = activity.contentResolver
        // Picks the internal or the external audio collection according to the path.
        val collection = MediaStore.Audio.Media.getContentUriForPath(path)
        val found = resolver.query(collection, arrayOf(MediaStore.Audio.Media._ID),
            MediaStore.MediaColumns.DATA + "=?", arrayOf(path), null)?.use {
            // Reuses the row that already exists for this path, so repeated calls add no
            // duplicates.
            if (it.moveToFirst()) ContentUris.withAppendedId(collection, it.getLong(0)) else null
        }
        // When no row matches, one is inserted, marked as a ringtone and titled after the file
        // name without its extension.
        val uri = found ?: resolver.insert(collection, ContentValues().apply {
            put(MediaStore.MediaColumns.DATA, path)
            put(MediaStore.MediaColumns.TITLE, file.nameWithoutExtension)
            // The MIME type comes from the extension, e.g. mp3 gives audio/mpeg; an unknown
            // extension gives null.
            put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension))
            put(MediaStore.Audio.Media.IS_RINGTONE, true)
        })
        RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri)
        ToastUtils.show(activity.getString(R.string.ringtone_set))
    }
}
