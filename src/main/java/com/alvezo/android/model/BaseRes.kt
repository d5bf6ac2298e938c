package com.alvezo.android.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Generic API response envelope that Gson fills from the SerializedName keys. It carries a status,
 * error details, a coin total and a typed result. The JvmName annotations publish the explicit
 * getters as errorCode, errorString and resultValue, so they do not clash with the getError_code,
 * getError_string and getResult accessors generated for the properties.
 */
data class BaseRes<T>(

    @SerializedName("statusCode")
    var statusCode: Int = -1,
    @SerializedName("APICODERESULT")
    var APICODERESULT: String = "",
    @SerializedName("error_string")
    var error_string: String = "",
    @SerializedName("error_code")
    var error_code: Int,
    @SerializedName("all_coins")
    var all_coins: String,
    @SerializedName("result")
    var result: T
) : Serializable {
    @JvmName("errorCode") fun getError_code() = error_code
    @JvmName("errorString") fun getError_string() = error_string
    @JvmName("resultValue") fun getResult() = result
}
