/*
 * Holds one chat entry's buyer, seller, item and quote details as mutable nullable strings, each
 * empty by default, so an instance can be built with no arguments and filled in later.
 */
package com.alvezo.android.model

/**
 * As a data class, equals, hashCode and copy cover all sixteen properties, so two entries that
 * differ only in modified are unequal.
 */
data class ChatScreenUserModel(var id: String? = "",
                               var item_name: String? = "",
                               var name: String? = "",
                               var location: String? = "",
                               var buyer_image: String? = "",
                               var seller_image: String? = "",
                               var item_id: String? = "",
                               var buyer_id: String? = "",
                               var seller_id: String? = "",
                               var modified: String? = "",
                               var quote_id: String? = "",
                               var buyer_name: String? = "",
                               var seller_name: String? = "",
                               var created: String? = "",
                               var sold_status: String? = "",
                               var pimage: String? = "")
