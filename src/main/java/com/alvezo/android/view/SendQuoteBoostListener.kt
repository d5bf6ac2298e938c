/*
 * Builds and shows a bottom sheet for sending a price quote. The dialog, its send button and its
 * amount field are stored on the ProductDetailActivity so its other methods can reach them. The
 * amount field starts at the listed price, and when is_negotiable is "0" it is disabled and a
 * toast is shown. A text watcher installs a decimal input filter once text is typed. A summary
 * line shows the price with grouping, then bindSendQuoteButton runs before the sheet appears.
 */
package com.alvezo.android.view

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.alvezo.android.R
import com.alvezo.android.utilities.InputFilterDecimal
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.send_quote_msg
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.math.BigDecimal
import java.text.DecimalFormat

class SendQuoteBoostListener(private val activity: ProductDetailActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        val sheetView = activity.layoutInflater.inflate(R.layout.bottom_sheet, null)
        // Each click creates a new BottomSheetDialog and replaces activity.dialog, so later
        // lookups through it refer to this sheet.
        activity.dialog = BottomSheetDialog(activity)
        activity.dialog.setContentView(sheetView)
        activity.dialog.setCanceledOnTouchOutside(true)

        // The !! throws NullPointerException if the bottom_sheet layout has no send_quote view.
        activity.send_quote = activity.dialog.findViewById<Button>(R.id.send_quote)!!
        val name = activity.dialog.findViewById<TextView>(R.id.name_ed)
        activity.send_quote_amount_ed = activity.dialog.findViewById<EditText>(R.id.send_quote_amount)

        activity.send_quote_amount_ed.setText(activity.price_actual)

        val currency = activity.dialog.findViewById<TextView>(R.id.tvCurrency)
        currency.text = activity.prefs.getString("currency", "")

        if (activity.is_negotiable == "0") {
            activity.send_quote_amount_ed.isEnabled = false
            KtUtils.showToast(activity, send_quote_msg)
        } else {
            activity.send_quote_amount_ed.isEnabled = true
        }
        activity.send_quote_amount_ed.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    if (s.isNotEmpty()) {
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each non-empty change replaces the field's filters with InputFilterDecimal(7,
                // 2), which drops any filters set earlier.
                if (s != null) if (s.isNotEmpty()) {
                    if (s.contains(".")) {
                        activity.send_quote_amount_ed.filters = arrayOf<InputFilter>(InputFilterDecimal(7, 2))
                    } else {
                        activity.send_quote_amount_ed.filters = arrayOf<InputFilter>(InputFilterDecimal(7, 2))
                    }
                }
            }
        })
        val decimalFormat = DecimalFormat("#####,###")
        // toBigDecimal throws NumberFormatException if price_actual is not numeric. The pattern
        // groups by three, so "1234567" becomes "1,234,567" under the default locale's separator.
        name.text = activity.name_s + " is selling this item for " + activity.prefs.getString("currency", "") + " " + decimalFormat.format(activity.price_actual.toBigDecimal())

        // Runs before show(), so bindSendQuoteButton sets up the sheet's views before it appears.
        activity.bindSendQuoteButton()
        activity.dialog.show()
    }
}
