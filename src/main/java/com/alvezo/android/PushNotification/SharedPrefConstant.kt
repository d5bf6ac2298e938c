/*
 * Provides one string key constant so callers share its spelling.
 */
package com.alvezo.android.PushNotification

object SharedPrefConstant {
    val DEVICE_TOKEN = "device_token"
}
