/*
 * Response whose nullable results list holds TrackModel records alongside the inherited headers.
 */
package com.brilevik.musicdownload.bean.response

import com.brilevik.musicdownload.bean.BaseResponse
import com.brilevik.musicdownload.bean.model.TrackModel

class TrackResponse : BaseResponse() {
    var results: List<TrackModel>? = null
}
