/*
 * Wraps one mutable, nullable state String that defaults to empty.
 */
package com.alvezo.android.model

data class StateModel(
    var state: String? = ""
)
