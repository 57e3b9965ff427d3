/*
 * Tests the splash screen's storage permission flow. With the permission it opens MainActivity and
 * finishes; otherwise it requests the permission and acts on the answer. A denial while a
 * rationale would still be shown finishes the splash, and a permanent denial opens the app
 * settings prompt, whose return checks the permission again. Started activities are read from the
 * shadow's queue, so each check consumes what it reads.
 */
package com.brilevik.musicdownload

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import com.brilevik.musicdownload.activity.MainActivity
import com.brilevik.musicdownload.activity.SplashActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private val app = RuntimeEnvironment.getApplication()
    private val storage = Manifest.permission.WRITE_EXTERNAL_STORAGE

    /**
     * generateSequence stops at the first null, and any stops at the first MainActivity start it
     * meets.
     */
    private fun openedMain(splash: Activity) = generateSequence { shadowOf(splash).nextStartedActivity }
        .any { it.component?.className == MainActivity::class.java.name }

    /** Starts the splash without the permission and denies its request; rationale=false means "never ask again". */
    private fun deny(rationale: Boolean): SplashActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val asked = shadowOf(splash).lastRequestedPermission
        // The splash asks for exactly the storage permission and waits for the answer without
        // finishing.
        assertArrayEquals(arrayOf(storage), asked.requestedPermissions)
        assertFalse(splash.isFinishing)
        // Set before the result is delivered, because the result handling reads it to tell a plain
        // denial from a permanent one.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(storage, rationale)
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        return splash
    }

    @Test
    fun withPermissionOpensMainAndFinishes() {
        shadowOf(app).grantPermissions(storage)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(openedMain(splash))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun grantAtThePromptOpensMainOnce() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val asked = shadowOf(splash).lastRequestedPermission
        shadowOf(app).grantPermissions(storage)
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        // count drains every queued start, so a second MainActivity start from the grant would
        // fail this.
        assertEquals(1, generateSequence { shadowOf(splash).nextStartedActivity }
            .count { it.component?.className == MainActivity::class.java.name })
        assertTrue(splash.isFinishing)
    }

    @Test
    fun withoutPermissionAsksAndADenialFinishes() {
        val splash = deny(rationale = true)
        assertTrue(splash.isFinishing)
        assertFalse(openedMain(splash))
    }

    @Test
    fun permanentDenialShowsAppSettingsAndReturnChecksAgain() {
        val splash = deny(rationale = false)
        assertFalse(splash.isFinishing)
        // A permanent denial starts the settings holder for a result instead of finishing.
        val settings = shadowOf(splash).nextStartedActivityForResult
        assertEquals(AppSettingsDialogHolderActivity::class.java.name, settings.intent.component!!.className)
        shadowOf(app).grantPermissions(storage)
        // Even a cancelled result makes the splash check again, and the permission granted
        // meanwhile lets it open main.
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertTrue(openedMain(splash))
        assertTrue(splash.isFinishing)
    }
}
