/*
 * Base activity that, on creation, gets a FirebaseAnalytics instance and registers itself with
 * ActivityStack, then unregisters in onDestroy. It offers Firebase and Facebook event-logging
 * helpers that swallow any exception. It also keeps a lazily created map that caches findViewById
 * results by id.
 */
package com.brilevik.musicdownload.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.brilevik.musicdownload.util.activity.ActivityStack
import java.util.HashMap

open class BaseActivity : AppCompatActivity() {
    lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        ActivityStack.getInstance().addActivity(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        ActivityStack.getInstance().removeActivity(this)
    }



    /**
     * Any exception is discarded, including the one thrown when this runs before onCreate has set
     * firebaseAnalytics.
     */
    fun logEvent(event:String, parms:Bundle){
        try {
            firebaseAnalytics.logEvent(event, parms)
        }catch (e:Exception){

        }
    }


    private var viewCache : HashMap<Int, View?>? = null

    fun logFacebookEvent(context: Context, event: String){
        try {
            AppEventsLogger.newLogger(context).logEvent(event)
        }catch (e: Exception){}
    }

    /**
     * 重写此方法，优化页面view查找的效率
     */
    open fun findCachedView(viewId : Int) : View? {
        if (viewCache == null){
            viewCache = hashMapOf()
        }
        var view = viewCache!![viewId]
        // A miss or a cached null both fall through to findViewById. The result is stored even
        // when null, so an absent id is looked up again on every call.
        if (view == null){
            view = findViewById(viewId)
            viewCache!![viewId] = view
        }
        return view
    }
}
