/*
 * Wraps the JSON result array as a Serializable list of ChatBean messages.
 */
package com.alvezo.android.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

data class ChatData(@SerializedName("result")
                   var result: ArrayList<ChatBean>): Serializable
