/*
 * Toggles the overflow_container layout on the owner's activity between VISIBLE and GONE on each
 * click.
 */
package com.alvezo.android.view

import android.view.View
import android.widget.LinearLayout
import com.alvezo.android.R

class OverflowToggleListener(private val owner: SellerApiCallback) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Any state other than VISIBLE, including INVISIBLE, counts as hidden and is switched to
        // VISIBLE.
        if (owner.activity.findViewById<LinearLayout>(R.id.overflow_container).visibility == View.VISIBLE) {
            owner.activity.findViewById<LinearLayout>(R.id.overflow_container).visibility = View.GONE
        } else {
            owner.activity.findViewById<LinearLayout>(R.id.overflow_container).visibility = View.VISIBLE
        }
    }
}
