/*
 * Holds one listing record as seventeen mutable, nullable String fields, each defaulting to an
 * empty string, so a record can be built with no arguments.
 */
package com.alvezo.android.model

/**
 * Equality, hashCode and copy cover every field; price and flags stay text for callers to parse.
 */
data class SellerProfileGrid(
    var item_id: String? = "",
    var user_id: String? = "",
    var user_type: String? = "",
    var item_category: String? = "",
    var item_name: String? = "",
    var item_condition: String? = "",
    var price: String? = "",
    var name: String? = "",
    var is_negotiable: String? = "",
    var description: String? = "",
    var status: String? = "",
    var boost_time: String? = "",
    var boost_pack: String? = "",
    var added_on: String? = "",
    var pimage: String? = "",
    var wishlist: String? = "",
    var day_ago: String? = ""
)
