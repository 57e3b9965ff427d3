/*
 * Asks for WRITE_EXTERNAL_STORAGE at launch and opens MainActivity only once it is held.
 * checkPermission requests it through EasyPermissions with RC_SDCARD, and the result comes back
 * through onRequestPermissionsResult to onPermissionsGranted or onPermissionsDenied. A permanent
 * denial opens the app settings screen, and onActivityResult with RC_SETTINGS_SCREEN checks the
 * permission again. Any other denial finishes the activity without going on.
 */
package com.brilevik.musicdownload.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import com.brilevik.musicdownload.R
import com.brilevik.musicdownload.util.ImmersiveUtils
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class SplashActivity : BaseActivity(),
    EasyPermissions.PermissionCallbacks {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_activity)
        ImmersiveUtils.setImmersive(this)
        checkPermission()
    }

    /**
     * The annotation makes EasyPermissions call this method again once RC_SDCARD is granted, which
     * then takes the else branch.
     */
    @AfterPermissionGranted(RC_SDCARD)
    private fun checkPermission() {
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.permission_request),
                RC_SDCARD,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        } else {
            navigateToMain()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Without this forwarding, neither onPermissionsGranted nor onPermissionsDenied would be
        // called.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        navigateToMain()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Does nothing if the permission turns out to be held.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // "Never ask again" was chosen: only the system settings can grant it now
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                showSettingsDialog()
            } else {
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes only reach super.
        if (requestCode == RC_SETTINGS_SCREEN) {
            if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                navigateToMain()
            } else {
                finish()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun showSettingsDialog() {
        AppSettingsDialog.Builder(this).setRequestCode(RC_SETTINGS_SCREEN).build().show()
    }

    private fun navigateToMain() {
        // A granted request reaches here twice (the callback and the annotated method).
        if (isFinishing) return
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    companion object {
        /**
         * The two codes only need to differ so that the permission result and the settings result
         * can be told apart.
         */
        private const val RC_SDCARD = 123
        private const val RC_SETTINGS_SCREEN = 1003
    }
}
