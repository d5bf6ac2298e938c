/*
 * Holds one product entry as plain text fields; a data class, so equality and copy cover all
 * twelve values.
 */
package com.alvezo.android.model

/**
 * Every field, including price, maxprice and day_ago, is a mutable String? defaulting to "", so
 * numbers stay as text and a no-argument instance is valid, yet null can still be assigned.
 */
data class ProductListSeeAll_Model(var pimage: String? = "",
                                   var name: String? = "",
                                   var item_category: String? = "",
                                   var seller_image: String? = "",
                                   var item_name: String? = "",
                                   var wishlist: String? = "",
                                   var price: String? = "",
                                   var item_id: String? = "",
                                   var day_ago: String? = "",
                                   var item_condition: String? = "",
                                   var maxprice: String? = "",
                                   var location: String? = "")
