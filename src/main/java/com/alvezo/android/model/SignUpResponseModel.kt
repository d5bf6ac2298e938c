/*
 * Carries sign-up and account data as fifteen mutable, nullable String fields defaulting to empty,
 * so one instance can be filled step by step.
 */
package com.alvezo.android.model

/**
 * Verification flags and gender are kept as text rather than booleans.
 */
data class SignUpResponseModel(
    var email: String? = "",
    var male: String? = "",
    var female: String? = "",
    var mobile_number: String? = "",
    var password: String? = "",
    var confirm_password: String? = "",
    var otp: String? = "",
    var user_id: String?="",
    var name: String?="",
    var country_code: String?="",
    var email_verified: String?="",
    var mobile_verified: String?="",
    var auth_token: String?="",
    var gender: String?="",
    var location: String?=""
)
