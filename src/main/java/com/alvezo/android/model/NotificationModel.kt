/*
 * Holds one notification's text fields as nullable mutable strings, each defaulting to empty.
 */
package com.alvezo.android.model

data class NotificationModel(

    var title: String? = "",
    var message: String? = "",
    var added_on: String? = "",
    var firstchar: String? = ""
)
