/*
 * Wraps one private SharedPreferences file. Each getInstance call builds a new wrapper over that
 * same file through the application context, and a null context throws at the !!.
 */
package com.alvezo.android.utilities

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's stored session and settings values, kept as strings in one SharedPreferences file.
 */
class SharedPrefManager private constructor(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("alvezo_prefs", Context.MODE_PRIVATE)

    fun getString(key: String, default: String?): String? = prefs.getString(key, default)

    fun getValueString(key: String, default: String?): String? = prefs.getString(key, default)

    /**
     * apply changes the in-memory values at once and writes to disk later; a null value removes
     * the key.
     */
    fun setString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun clear() = prefs.edit().clear().apply()

    companion object {
        @JvmStatic
        fun getInstance(context: Context?): SharedPrefManager = SharedPrefManager(context!!.applicationContext)
    }
}
