/*
 * Holds a credits record, with the coin count and amount kept as unparsed nullable strings.
 */
package com.alvezo.android.model

data class GetCreditsModel(
    var credits_id: String? = "",
    var no_of_coins: String? = "",
    var amount: String? = "",
    var status: String? = "",
    var added_on: String? = ""
)
