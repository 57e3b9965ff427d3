/*
 * Serializable base for response types, which inherit its nullable headers field.
 */
package com.brilevik.musicdownload.bean

import java.io.Serializable

open class BaseResponse : Serializable {

    var headers: BaseHeader? = null

    override fun toString(): String {
        return "BaseResponse(headers=$headers)"
    }

}
