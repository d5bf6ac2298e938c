/*
 * Keeps a rating bar at one star or more by resetting any lower value to 1.0.
 */
package com.alvezo.android.view

import android.widget.RatingBar

object RateBuyerDialogListener : RatingBar.OnRatingBarChangeListener {
    override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
        if (rating < 1.0f)
            ratingBar?.rating = 1.0f;


    }


}
