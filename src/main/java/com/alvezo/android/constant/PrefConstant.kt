package com.alvezo.android.constant

/**
 * Holds the "currency" preference key, the same string the wish-list adapter reads.
 */
object PrefConstant {
    const val CURRENCY = "currency"
}
