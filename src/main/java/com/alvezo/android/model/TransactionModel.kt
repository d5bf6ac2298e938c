/*
 * Holds one transaction record as mutable nullable strings, each field defaulting to an empty
 * string.
 */
package com.alvezo.android.model

data class TransactionModel(
    var transaction_id : String?="",
    var transaction_coins : String?="",
    var item_id :String?="",

    var item_name :String?= "",
    var added_on : String?="",
    var buyer_id : String?="",
    var pimage :String?="",

    )
