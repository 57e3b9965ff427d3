/*
 * Pairs a name with a drawable resource id.
 */
package com.brilevik.musicdownload.bean.model

class GenesModel(val name: String, val resId: Int)
