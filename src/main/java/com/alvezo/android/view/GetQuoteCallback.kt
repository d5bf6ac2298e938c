/*
 * Handles the reply to a quote request for the chat screen. On a 200 reply it copies the quote's
 * price, r_price, status, id and negotiable flag into fields on ChatScreenActivity as strings,
 * then shows or hides the two quote panels from them. When the quote is open and the viewer is not
 * the seller, it wires the edit button as a two-press toggle whose state lives in activity.isEdit.
 * The first press unlocks the price field; the second locks it, validates the entry and calls
 * activity.updateQuotePrice. Every path first hides the progress indicator.
 */
package com.alvezo.android.view

import android.os.Build
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.alvezo.android.R
import com.alvezo.android.model.BaseRes
import com.alvezo.android.model.ChatUserModel
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.SharedPrefManager
import com.alvezo.android.utilities.getQuoteAmountgreaterthan
import com.alvezo.android.utilities.getQuoteAmountlessthan
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Nothing is returned: all results are written into the given activity's fields and views.
 */
class GetQuoteCallback(val activity: ChatScreenActivity) : Callback<BaseRes<ChatUserModel>> {
    /**
     * A network or parsing failure only hides the progress indicator. No message is shown, and the
     * quote fields keep their previous values.
     */
    override fun onFailure(call: Call<BaseRes<ChatUserModel>>, t: Throwable) {
        KtUtils.hideProgress()
    }

    override fun onResponse(
        call: Call<BaseRes<ChatUserModel>>,
        response: Response<BaseRes<ChatUserModel>>
    ) {
        // The indicator is hidden before any branching, so it clears whether the reply is used,
        // rejected or a success code other than 200.
        KtUtils.hideProgress()
        if (response.isSuccessful) {
            // Only code 200 is handled here. Any other success code falls to the else branch and
            // shows the HTTP status message.
            when (response.code()) {
                200 -> {
                    // Each value is stored through toString, so later checks compare strings such
                    // as "0" rather than numbers. The click handler below reads these fields again
                    // when pressed, so a later reply changes what it validates against.
                    activity.price_Value = response.body()!!.result.price.toString()
                    activity.jsonamount = response.body()!!.result.r_price.toString()
                    activity.quote_status = response.body()!!.result.quote_status.toString()
                    activity.quote_id = response.body()!!.result.id.toString()
                    activity.is_negotiable = response.body()!!.result.is_negotiable.toString()
                    // An empty price means there is no quote to show, so both panels are hidden.
                    if (activity.price_Value == "") {
                        activity.findViewById<RelativeLayout>(R.id.rl_quote_accepted).visibility =
                            View.GONE
                        activity.findViewById<RelativeLayout>(R.id.rl_quote).visibility = View.GONE
                    } else if (activity.quote_status == "0") {
                        // Status "0" is the only one that shows the panels; the final else hides
                        // both for any other status.
                        activity.findViewById<RelativeLayout>(R.id.rl_quote_accepted).visibility =
                            View.VISIBLE
                        activity.findViewById<RelativeLayout>(R.id.rl_quote).visibility =
                            View.VISIBLE
                        // The currency comes from shared preferences and falls back to an empty
                        // string. For example, currency "$" with price 100 shows "Offered Amount:
                        // $100".
                        activity.findViewById<AppCompatTextView>(R.id.yellow_header).text = "Offered Amount: ${SharedPrefManager.getInstance(
                            activity
                        ).getString("currency", "")}${activity.price_Value}"
                        activity.findViewById<AppCompatTextView>(R.id.youroffer).text =
                            "Your Offer: ${SharedPrefManager.getInstance(activity).getString("currency", "")}"
                        // The offer field is prefilled with the quoted price, so the user starts
                        // from that amount.
                        activity.findViewById<AppCompatEditText>(R.id.ed_price).setText(
                            activity.price_Value
                        )


                        // The seller of this chat sees only rl_quote_accepted and gets no edit
                        // handler. Anyone else gets the rl_quote panel with the edit toggle.
                        if (activity.prefs.getString("user_id", "").toString() == activity.seller_id) {
                            activity.findViewById<RelativeLayout>(R.id.rl_quote).visibility =
                                View.GONE
                            activity.findViewById<RelativeLayout>(R.id.rl_quote_accepted).visibility =
                                View.VISIBLE
                        } else {
                            activity.findViewById<RelativeLayout>(R.id.rl_quote).visibility =
                                View.VISIBLE
                            activity.findViewById<RelativeLayout>(R.id.rl_quote_accepted).visibility =
                                View.GONE

                            // The field starts locked; only the first press of the edit toggle
                            // below unlocks it.
                            activity.findViewById<AppCompatEditText>(R.id.ed_price).isEnabled =
                                false

                            // This listener is set again on each 200 reply with status "0" and
                            // replaces the earlier one. The toggle state is kept in
                            // activity.isEdit, so it carries over between replies.
                            activity.findViewById<RelativeLayout>(R.id.editicon)
                                .setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {

                                        // A non-negotiable quote never unlocks: the field stays
                                        // disabled and isEdit is left unchanged.
                                        if (activity.is_negotiable == "0") {
                                            KtUtils.showToast(
                                                activity,
                                                "Price is not negotiable"
                                            )
                                            activity.findViewById<AppCompatEditText>(R.id.ed_price).isEnabled =
                                                false
                                        } else if (activity.isEdit == true) {

                                            // Second press: the field is locked, isEdit is reset
                                            // and the edit icon restored before validating. This
                                            // returns the toggle to its first state even when
                                            // validation then fails.
                                            activity.findViewById<AppCompatEditText>(R.id.ed_price).isEnabled =
                                                false
                                            activity.isEdit = false
                                            activity.findViewById<AppCompatImageView>(R.id.imgedit)
                                                .setImageDrawable(
                                                    activity.resources.getDrawable(
                                                        R.drawable.edit
                                                    )
                                                )
                                            activity.findViewById<RelativeLayout>(R.id.editicon)
                                                .setBackground(
                                                    activity.resources.getDrawable(
                                                        R.drawable.edit_products
                                                    )
                                                )

                                            // Blank or whitespace-only input stops here with a
                                            // toast, and no request is sent.
                                            if (activity.findViewById<AppCompatEditText>(R.id.ed_price).text.isNullOrBlank()) {
                                                KtUtils.showToast(
                                                    activity,
                                                    "Please enter the price"
                                                )
                                            } else {
                                                try {
                                                    // Non-numeric text makes toFloatOrNull return null,
                                                    // and !! then throws. The catch below turns that
                                                    // into a toast, asking for the price when the
                                                    // exception has no message.
                                                    activity.price_Actual =
                                                        activity.price_Value.toFloatOrNull()!!
                                                    // r_price sets the upper bound for the offer, while
                                                    // price sets the 80% lower bound.
                                                    activity.json_Actual =
                                                        activity.jsonamount.toFloatOrNull()!!
                                                    // Offers below 80% of the quoted price are not accepted
                                                    activity.price_limit =
                                                        ((activity.price_Actual * 80) / 100)
                                                    // Worked example: price 100 and r_price 120 give a
                                                    // limit of 80. An entry of 79 gets the less-than
                                                    // toast, 121 gets the greater-than toast, and 90
                                                    // goes on to updateQuotePrice. The bounds are
                                                    // inclusive, so 80 and 120 both pass.
                                                    activity.price_inputt =
                                                        (activity.findViewById<AppCompatEditText>(R.id.ed_price).text.toString()
                                                            .toFloatOrNull()!!)
                                                    // json_Actual and the parsed entry are logged at
                                                    // error level on every validation attempt.
                                                    Log.e(
                                                        "json_Actual",
                                                        activity.json_Actual.toString()
                                                    )
                                                    Log.e(
                                                        "price_inputt",
                                                        activity.price_inputt.toString()
                                                    )
                                                    if ((activity.findViewById<AppCompatEditText>(R.id.ed_price).text.toString())
                                                            .isEmpty()
                                                    ) {
                                                        KtUtils.showToast(activity,"Please enter the price")
                                                    }
                                                    else if (activity.price_limit > activity.price_inputt) {
                                                        KtUtils.showToast(
                                                            activity,
                                                            getQuoteAmountlessthan()
                                                        )
                                                    } else if (activity.json_Actual < activity.price_inputt) {
                                                        KtUtils.showToast(
                                                            activity,
                                                            getQuoteAmountgreaterthan()
                                                        )
                                                    } else {
                                                        // On devices below Android N, a valid offer passes
                                                        // every check, but no update is sent and no message
                                                        // is shown.
                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                            // The raw field text is sent, not the parsed float,
                                                            // together with the quote id taken from the last
                                                            // reply.
                                                            activity.updateQuotePrice(
                                                                activity.quote_id,
                                                                activity.findViewById<AppCompatEditText>(
                                                                    R.id.ed_price
                                                                ).text.toString()
                                                            )
                                                        }
                                                    }
                                                } catch (e: Exception) {
                                                    KtUtils.showToast(
                                                        activity,
                                                        e.message ?: "Please enter the price"
                                                    )
                                                }
                                            }
                                        } else {
                                            // First press: the field is unlocked and focused, the
                                            // cursor is placed after the last character, and the
                                            // keyboard opens so the user can type straight away.
                                            activity.findViewById<AppCompatEditText>(R.id.ed_price).isEnabled =
                                                true
                                            activity.findViewById<AppCompatEditText>(R.id.ed_price)
                                                .requestFocus()
                                            val cursorPos =
                                                activity.findViewById<AppCompatEditText>(R.id.ed_price).text?.length
                                            if (cursorPos != null) {
                                                activity.findViewById<AppCompatEditText>(R.id.ed_price)
                                                    .setSelection(cursorPos)
                                            }
                                            KtUtils.showSoftKeyboard(activity)

                                            // This marks the toggle so the next press validates
                                            // and submits. Only the icon changes to the accept
                                            // image here; the editicon background is not touched
                                            // on this branch.
                                            activity.isEdit = true
                                            activity.findViewById<AppCompatImageView>(R.id.imgedit)
                                                .setImageDrawable(
                                                    activity.resources.getDrawable(
                                                        R.drawable.accept
                                                    )
                                                )

                                        }
                                    }
                                })

                        }


                    } else {
                        // A non-empty price with any status other than "0" also hides both panels.
                        activity.findViewById<RelativeLayout>(R.id.rl_quote_accepted).visibility =
                            View.GONE
                        activity.findViewById<RelativeLayout>(R.id.rl_quote).visibility = View.GONE
                    }
                }
                else -> {
                    // Any other success code shows the HTTP reason phrase, and no views are
                    // changed.
                    KtUtils.showToast(activity, response.message())
                }
            }
        } else {
            // Replies with an error code also show the HTTP status message, leaving the quote
            // fields and panels as they were.
            KtUtils.showToast(activity, response.message())
        }
    }

}
