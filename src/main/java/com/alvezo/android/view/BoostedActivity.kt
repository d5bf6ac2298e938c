/*
 * Shows the boost details of one item. onCreate first copies the intent extras into fields and
 * labels, then builds the adapter over arraylist and starts the boost-details request, so item_id
 * is already set when the request map is built. The Retrofit callback clears and refills
 * arraylist, sets the cover image, the boosting time and the start and end date labels from the
 * first result, and then attaches the list to the RecyclerView. A progress indicator is shown
 * before the request and hidden in both the response and failure paths.
 */
package com.alvezo.android.view

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvezo.android.Api.APIService
import com.alvezo.android.R
import com.alvezo.android.adapter.BoostedAdapter
import com.alvezo.android.adapter.ViewPagerProductDetail
import com.alvezo.android.model.BaseRes
import com.alvezo.android.model.BoostedModel
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.RoundRectCornerImageView
import com.alvezo.android.utilities.SharedPrefManager
import com.example.loginretrofit.activities.Api.RetrofitUtility
import com.example.loginretrofit.activities.helper.convertToCurrentTime
import com.example.loginretrofit.activities.helper.formatDateTime
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BoostedActivity : AppCompatActivity() {

    lateinit var adapter:BoostedAdapter
     /**
      * Holds the last formatted start and end dates. Only the response callback sets them, and
      * they stay null until a reply parses.
      */
     var end_date: String?=null
    var start_date: String?=null
    val prefs: SharedPrefManager by lazy { SharedPrefManager.getInstance(this) }
    /**
     * Kept between calls. put replaces existing keys, so a repeated request still sends just these
     * three entries.
     */
    var hashMap_boostproduct = HashMap<String, String>()
     var auth_token : String = ""
    /**
     * Passed to the adapter at construction and refilled by each successful response.
     */
    internal var arraylist: ArrayList<BoostedModel> = ArrayList()
    var profilepic : String = ""
    var price : String = ""
    var item_category : String = ""
    var item_name : String = ""
    var description : String = ""
    /**
     * Sent as item_id in the request. Stays empty when the intent has no such extra.
     */
    var item_id : String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_boosted)
        // Must run before boostproductApi, which reads item_id into the request map.
        getDatafromIntent();
        adapter = BoostedAdapter(applicationContext, arraylist)
        findViewById<AppCompatImageView>(R.id.back_button).setOnClickListener { finish() }
        boostproductApi();
    }

    fun boostproductApi() {
        with(KtUtils) { this@BoostedActivity.showProgress() }
        val service = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
        hashMap_boostproduct.put("method","getBoostDetails")
        hashMap_boostproduct.put("user_id", prefs.getString("user_id","").toString())
        hashMap_boostproduct.put("item_id", item_id)
        // Read fresh on every call, so a token changed in prefs is picked up by the next request.
        auth_token = prefs.getString("auth_token","").toString()
        val boostedCall: Call<BaseRes<ArrayList<BoostedModel>>> = service.boosted(auth_token,hashMap_boostproduct)
        boostedCall.enqueue(object : Callback<BaseRes<ArrayList<BoostedModel>>?> {
            override fun onResponse(call: Call<BaseRes<ArrayList<BoostedModel>>?>, response: Response<BaseRes<ArrayList<BoostedModel>>?>) {
                KtUtils.hideProgress()
                // Unsuccessful replies only hide the progress indicator. The list, image and
                // labels keep their previous state.
                if (response.isSuccessful) {
                    // Cleared before refilling so that a repeated call does not duplicate rows.
                    arraylist.clear()
                    KtUtils.setImageGlide(this@BoostedActivity,findViewById<RoundRectCornerImageView>(R.id.img_coverimage), ViewPagerProductDetail.item_image )
                    // A reply without boosts has no time or dates to show.
                    if (response.body()!!.result.isNullOrEmpty()) return

                    // Only the first result sets the time. A null bump_start becomes the string
                    // "null" through Kotlin's toString.
                    val strTime: String? = response.body()!!.result?.get(0)?.bump_start.toString()
                    val time: List<String>? = convertToCurrentTime(strTime)?.split(" ")
                    // Takes the token after the first space of the converted value. A token
                    // "14:30:00" would read as "02:30 PM" under these patterns.
                    val formattedTime = formatDateTime(time!![1], "HH:mm:ss", "hh:mm a")
                    findViewById<AppCompatTextView>(R.id.tv_time).text = "Boosting at $formattedTime"
                    // Only ParseException is caught here. If parsing fails, the start_date and
                    // end_date fields and their labels keep their previous values.
                    try {
                        val bump_start : String = response.body()!!.result[0].bump_start.toString()
                        val bump_end : String = response.body()!!.result[0].bump_end.toString()
                        val start_date = formatDateFromDateString(inputDateFormat = "yyyy-MM-dd HH:mm:ss",outputDateFormat = "MMM dd,yyyy", bump_start)
                        val end_date = formatDateFromDateString(inputDateFormat = "yyyy-MM-dd HH:mm:ss",outputDateFormat = "MMM dd,yyyy", bump_end)
                        // The qualifier is needed because the local vals shadow the fields with
                        // the same names.
                        this@BoostedActivity.start_date = start_date
                        this@BoostedActivity.end_date = end_date
                        findViewById<AppCompatTextView>(R.id.tv_start_date).setText(start_date)
                        findViewById<AppCompatTextView>(R.id.tv_end_date).setText(end_date)

                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                    // Every result goes into the list, not just the first one used for the labels.
                    arraylist.addAll(response.body()!!.result)
                    if(arraylist.size != 0) {
                        findViewById<RecyclerView>(R.id.rv_boosted).visibility = View.VISIBLE;
                        // The layout manager and adapter are assigned again on each successful
                        // response.
                        findViewById<RecyclerView>(R.id.rv_boosted).layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)
                        findViewById<RecyclerView>(R.id.rv_boosted).setHasFixedSize(true)
                        findViewById<RecyclerView>(R.id.rv_boosted).adapter = adapter
                    }
                }
            }

            // On a network failure the screen keeps only the values taken from the intent.
            override fun onFailure(call: Call<BaseRes<ArrayList<BoostedModel>>?>, t: Throwable) {
                KtUtils.hideProgress()
            }
        })
    }
    /**
     * Each extra is read only when it is non-null, so absent extras leave the fields at their
     * empty defaults.
     */
    private fun getDatafromIntent() {
        if (intent.getStringExtra("profilepic") != null) {
            profilepic = if (intent.hasExtra("profilepic")) intent.getStringExtra("profilepic")!! else ""
        }
        if (intent.getStringExtra("price") != null) {
            price = if (intent.hasExtra("price")) intent.getStringExtra("price")!! else ""
            val formatter = DecimalFormat("####,####.00")
            // BigDecimal throws NumberFormatException for a non-numeric price. The text set here
            // is replaced by one of the branches below.
            findViewById<AppCompatTextView>(R.id.tvprice).setText("S$ " + formatter.format(BigDecimal(price)))
            // Prices with a decimal point keep two decimals, whole prices are shown without them
            if (price.contains(".")) {
                // The last comma sets the grouping to three digits, so "1234.5" becomes "S$
                // 1,234.50".
                val formatter = DecimalFormat("#####,###.00")
                val source = BigDecimal(price)
                findViewById<AppCompatTextView>(R.id.tvprice).setText("S$ " + formatter.format(source))
            } else {
                val formatter = DecimalFormat("#####,###")
                // toLong throws for values that are not whole numbers, such as "12a". "25000" is
                // shown as "S$ 25,000".
                val source = price.toLong()
                findViewById<AppCompatTextView>(R.id.tvprice).setText("S$ " + formatter.format(source))
            }
        }
        if (intent.getStringExtra("item_category") != null) {
            item_category = if (intent.hasExtra("item_category")) intent.getStringExtra("item_category")!! else ""
            findViewById<AppCompatTextView>(R.id.tvitemcategory).text = item_category
        }
        if (intent.getStringExtra("item_name") != null) {
            item_name = if (intent.hasExtra("item_name")) intent.getStringExtra("item_name")!! else ""
            findViewById<AppCompatTextView>(R.id.tvitemname).text = item_name
        }
        if (intent.getStringExtra("item_id") != null) {
            item_id = if (intent.hasExtra("item_id")) intent.getStringExtra("item_id")!! else ""
        }

    }
    /**
     * Throws ParseException when inputDate does not match inputDateFormat. Both formatters use the
     * device locale, so month abbreviations follow its language. The formatters are created on
     * each call.
     */
    @Throws(ParseException::class)
    fun formatDateFromDateString(inputDateFormat: String, outputDateFormat: String, inputDate: String): String {
        val mInputsDateFormat = SimpleDateFormat(inputDateFormat, Locale.getDefault())
        val mOutputsDateFormat = SimpleDateFormat(outputDateFormat, Locale.getDefault())
        return mOutputsDateFormat.format(mInputsDateFormat.parse(inputDate)!!)
    }

}
