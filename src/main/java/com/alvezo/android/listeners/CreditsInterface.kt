package com.alvezo.android.listeners

/**
 * Callback for a chosen credit pack, giving its payment id, coins and amount.
 */
interface CreditsInterface {

    fun onItemClick(
        payment_id: String?,
        credits_coins: String?,
        amount: String?
    )
}
