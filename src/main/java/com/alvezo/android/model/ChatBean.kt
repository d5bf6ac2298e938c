/*
 * Holds one chat message as mapped by Gson: each SerializedName ties a property to a JSON key, so
 * message fills msg and image_url fills url. Every parameter has a default, so Kotlin also emits a
 * no-argument constructor on the JVM, and Serializable allows Java serialization.
 */
package com.alvezo.android.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ChatBean(
        @SerializedName("id")
        var id: String = "",
        @SerializedName("r_id")
        var r_id: String = "",
        @SerializedName("s_id")
        var s_id: String = "",
        @SerializedName("message")
        var msg: String = "",
        @SerializedName("accept_quote")
        var accept_quote: String = "",
        @SerializedName("msg_type")
        var msg_type: String = "",
        @SerializedName("price")
        var price: String = "",
        @SerializedName("image_url")
        var url: String = "",
        @SerializedName("date_added")
        var date_added: String = "") : Serializable
