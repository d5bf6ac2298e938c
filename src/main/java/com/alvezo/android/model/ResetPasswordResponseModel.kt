/*
 * Holds a password, its confirmation, a user id and an auth token as text.
 */
package com.alvezo.android.model

data class ResetPasswordResponseModel(
     var password: String? = "",
    var confirm_password: String?= "",
    var user_id: String?= "",
    var auth_token: String?= ""
)
