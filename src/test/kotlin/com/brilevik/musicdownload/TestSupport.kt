package com.brilevik.musicdownload

import android.os.Looper
import com.brilevik.musicdownload.config.AppConfig
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import tracksapi.TracksServer

/** The tracks stand-in, started once per test class loader; the app's API setting points at it. */
object TestServer {
    val server: TracksServer by lazy { TracksServer.start(0) }

    fun use() {
        AppConfig.Settings.apiBaseUrl = server.baseUrl
    }
}

/** Runs the main looper until [done] holds (background requests deliver on it). */
fun waitFor(what: String, timeoutMs: Long = 10000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        Thread.sleep(20)
    }
}

/** ClickUtils keeps its last click time across tests while Robolectric's clock starts again: forget it. */
fun resetClickGuard() =
    com.brilevik.musicdownload.util.ClickUtils::class.java.getDeclaredField("lastClickTime")
        .apply { isAccessible = true }.setLong(null, -500L)
