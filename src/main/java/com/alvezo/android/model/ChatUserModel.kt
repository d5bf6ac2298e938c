/*
 * Holds quote pricing fields as nullable strings, empty by default and never parsed.
 */
package com.alvezo.android.model

data class ChatUserModel(
    var price: String? = "",
    var r_price: String? = "",
    var quote_status: String? = "",
    var id: String? = "",
    var is_negotiable: String? = ""
)
