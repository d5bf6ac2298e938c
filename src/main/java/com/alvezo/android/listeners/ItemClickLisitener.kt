package com.alvezo.android.listeners

/**
 * Row callbacks; the wish-list cross tap sends the item id and position to onItemClick.
 */
interface ItemClickLisitener {
    fun onItemClick(item: String,position: Int)
    fun onItemClickwishlist(
        item: String,
        status: String,
        position: Int
    );
}
