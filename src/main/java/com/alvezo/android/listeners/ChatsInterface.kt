package com.alvezo.android.listeners

/**
 * Callback for a chat row, giving the item, buyer, seller, quote and image values.
 */
interface ChatsInterface {

    fun onItemClick(itemid:String?,buyerid:String?,sellerid:String?,itemname:String?,quote_id:String?,piimage:String?,buyer_image:String?,seller_image:String?)
}
