package com.brilevik.musicdownload.cache

/**
 * In-memory key/value store shared by the screens (e.g. the song list handed to the player).
 */
class AppCache private constructor() {

    private val map = HashMap<String, Any?>()

    fun put(key: String, value: Any?) {
        map[key] = value
    }

    fun get(key: String): Any? = map[key]

    companion object {
        private val instance = AppCache()

        @JvmStatic
        fun getInstance(): AppCache = instance
    }
}
