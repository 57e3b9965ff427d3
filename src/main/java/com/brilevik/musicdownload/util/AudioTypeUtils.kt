package com.brilevik.musicdownload.util

object AudioTypeUtils {

    // Rows of R.array.download_quality: MP3 96k, MP3 VBR, OGG, FLAC.
    private val types = arrayOf("mp31", "mp32", "ogg", "flac")

    fun getAudioType(index: Int): String = types[index]

    fun getDefaultAudioType(): String = types[0]
}
