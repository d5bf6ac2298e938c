/*
 * Pairs a country with its code, both nullable strings that default to empty.
 */
package com.alvezo.android.model

data class LocationModel(var country: String? = "",
                         var country_code: String? = "")
