/*
 * Shows a yes/no confirmation dialog whose buttons run the given listeners. setCancelable(false)
 * blocks dismissal by the back key and by touches outside, so the user leaves it through one of
 * the two buttons.
 */
package com.lanraren.app.helpers

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

import com.alvezo.android.R

object KtAlertUtils {

    fun showAlert(context: Context, msg: String, listener: DialogInterface.OnClickListener, cancelListener: DialogInterface.OnClickListener) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(msg)

        builder.setPositiveButton(context.getString(R.string.yes), listener)
        builder.setNegativeButton(context.getString(R.string.no), cancelListener)

        val dialog = builder.create()
        dialog.setCancelable(false)
        dialog.show()
    }

}
