/*
 * Wraps one nullable credits_coins string, which defaults to empty rather than null.
 */
package com.alvezo.android.model

data class getCoinsModel(
    var credits_coins:String?=""
)
