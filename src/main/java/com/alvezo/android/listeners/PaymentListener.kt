package com.alvezo.android.listeners

/**
 * Told the outcome of a card payment: the payment intent's JSON, or a failure message.
 */
interface PaymentListener {
    /**
     * Receives the JSON as a raw string; parsing is left to the listener.
     */
    fun onPaymentSuccess(json: String)
    fun onPaymentError(message: String)
}
