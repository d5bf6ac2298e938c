/*
 * Opens a report bottom sheet only while the owner activity's flagStatus is false, and stores the
 * dialog, reason label and submit button on that activity. Tapping the reason label starts
 * FlagReasonActivity for a result with request code 1000. Tapping submit calls flagApi with the
 * activity's reason, or shows a toast when no reason is set.
 */
package com.alvezo.android.view

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.alvezo.android.R
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.selectreason
import com.google.android.material.bottomsheet.BottomSheetDialog

class ShowReportSheetListener(private val owner: SellerApiCallback) : View.OnClickListener {

    override fun onClick(view: View?) {

        if (!owner.activity.flagStatus) {
            val sheetView = owner.activity.layoutInflater.inflate(R.layout.report_item, null)
            owner.activity.dialog = BottomSheetDialog(owner.activity)
            owner.activity.dialog.setContentView(sheetView)
            owner.activity.dialog.setCanceledOnTouchOutside(true)

            // These !! lookups throw NullPointerException if the report_item layout lacks either
            // view.
            owner.activity.tv_reason = owner.activity.dialog.findViewById<TextView>(R.id.tv_reason)!!
            owner.activity.btn_submit = owner.activity.dialog.findViewById<Button>(R.id.btn_submit)!!

            owner.activity.tv_reason.setOnClickListener {
                val intent = Intent(owner.activity, FlagReasonActivity::class.java)
                owner.activity.startActivityForResult(intent, 1000)
            }
            owner.activity.btn_submit.setOnClickListener {
                // reason is read when submit is tapped, not when the sheet opens, so a value set
                // after opening is used.
                if (owner.activity.reason.isNullOrEmpty()) {
                    KtUtils.showToast(owner.activity, selectreason)
                } else {
                    owner.activity.flagApi(owner.activity.reason)
                }
            }
            owner.activity.dialog.show()
        }
    }
}
