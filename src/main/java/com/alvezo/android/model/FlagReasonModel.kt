/*
 * Carries one non-null reason, which Moshi reads from the JSON key reason.
 */
package com.alvezo.android.model

import com.squareup.moshi.Json

data class FlagReasonModel(
    @Json(name = "reason") var reason: String = ""
)
