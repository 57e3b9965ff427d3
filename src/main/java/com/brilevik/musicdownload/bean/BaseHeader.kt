/*
 * Header fields carried by BaseResponse; code and results_count stay -1 unless filled.
 */
package com.brilevik.musicdownload.bean

import java.io.Serializable

class BaseHeader : Serializable {

    var status: String? = null
    var code = -1
    var error_message: String? = null
    var results_count = -1
    var warnings: String? = null
    var next: String? = null
}
