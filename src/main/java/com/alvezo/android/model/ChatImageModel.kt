/*
 * Pairs a chat image value with its URL, both nullable and empty by default.
 */
package com.alvezo.android.model

data class ChatImageModel (
    var chat_image : String? ="",
    var image_url : String? =""
)
