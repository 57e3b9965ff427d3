/*
 * Fetches track lists from the web API and lists downloaded audio files on disk, and hands each
 * result to a Consumer on the main thread. The three public track methods differ only in which
 * query parameters they forward. Each passes its pairs to request, which adds the fixed client_id
 * and format keys, drops null or empty values and runs one GET on the io scheduler. querySongs
 * scans the storage directory on the same scheduler and maps each audio file to a SongInfo. The
 * class is a process-wide singleton reached through getInstance.
 */
package com.brilevik.musicdownload.api

import android.app.Activity
import com.brilevik.musicdownload.bean.model.SongInfo
import com.brilevik.musicdownload.bean.response.TrackResponse
import com.brilevik.musicdownload.config.AppConfig
import com.brilevik.musicdownload.util.ProgressDialogUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.QueryMap
import java.io.File

/**
 * Requests to the tracks web API (AppConfig.Settings.apiBaseUrl); results and errors arrive on the main thread.
 */
class TrackApi private constructor() {

    /**
     * Retrofit service used by request; the map becomes the query string of a GET on the tracks/
     * path under the base URL.
     */
    interface TrackService {
        @GET("tracks/")
        fun tracks(@QueryMap query: Map<String, @JvmSuppressWildcards String>): Observable<TrackResponse>
    }

    // Track lists: home, songs detail and search.
    fun getTrackList(activity: Activity?, limit: String, order: String, offset: String, id: String, albumId: String,
                     artistName: String, artistId: String, audioFormat: String, name: String, search: String?,
                     boost: String, showProgress: Boolean, onSuccess: Consumer<TrackResponse>, onError: Consumer<Throwable>) {
        // search is the only nullable value here; request drops a null the same way as an empty
        // string, so the key is then absent from the URL.
        request(activity, showProgress, onSuccess, onError, "limit" to limit, "order" to order, "offset" to offset,
            "id" to id, "album_id" to albumId, "artist_name" to artistName, "artist_id" to artistId,
            "audioformat" to audioFormat, "name" to name, "search" to search, "boost" to boost)
    }

    // Tracks of a genre or instrument tag.
    fun fetchTracks(activity: Activity?, limit: String, order: String, offset: String, id: String, albumId: String,
                    artistName: String, artistId: String, audioFormat: String, name: String, tags: String,
                    fuzzyTags: String, search: String, boost: String, audioDlFormat: String, showProgress: Boolean,
                    onSuccess: Consumer<TrackResponse>, onError: Consumer<Throwable>) {
        // Sends the same keys as getTrackList plus tags, fuzzytags and audiodlformat; any of them
        // passed as an empty string is left out of the query.
        request(activity, showProgress, onSuccess, onError, "limit" to limit, "order" to order, "offset" to offset,
            "id" to id, "album_id" to albumId, "artist_name" to artistName, "artist_id" to artistId,
            "audioformat" to audioFormat, "name" to name, "tags" to tags, "fuzzytags" to fuzzyTags,
            "search" to search, "boost" to boost, "audiodlformat" to audioDlFormat)
    }

    // One track looked up again before a download, with the chosen download format.
    fun getTrackInfo(activity: Activity?, limit: String, order: String, offset: String, id: String, albumId: String,
                     artistName: String, artistId: String, audioFormat: String, name: String, search: String,
                     tags: String, boost: String, audioDlFormat: String, include: String, imageSize: String,
                     showProgress: Boolean, onSuccess: Consumer<TrackResponse>, onError: Consumer<Throwable>) {
        // Differs from fetchTracks by sending include and imagesize and by having no fuzzytags
        // key.
        request(activity, showProgress, onSuccess, onError, "limit" to limit, "order" to order, "offset" to offset,
            "id" to id, "album_id" to albumId, "artist_name" to artistName, "artist_id" to artistId,
            "audioformat" to audioFormat, "name" to name, "search" to search, "tags" to tags, "boost" to boost,
            "audiodlformat" to audioDlFormat, "include" to include, "imagesize" to imageSize)
    }

    /**
     * Lists the downloaded audio files in AppConfig.Settings.storageDirectory.
     */
    fun querySongs(activity: Activity?, onSuccess: Consumer<List<SongInfo>>, onError: Consumer<Throwable>) {
        // Runs on the io scheduler; an exception thrown while listing goes to onError instead of
        // onSuccess.
        Observable.fromCallable {
            // listFiles returns null when the directory is missing or unreadable, and that case
            // yields an empty list rather than an error.
            val files = File(AppConfig.Settings.storageDirectory).listFiles() ?: arrayOf()
            // The extension match ignores case, so Song.MP3 is kept, while subdirectories and
            // files such as notes.txt are skipped.
            files.filter { it.isFile && it.extension.toLowerCase() in AUDIO_EXTENSIONS }.mapTo(ArrayList()) {
                SongInfo().apply {
                    songName = it.nameWithoutExtension
                    songUrl = it.absolutePath
                    // Both URLs hold the local absolute path, so a song from this list plays and
                    // deletes from the file itself.
                    downloadUrl = it.absolutePath
                }
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(onSuccess, onError)
    }

    private fun request(activity: Activity?, showProgress: Boolean, onSuccess: Consumer<TrackResponse>,
                        onError: Consumer<Throwable>, vararg params: Pair<String, String?>) {
        // The dialog opens only when both conditions hold; ProgressDialogUtils.dismiss is the call
        // that closes it.
        if (showProgress && activity != null) ProgressDialogUtils.show(activity)
        // client_id and format lead every query, and the linked map keeps insertion order, so the
        // other parameters follow in the order passed.
        val query = linkedMapOf("client_id" to AppConfig.Settings.shortKeyOne, "format" to "json")
        // Keys with a null or empty value are skipped: search = null and boost = "" send neither
        // key. A key repeated in params keeps its last value.
        params.forEach { (key, value) -> if (!value.isNullOrEmpty()) query[key] = value }
        // A new Retrofit instance and service proxy are built on each call, and Gson parses the
        // response body into TrackResponse.
        Retrofit.Builder().baseUrl(AppConfig.Settings.apiBaseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build().create(TrackService::class.java).tracks(query)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(onSuccess, onError)
    }

    companion object {
        /**
         * Lower-case extensions that querySongs accepts; they are compared with the file extension
         * after it is lower-cased.
         */
        private val AUDIO_EXTENSIONS = setOf("mp3", "ogg", "flac", "wav")
        private val instance = TrackApi()

        fun getInstance(): TrackApi = instance
    }
}
