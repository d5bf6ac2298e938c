/*
 * Sends app analytics events through the Facebook SDK's AppEventsLogger, one function for each
 * user action. Each function builds a fresh logger from the given Context, packs its arguments
 * into a Bundle under fixed keys and logs one event. A null argument is stored as a null Bundle
 * entry. Every function except logAcceptOfferEvent uses the SDK's fb_-prefixed names.
 * logPurchasedEvent goes through logPurchase rather than logEvent.
 */
package com.alvezo.android.utilities

import android.content.Context
import android.os.Bundle

import com.facebook.appevents.AppEventsLogger

import java.math.BigDecimal
import java.util.Currency

object FbEventUtils {

    fun logAddedToWishlistEvent(item_id:String?, item_category:String?, currency :String?, value :Double, context : Context){

        val logger = AppEventsLogger.newLogger(context)

        val params = Bundle()

        params.putString("fb_content_id", item_id)

        params.putString("fb_content_type", item_category)

        params.putString("fb_currency", currency)

        // The value argument becomes the event's valueToSum, the amount the SDK totals across
        // events, kept apart from the Bundle parameters.
        logger.logEvent("fb_mobile_add_to_wishlist", value,params)

    }

    fun logSearchedEvent(searchString :String?, success : Boolean, context : Context){

        val logger = AppEventsLogger.newLogger(context)

        val params = Bundle()

        params.putString("fb_search_string", searchString)

        params.putInt("fb_success", if(success) 1 else 0)

        logger.logEvent("fb_mobile_search", params)
    }

    fun logViewedContentEvent(item_category :String?, item_id :String?, currency: String?, value :Double, context : Context){

        val logger = AppEventsLogger.newLogger(context)

        val params = Bundle()

        params.putString("fb_content_type", item_category)

        params.putString("fb_content_id", item_id)

        params.putString("fb_currency", currency)

        logger.logEvent("fb_mobile_content_view", value,params)
    }

    fun logAcceptOfferEvent(contentType :String?, ammont: String?, currency: String?, contentId :String?, context : Context){

        val logger = AppEventsLogger.newLogger(context)

        val params = Bundle()

        params.putString("ContentType", contentType)

        params.putString("Ammont", ammont)

        params.putString("Currency", currency)

        params.putString("contentId", contentId)

        logger.logEvent("Accept Offer",params)
    }

    /**
     * This overload widens the rating to Double and delegates, so both overloads log the same
     * event; 4.5f is sent as 4.5.
     */
    fun logRateEvent(contentType :String?, contentId :String?, maxRatingValue : Int, ratingGiven : Float, context : Context) =
        logRateEvent(contentType, contentId, maxRatingValue, ratingGiven.toDouble(), context)

    fun logRateEvent(contentType :String?, contentId :String?, maxRatingValue : Int, ratingGiven : Double, context : Context){

        val logger = AppEventsLogger.newLogger(context)

        val params = Bundle()

        params.putString("fb_content_type", contentType)

        params.putString("fb_content_id", contentId)

        params.putInt("fb_max_rating_value", maxRatingValue)

        // The given rating is the summed value, while the scale travels as fb_max_rating_value,
        // e.g. 4.0 with a maximum of 5.
        logger.logEvent("fb_mobile_rate", ratingGiven, params)
    }

    fun logPurchasedEvent(numItems :Int, contentId :String?, currency :String?, price :BigDecimal, context : Context){

        val logger = AppEventsLogger.newLogger(context)

        val params = Bundle()

        params.putInt("fb_num_items", numItems)

        params.putString("fb_content_id", contentId)

        params.putString("fb_currency", currency)

        // Currency.getInstance needs an ISO 4217 code. A null currency throws NullPointerException
        // and an unknown code throws IllegalArgumentException, both before logPurchase runs. The
        // same string is also kept in params under fb_currency.
        logger.logPurchase(price, Currency.getInstance(currency), params)
    }
}
