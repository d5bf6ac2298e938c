package com.alvezo.android.model

/**
 * Holds one boost option's id, days, coin cost, added date and name, plus an isImageSet flag that
 * has no default.
 */
data class BoostProductModel(

    var bump_id: String? = "",
    var bump_days: String? = "",
    var bump_coin: String? = "",
    var added_on: String? = "",
    var bump_name: String?= "",
    var isImageSet: Boolean
)
