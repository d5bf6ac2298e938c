package com.alvezo.android

import android.content.pm.Signature
import org.robolectric.Shadows.shadowOf

/**
 * The app as Robolectric runs it in tests (picked up by name): as on a device, the installed
 * package carries a signing certificate, whose hash the welcome screens log.
 */
class TestBaseApp : BaseApp() {
    override fun onCreate() {
        @Suppress("DEPRECATION")
        shadowOf(packageManager).getInternalMutablePackageInfo(packageName).signatures = arrayOf(Signature("3082"))
        super.onCreate()
    }
}
