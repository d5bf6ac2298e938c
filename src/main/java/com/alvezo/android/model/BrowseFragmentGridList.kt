/*
 * Plain holder for one browse grid cell; every field is a nullable String defaulting to empty.
 */
package com.alvezo.android.model

data class BrowseFragmentGridList(
    var category_image:String? ="",
    var item_condition:String? ="",
    var category_name:String? =""
)
