/*
 * Adapts a SongInfo into the PlaylistItem form that the playlist library reads. The getters pass
 * through its stream URL, download URL, cover, title, album and artist. Several more fields are
 * copied into vals when the item is built.
 */
package com.brilevik.musicdownload.bean.model

import com.devbrackets.android.playlistcore.api.PlaylistItem

class MediaItem(private val sample: SongInfo) : PlaylistItem {

    override fun getMediaUrl(): String {
        return sample.songUrl
    }

    override fun getDownloadedMediaUri(): String {
        return sample.downloadUrl
    }

    override fun getThumbnailUrl(): String? {
        return sample.songCover
    }

    /**
     * Thumbnail and artwork both return songCover, so one image serves for both.
     */
    override fun getArtworkUrl(): String? {
        return sample.songCover
    }

    override fun getTitle(): String {
        return sample.songName
    }

    override fun getAlbum(): String {
        return sample.albumName
    }

    /**
     * getArtist returns albumArtist, while artistName below holds sample.artist.
     */
    override fun getArtist(): String {
        return sample.albumArtist
    }

    /**
     * Every item reports that it is not downloaded and has id 0, so the id cannot tell items
     * apart.
     */
    override fun getDownloaded(): Boolean {
        return false
    }

    override fun getId(): Long {
        return 0
    }

    // 1 = audio media type
    override fun getMediaType(): Int {
        return 1
    }

    /**
     * These vals are read once at construction, so later changes to sample are not reflected.
     */
    val ccUrl: String = sample.description
    val duration: Long = sample.duration
    val albumId: String = sample.albumId
    val songId: String = sample.songId
    val artistId: String = sample.artistId
    val artistName: String = sample.artist
    val albumName: String = sample.albumName

}
