/*
 * Holds the details of one listed item as text, including its price, status, condition and
 * location.
 */
package com.alvezo.android.model

/**
 * Every field is nullable but defaults to an empty string, so an instance can be built with no
 * arguments.
 */
data class ProfileGridList(
    var pimage: String? = "",
    var user_image: String? = "",
    var item_category: String? = "",
    var name: String?  = "",
    var image: String?  = "",
    var item_name: String?  = "",
    var wishlist: String?  = "",
    var status: String?  = "",
    var price: String?  = "",
    var item_id: String?  = "",
    var day_ago: String?  = "",
    var item_condition: String?  = "",
    var location: String?  = ""
)
