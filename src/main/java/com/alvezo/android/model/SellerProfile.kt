/*
 * Holds one seller's account details as mutable, nullable fields, so an instance can be built with
 * no arguments and filled in later.
 */
package com.alvezo.android.model

/**
 * Every field but rating defaults to an empty string, and rating defaults to 2f. Counts, age and
 * verification flags are held as strings.
 */
data class SellerProfile (
    var user_id: String? = "",
    var email: String? = "",
    var name: String? = "",
    var rating: Float? = 2f,
    var country_code:String? = "",
    var review_count:String? = "",
    var mobile_number:String? = "",
    var location:String? = "",
    var flag_countrycode:String? = "",
    var gender:String? ="",
    var email_verified:String? = "",
    var mobile_verified:String? = "",
    var age:String? = "",
    var account_type:String? ="",
    var image: String? = ""

)
