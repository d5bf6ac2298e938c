/*
 * Click listener that cancels the dialog held in KtUtils.dialog, and does nothing when it is null.
 */
package com.alvezo.android.view

import android.content.DialogInterface
import com.alvezo.android.utilities.KtUtils

object CancelDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
        KtUtils.dialog?.cancel()
    }

}
