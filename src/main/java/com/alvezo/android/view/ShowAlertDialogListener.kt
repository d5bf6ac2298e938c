/*
 * Passes each click on to alert_dialog on the owner's activity.
 */
package com.alvezo.android.view

import android.view.View

class ShowAlertDialogListener(private val owner: SellerApiCallback) : View.OnClickListener {

    override fun onClick(view: View?) {
        owner.activity.alert_dialog()
    }

}
