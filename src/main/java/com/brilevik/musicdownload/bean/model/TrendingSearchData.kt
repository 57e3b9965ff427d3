/*
 * Holds a nullable id, title and url as plain Java fields.
 */
package com.brilevik.musicdownload.bean.model

class TrendingSearchData {
    @JvmField var id: String? = null
    @JvmField var title: String? = null
    @JvmField var url: String? = null
}
