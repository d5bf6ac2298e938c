/*
 * Holds one wish-list entry as mutable nullable strings, including price and day_ago, each
 * defaulting to empty.
 */
package com.alvezo.android.model

data class WishListModel(
    var pimage : String?="",
    var item_category: String?="",
    var description : String?="",
    var price : String?="",

    var name : String?="",
   var item_name : String?="",
    var item_id:String?="",

    var day_ago :String?=""
)
