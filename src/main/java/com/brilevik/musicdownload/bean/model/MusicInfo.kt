/*
 * Holds music classification metadata: vocal or instrumental, language, voice gender, acoustic
 * type and speed. An inner Tags object holds the genre, instrument and combined tag lists. Every
 * field is nullable and starts as null.
 */
package com.brilevik.musicdownload.bean.model

import com.brilevik.musicdownload.bean.BaseModel

class MusicInfo: BaseModel() {

    /**
     * Tags is an inner class, so each instance needs an enclosing MusicInfo to be created.
     */
    inner class Tags {
        var genres // 支持的流派元数据标签
                : List<String>? = null
        var instruments // 支持的乐器元数据标签
                : List<String>? = null
        var vartags // 从流派和乐器综合编组的子集
                : List<String>? = null

        override fun toString(): String {
            return "Tags(genres=$genres, instruments=$instruments, vartags=$vartags)"
        }
    }

    var vocalinstrumental // instrumental-[不含人声的器乐], vocal-[含人声的器乐]
            : String? = null
    var lang  // 歌曲的原始语言
            : String? = null
    var gender // 男声:male,女声:female
            : String? = null
    var acousticelectric // 声效类型
            : String? = null
    var speed //歌曲的播放速度:veryslow、slow、medium、fast、veryfast
            : String? = null
    var tags: Tags? = null

    override fun toString(): String {
        return "MusicInfo(vocalinstrumental=$vocalinstrumental, lang=$lang, gender=$gender, acousticelectric=$acousticelectric, speed=$speed, tags=$tags)"
    }
}
