/*
 * Holds one product listing's details in a single mutable data class: item and price text, seller
 * profile fields, review count and average rating, and the buyer, seller and status identifiers.
 * Nearly every value is kept as a nullable String, including prices, counts and flags.
 */
package com.alvezo.android.model

/**
 * Only images must be passed; every other property has a default, so an instance can be built from
 * images alone. Most defaults are empty strings, but avr_rating defaults to 2f, so an unset rating
 * reads as 2 rather than 0. flagged_status is the one String that cannot be null.
 */
data class ProductDetail(var images: List<String>
                              ,var user_type:String?=""
                              ,var price:String?=""
                              ,var wishlist:String?=""
                              ,var name:String?=""
                              ,var location:String?=""
                              ,var is_negotiable:String?=""
                              ,var profile_image:String?=""
                              ,var email_verified:String?=""
                              ,var description:String?=""
                              ,var productadd_ago:String?=""
                              ,var item_category:String?=""
                              ,var user_joining_date:String?=""
                              ,var count_review:String?=""
                              ,var avr_rating:Float?=2f
                              ,var flagged_status:String=""
                              ,var item_name:String?=""
                              , var check_boost:String?=""
                              ,var item_id:String?=""
                              ,var quote_status:String?=""
                              ,var status:String?=""
                              ,var user_id:String?=""
                              ,var seller_id:String?=""
                              ,var buyer_id:String?=""
                              ,var item_condition:String?="")
