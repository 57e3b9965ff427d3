/*
 * Converts API TrackModel records into the SongInfo objects that the lists, the player and the
 * downloads use. It also supplies fixed genre and instrument lists, each entry pairing a name with
 * a drawable.
 */
package com.brilevik.musicdownload.util

import com.brilevik.musicdownload.R
import com.brilevik.musicdownload.bean.model.GenesModel
import com.brilevik.musicdownload.bean.model.SongInfo
import com.brilevik.musicdownload.bean.model.TrackModel

object DataUtils {

    /** One SongInfo per track, in the same order. */
    fun toSongInfoList(tracks: List<TrackModel>?): List<SongInfo> = tracks.orEmpty().map { track ->
        SongInfo().apply {
            songId = track.id.orEmpty()
            songName = track.name.orEmpty()
            albumId = track.album_id.orEmpty()
            albumName = track.album_name.orEmpty()
            // albumArtist and artist both come from artist_name.
            albumArtist = track.artist_name.orEmpty()
            artistId = track.artist_id.orEmpty()
            artist = track.artist_name.orEmpty()
            // The cover falls back to album_image when image is null or empty: image "" with
            // album_image "a.jpg" gives "a.jpg", and both missing gives "".
            songCover = if (track.image.isNullOrEmpty()) track.album_image.orEmpty() else track.image!!
            songUrl = track.audio.orEmpty()
            // downloadUrl comes from audiodownload, a separate field from the streaming audio URL.
            downloadUrl = track.audiodownload.orEmpty()
            description = track.license_ccurl.orEmpty()
            // Copied as is; SongInfo treats it as seconds.
            duration = track.duration
        }
    }

    /**
     * Builds a new list on each call, so callers may change it freely.
     */
    fun getGenreList(): List<GenesModel> = listOf(
        GenesModel("Pop", R.drawable.ic_genre_pop),
        GenesModel("Rock", R.drawable.ic_genre_rock),
        GenesModel("Electronic", R.drawable.ic_genre_electronic),
        GenesModel("Jazz", R.drawable.ic_genre_jazz),
        GenesModel("Classical", R.drawable.ic_genre_classical),
        GenesModel("Ambient", R.drawable.ic_genre_ambient),
        GenesModel("Folk", R.drawable.ic_genre_folk),
        GenesModel("Metal", R.drawable.ic_genre_metal)
    )

    /** The instruments. */
    fun getCategoryList(): List<GenesModel> = listOf(
        GenesModel("Piano", R.drawable.ic_instrument_piano),
        GenesModel("Guitar", R.drawable.ic_instrument_guitar),
        GenesModel("Violin", R.drawable.ic_instrument_violin),
        GenesModel("Drums", R.drawable.ic_instrument_drums),
        GenesModel("Saxophone", R.drawable.ic_instrument_saxophone),
        GenesModel("Synthesizer", R.drawable.ic_instrument_synthesizer)
    )
}
