/*
 * Holds profile values as thirteen mutable nullable strings, each defaulting to empty text.
 */
package com.alvezo.android.model

/**
 * Flags such as email_verified and noti_status, and figures such as rating and credits, are text,
 * so callers must parse or compare them as strings.
 */
data class ProfileData(var location: String? = "",
                       var account_type: String? = "",
                       var name: String? = "",
                       var rating: String? = "",
                       var credits: String? = "",
                       var country_code: String? = "",
                       var currency: String? = "",
                       var noti_status: String? = "",
                       var image: String? = "",
                       var is_product_added: String? = "",
                       var chat_message_status: String? = "",
                       var email_verified: String? = "",
                       var mobile_verified: String? = "")
