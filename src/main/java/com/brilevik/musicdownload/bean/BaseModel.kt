/*
 * Empty serializable base class that MusicInfo and TrackModel extend.
 */
package com.brilevik.musicdownload.bean

import java.io.Serializable

open class BaseModel : Serializable {
}
