/*
 * Plain holder for one product row in a browse list; every field except isselected is a nullable
 * String defaulting to empty.
 */
package com.alvezo.android.model

/**
 * isselected is the only field with no default, so every construction must pass it.
 */
data class BrowseFragmentProductist(

        var item_category:String? ="",
        var pimage:String? ="",
        var item_id:String? ="",
        var status:String? ="",
        var price:String? ="",
        var item_name:String? ="",
        var seller_image:String? ="",
        var image:String? ="",
        var wishlist:String? ="",
        var name:String? ="",
        var profile_image:String? ="",
        var item_condition:String? ="",
        var day_ago:String? ="",
        var isselected:Boolean
)
