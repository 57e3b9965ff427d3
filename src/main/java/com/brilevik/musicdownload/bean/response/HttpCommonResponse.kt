/*
 * Generic wrapper that adds a read-only payload of type T to headers.
 */
package com.brilevik.musicdownload.bean.response

import com.brilevik.musicdownload.bean.BaseResponse

class HttpCommonResponse<T>(val data: T): BaseResponse() {
}
