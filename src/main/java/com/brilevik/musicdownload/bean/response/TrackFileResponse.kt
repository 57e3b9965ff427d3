/*
 * Adds nothing to BaseResponse and carries only the inherited headers field.
 */
package com.brilevik.musicdownload.bean.response

import com.brilevik.musicdownload.bean.BaseResponse

class TrackFileResponse : BaseResponse() {
}
