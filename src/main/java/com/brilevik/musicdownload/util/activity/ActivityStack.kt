/*
 * Keeps one shared ArrayList of activities behind a private constructor, reached only through
 * getInstance; addActivity appends and removeActivity drops the first equal entry, so the list
 * follows insertion order.
 */
package com.brilevik.musicdownload.util.activity

import android.app.Activity

/**
 * The activities alive now, in the order they were created.
 */
class ActivityStack private constructor() {

    private val activities = ArrayList<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    companion object {
        private val instance = ActivityStack()

        @JvmStatic
        fun getInstance(): ActivityStack = instance
    }
}
