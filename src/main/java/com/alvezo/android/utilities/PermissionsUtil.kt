/*
 * Asks for whichever of two permissions are still missing and reports one yes-or-no answer through
 * PermissionListener. When nothing is missing it answers at once. Otherwise it keeps the listener,
 * and the host activity must pass its own onRequestPermissionsResult into this object, which
 * answers only for request code 501.
 */
package com.alvezo.android.utilities

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Asks for runtime permissions and tells the listener whether all of them were granted.
 */
class PermissionsUtil(activity: Activity) {

    interface PermissionListener {
        fun onPermissionResult(isGranted: Boolean)
    }

    private var listener: PermissionListener? = null

    /**
     * Only permissions not yet granted are requested, so the system dialog never asks again for
     * one already held.
     */
    fun askPermissions(activity: Activity, first: String, second: String, listener: PermissionListener) {
        val missing = arrayOf(first, second).filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            listener.onPermissionResult(true)
        } else {
            this.listener = listener
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), REQUEST_CODE)
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_CODE) {
            // An empty grantResults, as when the request is interrupted, counts as refused, and
            // one denial out of two makes the whole answer false.
            listener?.onPermissionResult(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
        }
    }

    companion object {
        const val STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE
        const val CAMERA = Manifest.permission.CAMERA
        private const val REQUEST_CODE = 501
    }
}
