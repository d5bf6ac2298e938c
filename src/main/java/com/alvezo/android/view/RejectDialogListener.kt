/*
 * Pressing any dialog button cancels the dialog held in KtUtils.dialog, if one is set.
 */
package com.alvezo.android.view

import android.content.DialogInterface
import com.alvezo.android.utilities.KtUtils

object RejectDialogListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (KtUtils.dialog != null)
            KtUtils.dialog!!.cancel()

    }

}
