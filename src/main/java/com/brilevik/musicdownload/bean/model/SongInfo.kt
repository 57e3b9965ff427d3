package com.brilevik.musicdownload.bean.model

/**
 * One song as the lists, the player and the downloads use it; duration is in seconds.
 */
class SongInfo {
    var songId: String = ""
    var songName: String = ""
    var albumId: String = ""
    var albumName: String = ""
    var albumArtist: String = ""
    var artistId: String = ""
    var artist: String = ""
    var songCover: String = ""
    var songUrl: String = ""
    var downloadUrl: String = ""
    var description: String = "" // licence URL
    var duration: Long = 0
}
