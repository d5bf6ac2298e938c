/*
 * Plain holder for one boosted item; every field is a nullable String defaulting to empty.
 */
package com.alvezo.android.model

data class BoostedModel(
    var item_id: String? = "",
    var bump_start: String? ="",
    var bump_end: String? = "",
    var boostpack_name: String? = "",
    var transaction_coins: String? = "",
)
