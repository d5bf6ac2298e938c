/*
 * Shows one marketplace item and lets the signed-in user wishlist, share, chat about, flag, quote
 * on, boost or delete it. The item id comes from the launching intent. onResume reloads the
 * details through product_detail_sellerApi each time the screen returns. Each network method fills
 * a reused HashMap with a method name, user_id and item_id, reads auth_token from prefs, and
 * enqueues a Retrofit call, showing progressBar while some of them run. Sellers and buyers get
 * different behaviour: send_quote_boost_item compares the stored user_id with seller_id. The
 * delete path runs alert_dialog, then deleteProductApi, records list positions in the companion
 * fields, and goes home.
 */
package com.alvezo.android.view

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.alvezo.android.R
import com.alvezo.android.Api.APIService
import com.alvezo.android.adapter.ViewPagerProductDetail
import com.alvezo.android.model.BaseRes
import com.alvezo.android.model.BrowseViewPager
import com.alvezo.android.model.DataModel
import com.alvezo.android.model.ProductDetail
import com.alvezo.android.utilities.FbEventUtils
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.SharedPrefManager
import com.alvezo.android.utilities.deleteProduct
import com.alvezo.android.utilities.emptyquoteAmount
import com.alvezo.android.utilities.quoteAmountgreaterthan
import com.alvezo.android.utilities.quoteAmountlessthan
import com.example.loginretrofit.activities.Api.RetrofitUtility
import com.example.loginretrofit.activities.helper.buildDeepLink
import com.example.loginretrofit.activities.helper.goto
import com.example.loginretrofit.activities.helper.shortLinkTaskProduct

import kotlinx.android.synthetic.main.activity_product_detail_seller.*

import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProductDetailActivity : AppCompatActivity() {
    /**
     * Item id from the "getItem_id" extra, or empty. It is sent as item_id in every request and
     * passed to chat and share.
     */
    var getItem_id = ""
    var getName = ""
    var name_s = ""
    var status_sold = ""
    var buyer_id = ""
    var seller_id = ""
    /**
     * Listed price kept as text. bindSendQuoteButton ignores taps while it is not a number, and
     * wishlist logs 0.0 for it in that case.
     */
    var price_actual = ""
    var price_actuall = ""
    var item_category = ""

    /**
     * The request maps are fields reused across calls, so each request overwrites the same keys
     * instead of building a new map.
     */
    var hashMap_product_detail_seller = HashMap<String, String>()
    var hashMap_product_send_Quote = HashMap<String, String>()
    var hashMap_flag = HashMap<String, String>()
    var hashMap_wishList = HashMap<String, String>()
    var hashMap_deleteProduct = HashMap<String, String>()

    var reason = ""
    /**
     * Resolved lazily on first use, after the activity has a context. user_id, auth_token and
     * profile_pic are read from it on each request.
     */
    val prefs: SharedPrefManager by lazy { SharedPrefManager.getInstance(applicationContext) }
    var auth_token = ""
    var isWishlisted: Boolean = false
    lateinit var btn_submit: Button
    /**
     * Its size is the total in the "n/total" page counter.
     */
    internal var myarrayList = ArrayList<DataModel>()
    private val df = DecimalFormat("#.##")
    /**
     * send_quote and send_quote_amount_ed must be assigned before bindSendQuoteButton runs,
     * because its listener reads them on every tap.
     */
    lateinit var send_quote: Button
    lateinit var send_quote_amount_ed: EditText
    /**
     * price_Actual is the parsed listed price and price_limit is 80% of it. For example, a price
     * of 50 gives a limit of 40.0.
     */
    var price_Actual = 0.0
    var price_limit = 0.0
    /**
     * A value of "3" makes send_quote_boost_item show the item as sold and disable boost and edit.
     */
    var statusKey = ""
    var price_input = 0.0
    var staus_s = ""
    /**
     * Must be assigned before onActivityResult receives a flag reason.
     */
    lateinit var tv_reason: TextView
    var is_negotiable = ""
    /**
     * Becomes true only after flagApi gets a 200 response.
     */
    var flagStatus = false
    var item_name_s = ""
    var item_condition_s = ""
    var description_s = ""
    var page = ""  // handling back button
    var profileimg = ""
    /**
     * "1" labels the item Boosted and "0" labels it Boost Item. Any other value leaves the label
     * as it is.
     */
    var check_boost = ""
    var rating_count = ""
    var item_id = ""
    var deviceToken = ""
    var status = ""
    lateinit var pagerAdapter: ViewPagerProductDetail
    /**
     * flagApi and sendQuoteApi dismiss this on a 200 response, so it must be assigned before
     * either response arrives.
     */
    lateinit var dialog: Dialog
    var profileImage=""
    /**
     * Static values that outlive this activity. deleteProductApi sets them from the intent just
     * before finishing, so they can still be read after it closes.
     */
    companion object {
        var position_removed = ""
        var product_detail_position_removed = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_detail_seller)
        // Missing extras become empty strings. The "status" extra is stored in status_sold.
        getItem_id = if (intent.hasExtra("getItem_id")) intent.getStringExtra("getItem_id") else ""
        getName = if (intent.hasExtra("getName")) intent.getStringExtra("getName") else ""
        status_sold = if (intent.hasExtra("status")) intent.getStringExtra("status") else ""
        // Any exception while reading "page" is swallowed, and page stays empty.
        try {
            page = if (intent.hasExtra("page")) intent.getStringExtra("page") else ""  //handling back button
        } catch (e: Exception) {
        }

        back_button.setOnClickListener {
            onBackPressed()
        }

        wishlist.setOnClickListener {
            wishlist.setImageDrawable(getDrawable(R.drawable.wish_yellow))
            // isWishlisted holds the current wishlist state. Each tap flips it and sends status "1" to add or
            // "0" to remove, and the icon changes before the server answers.
            if (isWishlisted) {
                isWishlisted = !isWishlisted
                wishlist.setImageDrawable(getDrawable(R.drawable.wish_black))
                status = "0"
                staus_s = status
                Log.e("jordan staus_s", staus_s)
                wishlist(staus_s)
            } else {
                isWishlisted = !isWishlisted
                wishlist.setImageDrawable(getDrawable(R.drawable.wish_yellow))
                status = "1"
                staus_s = status
                wishlist(staus_s)
                Log.e("jordan staus_s", staus_s)
            }
        }

        imgShare.setOnClickListener {
            // The deep link carries getItem_id with general_type "product". The item name and
            // description are passed as they currently stand, so they are empty until they are
            // filled.
            shortLinkTaskProduct(this, buildDeepLink(getItem_id, general_type = "product", type = "item_id"), item_name_s, description_s)
        }

        // This is the buyer's chat entry. send_quote_boost_item replaces it with ChatsListActivity
        // when the user is the seller.
        chat.setOnClickListener {
            goto(
                this, Intent(applicationContext, ChatScreenActivity::class.java)
                    .putExtra("getItem_id", getItem_id)
                    .putExtra("seller_id", seller_id)
                    .putExtra("buyer_id", prefs.getString("user_id", "").toString())
                    .putExtra("item_category", item_category)
                    .putExtra("item_name", item_name_s)
                    .putExtra("seller_image",profileImage)
                    .putExtra("buyer_image",  prefs.getString("profile_pic",""))
            )
        }

        /* logic for view Pgaer count*/
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // The counter is 1-based: position 0 of 4 images shows "1/4".
                view_pager_position.setText((position + 1).toString() + "/" + myarrayList.size)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        llsellerprofile.setOnClickListener {
            goto(this, Intent(applicationContext, SellerProfileActivity::class.java).putExtra("seller_id", seller_id))
        }
    }

    /*apis for flag*/
    internal fun flagApi(reason: String) {
        // The progress bar is hidden on both response and failure. A successful response with a
        // code other than 200 shows the server message, and an unsuccessful response shows
        // nothing.
        showView(progressBar)
        var service: APIService = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
        hashMap_flag["method"] = "additemflagged"
        hashMap_flag["user_id"] = prefs.getString("user_id", "").toString()
        hashMap_flag["item_id"] = getItem_id
        hashMap_flag["reason"] = reason

        auth_token = prefs.getString("auth_token", "").toString()
        val call = service.productDetail(auth_token, hashMap_flag)
        call.enqueue(object : Callback<BaseRes<ProductDetail>> {
            override fun onResponse(call: Call<BaseRes<ProductDetail>>, response: Response<BaseRes<ProductDetail>>) {
                hideView(progressBar)
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        // On 200 the flag icon is filled and the field dialog is dismissed.
                        flagStatus = true
                        flag.setImageDrawable(getResources().getDrawable(R.drawable.filled_flag));
                        KtUtils.showToast(this@ProductDetailActivity, "Thank you for making this app a better marketplace. Our team will review and make the necessary changes.")
                        dialog.dismiss()
                    } else {
                        KtUtils.showToast(this@ProductDetailActivity, response.message())
                    }
                }
            }

            override fun onFailure(call: Call<BaseRes<ProductDetail>>, t: Throwable) {
                hideView(progressBar)
            }
        })
    }

    /*send quote api*/
    private fun sendQuoteApi(send_quote_amount: String) {
        showView(progressBar)
        val service: APIService = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
        hashMap_product_send_Quote["method"] = "sendquote"
        hashMap_product_send_Quote["user_id"] = prefs.getString("user_id", "").toString()
        hashMap_product_send_Quote["item_id"] = getItem_id
        // The trimmed amount goes through value(), so "85.5" is sent as "85.50" and "85" is sent
        // unchanged.
        hashMap_product_send_Quote["price"] = value(send_quote_amount.trim())

        auth_token = prefs.getString("auth_token", "").toString()
        val call = service.productDetail(auth_token, hashMap_product_send_Quote)
        call.enqueue(object : Callback<BaseRes<ProductDetail>> {
            override fun onResponse(call: Call<BaseRes<ProductDetail>>, response: Response<BaseRes<ProductDetail>>) {
                hideView(progressBar)
                if (response.isSuccessful) {
                    // On 200 the dialog closes and the buyer is taken to the chat with
                    // price_input. The toast uses error_string, and both the body and that field
                    // are asserted non-null, so a missing one throws.
                    if (response.code() == 200) {
                        dialog.dismiss()
                        goto(
                            this@ProductDetailActivity, Intent(applicationContext, ChatScreenActivity::class.java)
                                .putExtra("item_category", item_category)
                                .putExtra("price_input", price_input.toString())
                                .putExtra("seller_id", seller_id)
                                .putExtra("getItem_id", getItem_id)
                                .putExtra("item_name", item_name_s)
                                .putExtra("seller_image",profileImage)
                                .putExtra("buyer_image",  prefs.getString("profile_pic",""))
                                .putExtra("buyer_id", prefs.getString("user_id", "").toString())
                        )
                        FbEventUtils.logAcceptOfferEvent(item_name_s, send_quote_amount, "sgd", getItem_id, this@ProductDetailActivity)
                        KtUtils.showToast(this@ProductDetailActivity, response.body()!!.error_string!!)
                    }
                }
            }

            override fun onFailure(call: Call<BaseRes<ProductDetail>>, t: Throwable) {
                hideView(progressBar)
            }
        })
    }

    /*boost item for seller wiseL*/
    internal fun send_quote_boost_item() {
        // Only when the stored user_id equals seller_id does the user get boost labels, boost
        // screens and the chat list.
        if (prefs.getString("user_id", "").toString() == seller_id) {
            if (check_boost == "1") {
                boost_item.setText("Boosted")
            } else if (check_boost == "0") {
                boost_item.setText("Boost Item")
            }
            // This check runs after the boost label is set, so "3" overrides "Boosted" with
            // "Sold". Because the button is disabled, the boost listener below cannot fire.
            if (statusKey == "3") {
                boost_item.setText("Sold")
                boost_item.setBackgroundDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.bg_grey))
                boost_item.setEnabled(false);
                edit.setClickable(false)
                edit.setEnabled(false)
            }
            // check_boost "1" opens BoostedActivity, and every other value opens
            // BoostProductActivity.
            boost_item.setOnClickListener {
                if (check_boost == "1") {
                    goto(
                        this, Intent(applicationContext, BoostedActivity::class.java)
                            .putExtra("profilepic", profileimg)
                            .putExtra("price", price_actual)
                            .putExtra("item_category", item_category)
                            .putExtra("item_name", item_name_s)
                            .putExtra("description", description_s)
                            .putExtra("item_id", item_id)
                    )
                } else {
                    goto(
                        this, Intent(applicationContext, BoostProductActivity::class.java)
                            .putExtra("profilepic", profileimg)
                            .putExtra("price", price_actual)
                            .putExtra("item_id", item_id)
                            .putExtra("item_category", item_category)
                            .putExtra("item_name", item_name_s)
                            .putExtra("description", description_s)
                    )
                }
            }
            // Replaces the buyer chat listener set in onCreate, passing price_actual as
            // price_input.
            chat.setOnClickListener {
                goto(
                    this, Intent(applicationContext, ChatsListActivity::class.java)
                        .putExtra("getItem_id", getItem_id)
                        .putExtra("seller_id", seller_id)
                        .putExtra("buyer_id", prefs.getString("user_id", "").toString())
                        .putExtra("price_input", price_actual)
                        .putExtra("item_category", item_category)
                        .putExtra("item_name", item_name_s)
                )
            }
        } else {
            boost_item.setOnClickListener(BoostItemClickListener(this))
        }
    }

    /*send quote amount take from edit text and compair with minimum and maximum*/
    internal fun bindSendQuoteButton() {
        send_quote.setOnClickListener(View.OnClickListener {

            try {
                // If price_actual cannot be parsed, the tap is dropped without any message.
                price_Actual = price_actual.toDouble()
            } catch (e: Exception) {
                return@OnClickListener
            }
            // x1 / 100 is 80% of the listed price: 50 gives 4000 here and a limit of 40.0 below.
            val x1 = price_Actual * 80
            /*price select accourding to how much price seller send*/
            try {
                price_limit = (x1 / 100)
                df.format(price_limit)  /*format having values after decimal*/
                // comparing entered value if less and greater than produce ,proper warning message will display
                val quoteAmount = send_quote_amount_ed.getText().toString()
                // A blank or non-numeric entry throws here; the catch below asks for an amount and
                // no request is sent.
                price_input = quoteAmount.toDouble()

                // Both bounds are accepted. For a price of 50, quotes of 40 and 50 go through,
                // 39.99 shows the too-low toast, and 50.01 shows the too-high toast.
                if (price_limit > price_input) {
                    KtUtils.showToast(this, quoteAmountlessthan)
                } else if (price_Actual < price_input) {
                    KtUtils.showToast(this, quoteAmountgreaterthan)
                }
                // a quote between 80% and the actual price gets into the else part
                else {
                    // The Double's text form is split at the '.': 85.5 becomes "85.5", giving
                    // point "85" and fraction "5".
                    val total: String = "" + price_input
                    val index = total.indexOf('.')
                    val point: String = total.substring(0, index)
                    val fraction: String = total.substring(total.indexOf(".")).substring(1)
                    // A fraction not ending in '0' is padded or cut to two digits. For example, "85.5"
                    // is sent as "85.50", "85.125" as "85.12", while "85.25" is sent unchanged.
                    if (fraction.endsWith("0") == false) {
                        val sb = StringBuffer(fraction)
                        if (fraction.length == 2) {
                            val total = point + "." + fraction
                            Log.e("total123", total)
                            sendQuoteApi(total)
                        } else {
                            if (fraction.length == 1) sb.append("0") else sb.setLength(2)
                            val total = point + "." + sb.toString()
                            Log.e("total123", total)
                            sendQuoteApi(total)
                        }
                    } else {
                        // Double text ends in "0" here for a whole number such as "50.0". Removing
                        // the last two characters sends "50".
                        val quoteText = "" + price_input
                        if (quoteText.endsWith("0") == true) {
                            val pos = quoteText.length - 2
                            val total = quoteText.substring(0, pos)
                            Log.e("total123", total)
                            sendQuoteApi(total)
                        }
                    }
                }
            } catch (e: Exception) {
                KtUtils.showToast(this, emptyquoteAmount)
            }
        })
    }

    /**
     * The response is handled by ProductDetailSellerCallback, given this activity. onResume calls
     * this method on every resume.
     */
    fun product_detail_sellerApi() {
        showView(progressBar)
        var service: APIService = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
        hashMap_product_detail_seller["method"] = "product_detail"
        hashMap_product_detail_seller["user_id"] = prefs.getString("user_id", "").toString()
        hashMap_product_detail_seller["item_id"] = getItem_id
        auth_token = prefs.getString("auth_token", "").toString()
        val call = service.productDetail(auth_token, hashMap_product_detail_seller)
        call.enqueue(ProductDetailSellerCallback(this))
    }

    /*call delete product api*/
    private fun deleteProductApi() {
        showView(progressBar)
        var service: APIService = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
        hashMap_deleteProduct["method"] = "delete_product"
        hashMap_deleteProduct["user_id"] = prefs.getString("user_id", "").toString()
        hashMap_deleteProduct["item_id"] = getItem_id
        auth_token = prefs.getString("auth_token", "").toString()
        // Deletion goes through the browse_Image endpoint with method delete_product. Any
        // successful HTTP response is treated as a deletion, without checking the code or body.
        val call = service.browse_Image(auth_token, hashMap_deleteProduct)
        call.enqueue(object : Callback<BaseRes<BrowseViewPager>> {
            override fun onResponse(call: Call<BaseRes<BrowseViewPager>>, response: Response<BaseRes<BrowseViewPager>>) {
                hideView(progressBar)
                if (response.isSuccessful) {
                    KtUtils.showToast(this@ProductDetailActivity, deleteProduct)
                    // The list positions from the intent are copied into the companion fields
                    // before this instance finishes.
                    position_removed = if (intent.hasExtra("position_removed")) intent.getStringExtra("position_removed") else ""
                    product_detail_position_removed = if (intent.hasExtra("position_removed1")) intent.getStringExtra("position_removed1") else ""
                    finish()
                    var intent = Intent(this@ProductDetailActivity, HomeScreenActivity::class.java)
                    startActivity(intent)
                }
            }

            override fun onFailure(call: Call<BaseRes<BrowseViewPager>>, t: Throwable) {
                hideView(progressBar)
            }
        })
    }

    /**
     * Requests are fire-and-forget. A failure leaves the icon and isWishlisted in the toggled state without
     * any notice.
     */
    fun wishlist(status: String) {
        var service: APIService = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
        hashMap_wishList["method"] = "wishlist"
        hashMap_wishList["user_id"] = prefs.getString("user_id", "").toString()
        hashMap_wishList["item_id"] = getItem_id
        hashMap_wishList["status"] = status
        auth_token = prefs.getString("auth_token", "").toString()
        // Uses the browse_Image endpoint. The response body is never read.
        val call = service.browse_Image(auth_token, hashMap_wishList)
        call.enqueue(object : Callback<BaseRes<BrowseViewPager>> {
            override fun onResponse(call: Call<BaseRes<BrowseViewPager>>, response: Response<BaseRes<BrowseViewPager>>) {
                if (response.isSuccessful) {
                    if (status.equals("1")) {
                        // Only additions are logged as an event, with the listed price.
                        FbEventUtils.logAddedToWishlistEvent(getItem_id, getName, "sgd", price_actual.toDoubleOrNull() ?: 0.0, this@ProductDetailActivity)
                    }
                }
            }

            override fun onFailure(call: Call<BaseRes<BrowseViewPager>>, t: Throwable) {
            }
        })
    }

    internal fun alert_dialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("Are sure you want to delete the product?")
        // YES starts deleteProductApi. The local dialog below shadows the field, so flagApi and
        // sendQuoteApi never dismiss this one.
        builder.setPositiveButton("YES", DialogInterface.OnClickListener { dialog, which -> deleteProductApi() })
        builder.setNeutralButton("Cancel", AlertDialogNeutralListener)
        val dialog = builder.create()
        dialog.show()
    }

    override fun onBackPressed() {
        // The default back handling runs first. The from_success and from_deep_link extras then
        // open home and clear the task with finishAffinity; if both extras are present, both
        // branches run.
        super.onBackPressed()
        if (intent.hasExtra("from_success")) {
            startActivity(Intent(this@ProductDetailActivity, HomeScreenActivity::class.java))
            finishAffinity()
        }
        if (intent.hasExtra("from_deep_link")) {
            startActivity(Intent(this@ProductDetailActivity, HomeScreenActivity::class.java))
            finishAffinity()
        }
        if (page.equals("profilefragment")) finish()  //handling back button
        else if (page.equals("browsefragment")) finish()
    }

    override fun onResume() {
        super.onResume()
        // Reloads the details on every resume, including the return from chat, boost or flag
        // screens.
        product_detail_sellerApi()
    }

    /*get value from dialog*/
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 1000 with result 101 is handled. If data or the extra is null, reason
        // becomes the text "null".
        if (requestCode == 1000) {
            if (resultCode == 101) {
                reason = data?.getStringExtra("flag_reason").toString()
                tv_reason.setText(reason)
            }
        }
    }

    /*pads the decimal part of the quote to two digits, empty when it has more*/
    private fun value(number: String): String {
        var number = number
        return if (number.contains(".")) {
            // dropLastWhile removes trailing empty pieces, so "85." splits to ["85"] of size 1,
            // while ".5" splits to ["", "5"] and gives ".50".
            val value = number.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (value.size == 2) {
                if (value[1].length == 2) {
                    number
                } else if (value[1].length == 1) {
                    // Both branches append "0", so "85.0" becomes "85.00" just as "85.5" becomes
                    // "85.50".
                    if (value[1].substring(0) == "0") {
                        number = value[0] + "." + value[1].substring(0) + "0"
                        number
                    } else {
                        number = value[0] + "." + value[1].substring(0) + "0"
                        number
                    }
                } else if (value[1] == "") {
                    number = number + ".00"
                    number
                } else {
                    ""
                }
            } else if (value.size == 1) {
                number = value[0] + "." + "00"
                number
            } else {
                ""
            }
        } else {
            number
        }
    }

    fun showView(view: View) {
        view.visibility = View.VISIBLE
    }

    fun hideView(view: View) {
        // GONE also removes the view's layout space, unlike INVISIBLE.
        view.visibility = View.GONE
    }
}
