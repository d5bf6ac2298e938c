/*
 * Holds one ad entry; only type has no default, so it must be supplied.
 */
package com.alvezo.android.model

data class BrowseViewPagerList (
    var ads_image: String? ="",
    var ads_id: String? ="",
    var url: String? ="",
    val type: String,
    var item_id: String? ="")
