/*
 * Holds one browse response: three nullable status strings with lists of ads, categories and
 * products, plus explicitly named accessors.
 */
package com.alvezo.android.model

data class BrowseViewPager (

    var is_product_added : String? ="",
    var chat_message_status : String? ="",
    var unread_noti : String? ="",
    var ads : List<BrowseViewPagerList>,
    var category : List<BrowseFragmentGridList>,
    var products : List<BrowseFragmentProductist>

) {
    /**
     * JvmName gives each accessor its own JVM name so it does not clash with the property's
     * generated getter.
     */
    @JvmName("productAdded") fun is_product_added() = is_product_added
    @JvmName("chatMessageStatus") fun getChat_message_status() = chat_message_status
    @JvmName("adsList") fun getAds() = ads
    @JvmName("categoryList") fun getCategory() = category
    @JvmName("productsList") fun getProducts() = products
}
