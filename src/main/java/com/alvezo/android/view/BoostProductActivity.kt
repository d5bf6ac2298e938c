/*
 * Shows one listed item from Intent extras, offers boost options fetched from the server, and
 * submits the user's chosen boost for that item. onCreate fills the item fields and views, then
 * builds the adapter on the shared arraylist. onResume fills that list again on every return to
 * the screen. The adapter reports a picked option through onItemClick, which stores it in the bump
 * fields that the boost button sends with item_id. A 200 reply opens the home screen and a 201
 * reply opens the credits screen.
 */
package com.alvezo.android.view

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alvezo.android.Api.APIService
import com.alvezo.android.R
import com.alvezo.android.adapter.BoostProductAdapter
import com.alvezo.android.adapter.ViewPagerProductDetail
import com.alvezo.android.listeners.BoostProductInterface
import com.alvezo.android.model.BaseRes
import com.alvezo.android.model.BoostProductModel
import com.alvezo.android.utilities.boostemptyerror
import com.alvezo.android.utilities.successBump
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.RoundRectCornerImageView
import com.alvezo.android.utilities.SharedPrefManager
import com.example.loginretrofit.activities.Api.RetrofitUtility

import java.text.DecimalFormat

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BoostProductActivity : AppCompatActivity(), BoostProductInterface {

    lateinit var adapter: BoostProductAdapter
    /**
     * An empty bumpid means no option has been picked; the boost button checks this before
     * sending.
     */
    var bumpid = ""
    var bumpcoin = ""
    var bumpday = ""
    var bump_name = ""
    var item_id = ""
    val prefs: SharedPrefManager by lazy { SharedPrefManager.getInstance(this) }
    /**
     * Both requests use this one map, so keys put by boostNowApi stay in it and go out with later
     * getboost_list calls.
     */
    var hashMap_boostproduct: HashMap<String, String> = HashMap()
    var auth_token: String = ""
    /**
     * The adapter is given this same list, so refilling it in place changes what the adapter
     * shows.
     */
    internal var arraylist = java.util.ArrayList<BoostProductModel>()
    var profilepic = ""
    var price = ""
    var item_category = ""
    var item_name = ""
    var description = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getDatafromIntent runs after setContentView because it writes into views found by id.
        setContentView(R.layout.activity_boost_product)

        getDatafromIntent()

        // The list is still empty here and is only filled when boostproductApi gets a reply.
        adapter = BoostProductAdapter(applicationContext, arraylist, this)

        findViewById<AppCompatImageView>(R.id.back_button).setOnClickListener { finish() }

        findViewById<AppCompatButton>(R.id.btnboost_now).setOnClickListener {
            if (bumpid.isNotEmpty()) {
                boostNowApi(bumpcoin,bumpday,bumpid)
            } else {
                KtUtils.showToast(this, boostemptyerror)
            }

        }
    }

    override fun onResume() {
        super.onResume()
        // Runs each time the screen comes back, including after returning from GetCreditsActivity,
        // so the options are reloaded while the picked option stays stored.
        boostproductApi()
    }

    /**
     * A null value becomes "", so an option with a null id counts as nothing picked.
     */
    override fun onItemClick(bumpcoin: String?, bumpday: String?, bumpid: String?,bump_name: String?) {
        this.bumpcoin = bumpcoin ?: ""
        this.bumpday = bumpday ?: ""
        this.bumpid = bumpid ?: ""
        this.bump_name = bump_name ?: ""

    }

    private fun getDatafromIntent() {
        // Inside each null check hasExtra is always true, so the field takes the extra; a missing
        // extra leaves the field and its view as they were.
        if (intent.getStringExtra("profilepic") != null) {
            profilepic = if (intent.hasExtra("profilepic"))
                intent.getStringExtra("profilepic")
            else
                ""

        }

        if (intent.getStringExtra("price") != null) {
            price = if (intent.hasExtra("price"))
                intent.getStringExtra("price")
            else
                ""

            // The grouping size is four and no integer digit is required, so "12345.5" shows as
            // "S$ 1,2345.50" and "0.5" as "S$ .50"; a price that is not a number makes
            // toBigDecimal throw.
            val decimalFormat = DecimalFormat("####,####.00")
            findViewById<AppCompatTextView>(R.id.tvprice).text = "S$ ${
                decimalFormat.format(price.toBigDecimal())
            }"
        }

        if (intent.getStringExtra("item_category") != null) {
            item_category = if (intent.hasExtra("item_category"))
                intent.getStringExtra("item_category")
            else
                ""

            findViewById<AppCompatTextView>(R.id.tvitemcategory).text = item_category

        }

        if (intent.getStringExtra("item_name") != null) {
            item_name = if (intent.hasExtra("item_name"))
                intent.getStringExtra("item_name")
            else
                ""

            findViewById<AppCompatTextView>(R.id.tvitemname).text = item_name

        }
        if (intent.getStringExtra("description") != null) {
            description = if (intent.hasExtra("description"))
                intent.getStringExtra("description")
            else
                ""

            findViewById<AppCompatTextView>(R.id.tvdescription).text = description

        }
        // item_id is only stored here and is sent later by boostNowApi as the item to boost.
        if (intent.getStringExtra("item_id") != null) {
            item_id = if (intent.hasExtra("item_id"))
                intent.getStringExtra("item_id")
            else
                ""

        }
    }
    fun boostproductApi() {
        KtUtils.showProgress(this)
        val apiService = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
        hashMap_boostproduct["method"] = "getboost_list"
        // The user id and token come from preferences and default to "" when absent.
        hashMap_boostproduct["user_id"] = prefs.getString("user_id", "").toString()
        auth_token = prefs.getString("auth_token", "").toString()

        val boost_product = apiService.boostProduct(auth_token,hashMap_boostproduct)

        boost_product.enqueue(object : Callback<BaseRes<java.util.ArrayList<BoostProductModel>>> {
            override fun onFailure(call: Call<BaseRes<java.util.ArrayList<BoostProductModel>>>, t: Throwable) {
                KtUtils.hideProgress()
            }

            override fun onResponse(
                call: Call<BaseRes<java.util.ArrayList<BoostProductModel>>>,
                response: Response<BaseRes<java.util.ArrayList<BoostProductModel>>>
            ) {
                try {
                    KtUtils.hideProgress()
                    if (response.isSuccessful) {
                        arraylist.clear()

                        // The cover image comes from ViewPagerProductDetail.item_image, not from
                        // this activity's extras.
                        KtUtils.setImageGlide(this@BoostProductActivity,findViewById<RoundRectCornerImageView>(R.id.img_coverimage),ViewPagerProductDetail.item_image)
                        arraylist.clear()
                        // A null body throws here, and the empty catch ends the update with the
                        // list already cleared.
                        arraylist.addAll(response.body()!!.result)
                        // On an empty result the RecyclerView is left as it was, so its layout
                        // visibility stays.
                        if(arraylist.size != 0){
                            findViewById<RecyclerView>(R.id.rv_boostproduct).visibility = View.VISIBLE
                            findViewById<RecyclerView>(R.id.rv_boostproduct).layoutManager = LinearLayoutManager(
                                applicationContext, RecyclerView.VERTICAL, false)
                            findViewById<RecyclerView>(R.id.rv_boostproduct).setHasFixedSize(true)
                            // The adapter is attached again on every successful load, so it
                            // rebinds its rows to the refreshed list.
                            findViewById<RecyclerView>(R.id.rv_boostproduct).adapter = adapter
                        }
                    }
                } catch (e: Exception) {
                }
            }
        })
    }
    /**
     * Sends the picked option for item_id; success depends on error_code in the body, not only on
     * the HTTP status.
     */
    fun boostNowApi(bumpcoin: String, bumpday: String, bumpid: String) {
        KtUtils.showProgressBar(this)
        val apiService = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
        hashMap_boostproduct["method"] = "send_boost"
        hashMap_boostproduct["user_id"] = prefs.getString("user_id", "").toString()
        hashMap_boostproduct["item_id"] = item_id
        hashMap_boostproduct["boost_coins"] = bumpcoin
        hashMap_boostproduct["boost_days"] = bumpday
        // boost_name is read from the field set in onItemClick, not passed as a parameter.
        hashMap_boostproduct["boost_name"] = bump_name
        auth_token = prefs.getString("auth_token", "").toString()

        val boost_product = apiService.boostProduct(auth_token,hashMap_boostproduct)

        boost_product.enqueue(object : Callback<BaseRes<java.util.ArrayList<BoostProductModel>>> {
            override fun onFailure(call: Call<BaseRes<java.util.ArrayList<BoostProductModel>>>, t: Throwable) {
                KtUtils.hideProgressBar()
            }

            override fun onResponse(
                call: Call<BaseRes<java.util.ArrayList<BoostProductModel>>>,
                response: Response<BaseRes<java.util.ArrayList<BoostProductModel>>>
            ) {
                KtUtils.hideProgressBar()
                // Only codes 200 and 201 lead to an action; any other code, or a network failure,
                // only hides the progress bar.
                if (response!!.isSuccessful!!) {
                    if (response!!.body()!!.error_code == 200) {
                        KtUtils.showToast(this@BoostProductActivity,successBump)
                        val intent = Intent(this@BoostProductActivity, HomeScreenActivity::class.java)
                        // HomeScreenActivity starts without this activity being finished.
                        startActivity(intent)
                    } else if (response!!.body()!!.error_code == 201) {
                        KtUtils.showToast(this@BoostProductActivity,response!!.body()!!.error_string)
                        // Code 201 shows the server's error_string and opens the credits screen;
                        // coming back triggers onResume and a fresh list.
                        val intent = Intent(this@BoostProductActivity, GetCreditsActivity::class.java)
                        startActivity(intent)
                    }


                }
            }
        })
    }
}
