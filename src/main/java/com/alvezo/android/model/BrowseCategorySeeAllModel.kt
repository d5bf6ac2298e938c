package com.alvezo.android.model

/**
 * This holds browse category see all list data
 */
data class BrowseCategorySeeAllModel(
    var category_name:String? ="",
    var category_image:String? =""
)
