/*
 * Wraps one nullable client_secret string, which defaults to empty when not supplied.
 */
package com.alvezo.android.model

data class getSecureKeyModel(
        var client_secret : String?=""
)
