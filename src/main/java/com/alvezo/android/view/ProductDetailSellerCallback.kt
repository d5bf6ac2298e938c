/*
 * Handles the Retrofit reply to a product detail request and writes the result into the
 * ProductDetailActivity it was built with, which holds all the state it touches. Both outcomes
 * hide the progress bar first. On a 200 reply that has an item_id, it copies the item fields into
 * the activity, formats and binds the views, rebuilds the image pager, sets owner or visitor
 * controls, and then calls send_quote_boost_item. A 200 reply without an item_id closes the
 * screen, a 402 reply signs the user out while keeping the device token, and any other successful
 * code shows the server's error_string. Click listeners receive this callback rather than the
 * activity and reach the screen through its activity property.
 */
package com.alvezo.android.view

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.alvezo.android.R
import com.alvezo.android.adapter.ViewPagerProductDetail
import com.alvezo.android.model.BaseRes
import com.alvezo.android.model.DataModel
import com.alvezo.android.model.ProductDetail
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.SharedPrefManager
import de.hdodenhof.circleimageview.CircleImageView
import java.math.BigDecimal
import java.text.DecimalFormat
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProductDetailSellerCallback : Callback<BaseRes<ProductDetail>>, SellerApiCallback {

    /**
     * Overrides SellerApiCallback, so the listeners built below with this can reach the same
     * activity.
     */
    override val activity: ProductDetailActivity

    constructor(activity: ProductDetailActivity) {
        this.activity = activity
    }
    /**
     * On a network or parsing failure, only the spinner is hidden, and no message is shown.
     */
    override fun onFailure(call: Call<BaseRes<ProductDetail>>, t: Throwable) {
        val progressBar = activity.findViewById<ProgressBar>(R.id.progressBar)
        activity.hideView(progressBar)
    }

    override fun onResponse(call: Call<BaseRes<ProductDetail>>, response: Response<BaseRes<ProductDetail>>) {
        val progressBar = activity.findViewById<ProgressBar>(R.id.progressBar)
        activity.hideView(progressBar)
        // A 402 (session expired) is not a success, so it is let through to the logout below.
        if (response.isSuccessful() || response.code() == 402) {
            if (response.code() == 200) {
                // Emptied before refilling so a repeated response does not add the images twice to
                // the pager list.
                activity.myarrayList.clear()
                // A missing item_id means the item is gone, and the else branch shows a toast and
                // finishes the activity.
                if (response.body()?.result?.item_id != null) {
                        activity.name_s = response.body()!!.result!!.name.toString()
                        activity.price_actual = response.body()!!.result!!.price.toString()
                        activity.price_actuall = response.body()!!.result!!.price.toString()
                        activity.item_category = response.body()!!.result!!.item_category.toString()
                        activity.seller_id = response.body()!!.result!!.seller_id.toString()
                    // Defaults to an empty string when no user_id is stored, so a signed-out
                    // viewer never matches seller_id in the owner check below.
                    activity.buyer_id = activity.prefs.getString("user_id", "").toString()
                        // A null profile_image is taken as none, which shows the placeholder.
                        var profile_image = response.body()!!.result!!.profile_image ?: ""
                        activity.profileImage = profile_image
                        // The format depends on whether the raw price text has a decimal point, so
                        // "1234.5" becomes "1,234.50" and "1500" becomes "1,500". Both are
                        // prefixed with the stored currency and a space.
                        if (response.body()!!.result!!.price.toString().contains(".")) {
                            val formatter = DecimalFormat("#####,###.00")
                            val priceText = response.body()!!.result!!.price
                            // BigDecimal keeps the decimal text exact before formatting, avoiding
                            // the rounding a double could add.
                            val price = if (priceText != null) BigDecimal(priceText) else null
                            activity.findViewById<AppCompatTextView>(R.id.price).text = activity.prefs.getString("currency", "") + " " + formatter.format(price)
                        } else {
                            val formatter = DecimalFormat("#####,###")
                            val priceText = response.body()!!.result!!.price
                            // Whole prices go through toLong, so the text must be an integer that
                            // fits in a Long.
                            val price = priceText?.toLong()
                            activity.findViewById<AppCompatTextView>(R.id.price).text = activity.prefs.getString("currency", "") + " " + formatter.format(price)
                        }
                        activity.description_s = response.body()!!.result!!.description.toString()
                        activity.is_negotiable = response.body()!!.result!!.is_negotiable.toString()
                        activity.item_name_s = response.body()!!.result!!.item_name.toString()
                        activity.check_boost = response.body()!!.result!!.check_boost.toString()
                        activity.item_id = response.body()!!.result!!.item_id.toString()
                        activity.statusKey = response.body()!!.result!!.status.toString()
                        activity.findViewById<AppCompatTextView>(R.id.description).text = activity.description_s
                        activity.findViewById<AppCompatTextView>(R.id.item_name).text = response.body()!!.result!!.item_name
                        // quote_status "0" greys out and disables the offer button, while "1", "2"
                        // and an empty string all enable it as Send Offer. Any other value leaves
                        // the button as it was.
                        if (response.body()!!.result!!.quote_status == "0") {
                            activity.findViewById<AppCompatButton>(R.id.boost_item).text = "Offered"
                            activity.findViewById<AppCompatButton>(R.id.boost_item).isEnabled = false
                            activity.findViewById<AppCompatButton>(R.id.boost_item).setBackgroundDrawable(ContextCompat.getDrawable(activity.applicationContext, R.drawable.bg_grey))

                        } else if (response.body()!!.result!!.quote_status == "1") {
                            activity.findViewById<AppCompatButton>(R.id.boost_item).text = "Send Offer"
                            activity.findViewById<AppCompatButton>(R.id.boost_item).isEnabled = true
                            activity.findViewById<AppCompatButton>(R.id.boost_item).setBackgroundDrawable(ContextCompat.getDrawable(activity.applicationContext, R.drawable.oval_shape_signup))

                        } else if (response.body()!!.result!!.quote_status == "2") {
                            activity.findViewById<AppCompatButton>(R.id.boost_item).text = "Send Offer"
                            activity.findViewById<AppCompatButton>(R.id.boost_item).isEnabled = true
                            activity.findViewById<AppCompatButton>(R.id.boost_item).setBackgroundDrawable(ContextCompat.getDrawable(activity.applicationContext, R.drawable.oval_shape_signup))

                        } else if (response.body()!!.result!!.quote_status == "") {
                            activity.findViewById<AppCompatButton>(R.id.boost_item).text = "Send Offer"
                            activity.findViewById<AppCompatButton>(R.id.boost_item).isEnabled = true
                            activity.findViewById<AppCompatButton>(R.id.boost_item).setBackgroundDrawable(ContextCompat.getDrawable(activity.applicationContext, R.drawable.oval_shape_signup))

                        }
                        // toString on a null avr_rating yields the text "null", which the next
                        // check maps to a blank label.
                        activity.rating_count=response.body()!!.result!!.avr_rating.toString()
                        if(activity.rating_count=="null"){
                            activity.findViewById<AppCompatTextView>(R.id.avr_rating).text=" "
                        }else{
                            activity.findViewById<AppCompatTextView>(R.id.avr_rating).text = activity.rating_count + " "
                        }
                        // A null avr_rating throws at the !!, and the empty catch leaves the
                        // rating bar at its previous value.
                        try {
                            activity.findViewById<AppCompatRatingBar>(R.id.ratingbar).rating = response.body()!!.result!!.avr_rating!!
                        } catch (e: Exception) {
                        }

                        // Each image becomes a DataModel with false as its first argument, in
                        // server order, and feeds the pager adapter built below.
                        for (s in response.body()!!.result!!.images) {
                            activity.myarrayList.add(DataModel(false, s))
                        }
                        // "0" shows Today, "1" gives "1 day ago" and "5" gives "5 days ago". Any
                        // other text, such as an empty one, falls to the plural branch.
                        if (response.body()!!.result!!.productadd_ago == "0") {
                            activity.findViewById<AppCompatTextView>(R.id.productadd_ago).text ="Today"
                        } else if (response.body()!!.result!!.productadd_ago == "1") {
                            activity.findViewById<AppCompatTextView>(R.id.productadd_ago).text = response.body()!!.result!!.productadd_ago+" day ago"
                        } else {
                            activity.findViewById<AppCompatTextView>(R.id.productadd_ago).text = response.body()!!.result!!.productadd_ago+" days ago"
                        }
                        activity.findViewById<AppCompatTextView>(R.id.location).text = response.body()!!.result!!.location
                        activity.findViewById<AppCompatTextView>(R.id.item_category_tv).text = response.body()!!.result!!.item_category

                        activity.findViewById<AppCompatTextView>(R.id.name).text = response.body()!!.result!!.name
                        activity.findViewById<AppCompatTextView>(R.id.reviews_number).text = response.body()!!.result!!.count_review + " (Review)"
                        activity.findViewById<AppCompatTextView>(R.id.user_joining_date).text = "Member since " + response.body()!!.result!!.user_joining_date
                        // Only "1" counts as flagged, and flagStatus keeps the activity's state in
                        // step with the icon chosen here.
                        if (response.body()!!.result!!.flagged_status == "1") {
                            activity.flagStatus = true

                            activity.findViewById<AppCompatImageView>(R.id.flag).setImageDrawable(activity.resources.getDrawable(R.drawable.filled_flag))

                        } else {
                            activity.flagStatus = false
                            activity.findViewById<AppCompatImageView>(R.id.flag).setImageDrawable(activity.resources.getDrawable(R.drawable.flag_outline))

                        }
                        // A null profile_image is passed as an empty string, as with profileImage
                        // above.
                        KtUtils.setImageGlide(activity, activity.findViewById<CircleImageView>(R.id.profile_image), response.body()?.result?.profile_image ?: "")

                        profile_image = response.body()?.result?.profile_image ?: ""
                        activity.profileimg = profile_image

                        // A new adapter is built on every response from the freshly filled list,
                        // replacing whatever the pager held before.
                        activity.pagerAdapter = ViewPagerProductDetail(activity.applicationContext, activity.myarrayList)
                        activity.findViewById<ViewPager>(R.id.viewpager).setAdapter(activity.pagerAdapter)
                        // Values other than "0" or "1" leave the badge's visibility unchanged.
                        if (response.body()!!.result!!.email_verified == "0") {
                            activity.findViewById<AppCompatImageView>(R.id.email_verified).visibility = View.GONE

                        } else if (response.body()!!.result!!.email_verified == "1") {
                            activity.findViewById<AppCompatImageView>(R.id.email_verified).visibility = View.VISIBLE
                        }
                        // Any wishlist value other than "0" counts as wishlisted, matching the
                        // yellow icon chosen in the else branch below.
                        activity.isWishlisted = response.body()!!.result!!.wishlist != "0"
                        if (response.body()!!.result!!.wishlist.equals("0")) {
                            activity.findViewById<AppCompatImageView>(R.id.wishlist).setImageDrawable(activity.getDrawable(R.drawable.wish_black))

                        } else {
                            activity.findViewById<AppCompatImageView>(R.id.wishlist).setImageDrawable(activity.getDrawable(R.drawable.wish_yellow))

                        }
                        // Only the exact strings "Pre-Owned" and "New" switch the labels. Any
                        // other condition leaves both views and item_condition_s untouched.
                        if (response.body()!!.result!!.item_condition == "Pre-Owned") {
                            activity.findViewById<AppCompatTextView>(R.id.pre_owned).visibility = View.VISIBLE

                            activity.findViewById<AppCompatTextView>(R.id.neww).visibility = View.GONE
                            activity.item_condition_s = "Pre-Owned"
                        } else if (response.body()!!.result!!.item_condition == "New") {
                            activity.findViewById<AppCompatTextView>(R.id.neww).visibility = View.VISIBLE

                            activity.findViewById<AppCompatTextView>(R.id.pre_owned).visibility = View.GONE
                            activity.item_condition_s = "New"
                        }
                        // The owner sees the overflow menu with edit and delete and no flag. Every
                        // other viewer, including one with no stored user_id, sees only the flag
                        // button.
                        if (activity.seller_id == activity.prefs.getString("user_id", "").toString()) {
                            activity.findViewById<AppCompatImageView>(R.id.overflow).visibility = View.VISIBLE
                            activity.findViewById<AppCompatImageView>(R.id.flag).visibility = View.GONE
                            activity.findViewById<AppCompatImageView>(R.id.overflow).setOnClickListener(OverflowClickListener(this))
                            activity.findViewById<LinearLayout>(R.id.edit).setOnClickListener(EditClickListener(this))
                            activity.findViewById<LinearLayout>(R.id.delete).setOnClickListener(DeleteClickListener(this))

                        } else {
                            activity.findViewById<AppCompatImageView>(R.id.flag).visibility = View.VISIBLE
                            activity.findViewById<AppCompatImageView>(R.id.overflow).visibility = View.GONE
                            activity.findViewById<AppCompatImageView>(R.id.flag).setOnClickListener(FlagClickListener(this))
                        }
                        // The counter always starts at the first page, for example "1/4" for four
                        // images.
                        activity.findViewById<AppCompatTextView>(R.id.view_pager_position).text = "1" + "/" + activity.myarrayList.size

                        // This runs only on the found-item branch, after every field above has
                        // been stored on the activity.
                        activity.send_quote_boost_item()

                } else {
                        // The toast is shown before finish, so the user sees why the screen
                        // closed.
                        KtUtils.showToast(activity, "Item is no more available")

                    activity.finish()
                }
            } else if (response.code() == 402) {
                // The device token is read before the clear and written back afterwards, so it is
                // the only stored value that survives the sign-out.
                activity.deviceToken = SharedPrefManager.getInstance(activity).getString("device_token","").toString()
                SharedPrefManager.getInstance(activity).clear()
                SharedPrefManager.getInstance(activity)
                    .setString("device_token",activity.deviceToken)
                    val intent = Intent(activity, SignUp::class.java)
                activity.startActivity(intent)
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so Back cannot return to screens that need the old session.
                activity.finishAffinity()
            } else {
                // Reached for successful codes other than 200, such as 201 or 204. It relies on
                // the body being present for its error_string.
                KtUtils.showToast(activity, response.body()!!.error_string)
            }
        }
    }

}
