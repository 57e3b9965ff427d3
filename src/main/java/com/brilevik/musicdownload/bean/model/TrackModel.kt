/*
 * Holds one track record: ids, names, album data, release year, image and audio URLs, share links
 * and waveform. Fields are nullable strings except duration and position, which default to 0.
 * toString prints every field.
 */
package com.brilevik.musicdownload.bean.model

import com.brilevik.musicdownload.bean.BaseModel

class TrackModel : BaseModel() {

    inner class Waveform {
        var peaks: List<Int>? = null
        override fun toString(): String {
            return "Waveform(peaks=$peaks)"
        }
    }

    var id //曲目ID
            : String? = null
    var name //曲目名称
            : String? = null
    /**
     * Defaults to 0, so a missing duration cannot be told apart from a zero one.
     */
    var duration: Long = 0 //曲目时长
    var artist_id //艺术家ID
            : String? = null
    var artist_name //艺术家名称
            : String? = null
    var artist_idstr: String? = null
    var album_name // 专辑名
            : String? = null
    var album_id // 专辑ID
            : String? = null
    var license_ccurl: String? = null
    /**
     * Like duration, position defaults to 0 rather than null.
     */
    var position: Long = 0
    var releasedate // 发布年份
            : String? = null
    var album_image // 专辑封面
            : String? = null
    var audio // 流文件
            : String? = null
    var audiodownload // 下载文件
            : String? = null
    var prourl: String? = null
    var shorturl: String? = null
    var shareurl: String? = null
    /**
     * Typed as a String here, not as the inner Waveform type with its peaks list.
     */
    var waveform:String? = null
    var image // 歌曲封面
            : String? = null



    override fun toString(): String {
        return "TrackModel(id=$id, name=$name, duration=$duration, artist_id=$artist_id, artist_name=$artist_name, artist_idstr=$artist_idstr, album_name=$album_name, album_id=$album_id, license_ccurl=$license_ccurl, position=$position, releasedate=$releasedate, album_image=$album_image, audio=$audio, audiodownload=$audiodownload, prourl=$prourl, shorturl=$shorturl, shareurl=$shareurl, waveform=$waveform, image=$image)"
    }


}
