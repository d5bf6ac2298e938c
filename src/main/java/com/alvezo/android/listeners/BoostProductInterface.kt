package com.alvezo.android.listeners

/**
 * Callback for a chosen boost, giving its coin cost, days, id and name.
 */
interface BoostProductInterface {
    fun onItemClick(bumpcoin: String?,bumpday: String ? ,bumpid:String?,bump_name:String ?)
}
