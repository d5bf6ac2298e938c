package com.alvezo.android.model

/**
 * The three status fields are nullable strings defaulting to empty, while the three lists have no
 * default and must be supplied.
 */
data class BrowseViewPager (

    var is_product_added : String? ="",
    var chat_message_status : String? ="",
    var unread_noti : String? ="",
    var ads : List<BrowseViewPagerList>,
    var category : List<BrowseFragmentGridList>,
    var products : List<BrowseFragmentProductist>

)
