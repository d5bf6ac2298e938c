/*
 * Holds login reply fields as mutable strings, each defaulting to empty, so an instance can be
 * built without arguments and filled in later.
 */
package com.alvezo.android.model

/**
 * Only currency is non-nullable, so it can never hold null.
 */
data class LoginResponseModel(

    var email: String? = "",
    var password: String? = "",
    var user_id: String? = "",
    var name: String? = "",
    var country_code: String? = "",
    var mobile_number: String? = "",
    var email_verified: String? = "",
    var mobile_verified: String? = "",
    var auth_token: String? = "",
    var image: String? = "",
    var currency: String = "",
    var otp: String? = "",
    var age: String? = "",
    var gender: String? = "",
    var type: String? = "",
    var flag_countrycode: String? = "",
    var location : String?="")
