/*
 * Wraps a single search text as a nullable string that defaults to empty.
 */
package com.alvezo.android.model

data class RecentSearchModel(
    var search_text: String? = ""
)
