/*
 * Shows a two-column grid of products loaded from one endpoint, either by a text search or by a
 * browse request filtered by location, sort, condition, price range and category. onCreate picks
 * the mode from intent extras. The sort, filter and search screens are started for results with
 * request codes 200, 350 and 400, and onActivityResult stores what they return in fields and sends
 * a new request. Both request methods refill the shared product_arrayList in place and switch
 * between the grid and an empty-state text. Swipe refresh repeats the starting request, onResume
 * drops an item removed on the detail screen, and wishlist taps send a separate request.
 */
package com.alvezo.android.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.alvezo.android.Api.APIService
import com.alvezo.android.R
import com.alvezo.android.adapter.ProductListSeeAllAdapter
import com.alvezo.android.adapter.SpacesItemDecoration
import com.alvezo.android.listeners.ItemClickLisitener
import com.alvezo.android.model.BaseRes
import com.alvezo.android.model.BrowseViewPager
import com.alvezo.android.model.ProductListSeeAll_Model
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.SharedPrefManager
import com.example.loginretrofit.activities.Api.RetrofitUtility

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProductListActivity : AppCompatActivity(), ItemClickLisitener {
    /**
     * Becomes true only after the filter screen returns. It decides whether see_all_product_Api
     * sends the price range, and whether a refresh uses filter_location or the stored preference.
     */
    var isFilterApplied = false
    /**
     * Taken from the filter result. While it is false, every non-empty browse response resets the
     * price defaults below.
     */
    var ispricechanged = false
    lateinit var productListadapter: ProductListSeeAllAdapter
    lateinit var product_recycler: RecyclerView

    var hashMap_search: HashMap<String, String> = HashMap()
    val prefs: SharedPrefManager by lazy {
        SharedPrefManager.getInstance(applicationContext)
    }
    var hashMap_sell_all_product: HashMap<String, String> = HashMap()
    var hashMap_wishist: HashMap<String, String> = HashMap()
    var auth_token: String = ""
    /**
     * The adapter receives this same list instance, so the request callbacks clear and refill it
     * rather than assign a new list.
     */
    internal var product_arrayList: ArrayList<ProductListSeeAll_Model> = ArrayList()
    var location: String = ""
    var price_sort: String = ""
    var condition: String = ""
    var search_item: String = ""
    var min_price: String = ""
    /**
     * The maxprice of the first browse result, as text. It replaces the upper bound when the
     * filter's maximum is left at 5000.
     */
    var json_maxPrice: String = ""
    var max_price: String = ""
    var json_max: String = ""
    var json_min: String = ""
    var search_item_data: String = ""
    var filter_location = ""
    var TAG = "ProductListActivity "
    /**
     * maxvalue and minvalue hold the bounds worked out in onActivityResult. They are sent with
     * filter requests and on refresh.
     */
    var maxvalue = ""
    var minvalue = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.product_list)


        // Each extra falls back to "" when it is absent.
        price_sort =
            if (intent.hasExtra("price_sort")) intent.getStringExtra("price_sort") else ""
        search_item = if (intent.hasExtra("search_item")) intent.getStringExtra("search_item") else ""
        search_item_data = if (intent.hasExtra("search_item_data")) intent.getStringExtra("search_item_data") else ""
        condition = if (intent.hasExtra("condition")) intent.getStringExtra("condition") else ""
        location = if (intent.hasExtra("location")) intent.getStringExtra("location") else ""
        // Search mode is used only when this extra equals the literal text "search_item_data".
        // Otherwise search_item is sent as the browse category.
        if (search_item_data == "search_item_data") {

            // The request is started before product_recycler and the adapter are assigned below.
            // Retrofit delivers the callback later on the main thread, so both exist by the time
            // it runs.
            search_Api(search_item)
        } else {
            location = prefs.getString("location", "").toString()
            // The stored "location" preference is read as comma-separated and only its last field
            // (the country) is sent.
            see_all_product_Api(
                location.split(",").last(),
                "",
                "",
                "",
                "",
                search_item
            )
        }


        product_recycler = findViewById(R.id.product_recycler)
        // The decoration is added once here, so it does not stack up as responses reset the layout
        // manager.
        product_recycler.addItemDecoration(
            SpacesItemDecoration(
                4
            )
        )
        productListadapter =
            ProductListSeeAllAdapter(applicationContext, product_arrayList, this)

        findViewById<AppCompatImageView>(R.id.back_button).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                onBackPressed()
            }
        })

        findViewById<AppCompatImageView>(R.id.search).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
                val intent = Intent(
                    this@ProductListActivity, SearchActivity::class.java
                )
                intent.putExtra("search_item", search_item)
                startActivityForResult(intent, 400)
            }
        })


        findViewById<LinearLayout>(R.id.sort_screen).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent =
                    Intent(this@ProductListActivity, SortScreenActivity::class.java)
                // Passes the current sort so the sort screen can show it.
                intent.putExtra("price_sort", price_sort)
                startActivityForResult(intent, 200)
            }
        })

        findViewById<LinearLayout>(R.id.filter_screen).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent =
                    Intent(this@ProductListActivity, FilterActivity::class.java)
               // Price bounds are only passed once set. A successful browse response first sets
               // them to 15 and 5000.
               if(!max_price.isEmpty()){
                   intent.putExtra("max_price", max_price)
               }
                if(!min_price.isEmpty()){
                 intent.putExtra("min_price", min_price)
                }
                intent.putExtra("condition", condition)
                intent.putExtra("location", location)
                startActivityForResult(intent, 350)
            }
        })


        /*
        *   Swip refresh
        *
        * */

        findViewById<SwipeRefreshLayout>(R.id.swiperefresh).setOnRefreshListener(
            object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // A refresh repeats whichever request started the screen. The browse path
                    // resends the current sort, condition, and an applied filter's location and
                    // price bounds.
                    if (search_item_data == "search_item_data") {

                        search_Api(search_item)
                    } else {
                        // The location preference is read again here, so a change made elsewhere
                        // is used on refresh when no filter has been applied.
                        location = prefs.getString("location", "").toString()
                        val locationParts = location.split(",")
                        see_all_product_Api(
                            if (isFilterApplied) filter_location else locationParts.last(),
                            price_sort,
                            condition,
                            minvalue,
                            maxvalue,
                            search_item
                        )
                    }
                }
            }
        )

    }


    fun see_all_product_Api(
        location: String,
        price_sort: String,
        condition: String,
        minPrice: String,
        maxPrice: String,
        search_item: String
    ) {
        KtUtils.showProgress(this@ProductListActivity)
        val service =
            RetrofitUtility.getRetrofitInstance().create(
                APIService::class.java
            )


        // The map is reused across calls, so it is cleared to stop keys from an earlier request
        // carrying over.
        hashMap_sell_all_product.clear()
        hashMap_sell_all_product.put("method", "getAllproduct")
        hashMap_sell_all_product.put("user_id", prefs.getString("user_id", "").toString())
        hashMap_sell_all_product.put("location", location)
        hashMap_sell_all_product.put("price_sort", price_sort)
        hashMap_sell_all_product.put("condition", condition)
        // Price range is only sent when a filter is applied and no price sort is chosen
        if (isFilterApplied == true && price_sort.length == 0) {
            // For example, a filter returning 100 and 800 with no sort sends 100 and 800. After a
            // sort is chosen, both are sent empty.
            hashMap_sell_all_product.put("price_min", minPrice)
            hashMap_sell_all_product.put("price_max", maxPrice)
        } else {
            hashMap_sell_all_product.put("price_min", "")
            hashMap_sell_all_product.put("price_max", "")
        }

        hashMap_sell_all_product.put("category", search_item)

        auth_token = prefs.getString("auth_token", "").toString()

        // The same endpoint serves browse and search. The "method" key tells them apart.
        service.browse_all_product(
            auth_token,
            hashMap_sell_all_product
        ).enqueue(object :
            Callback<BaseRes<ArrayList<ProductListSeeAll_Model>>> {
            override fun onResponse(
                call: Call<BaseRes<ArrayList<ProductListSeeAll_Model>>>,
                response: Response<BaseRes<ArrayList<ProductListSeeAll_Model>>>
            ) {
                // The progress indicator and the refresh spinner stop on any response, even an
                // unsuccessful one.
                KtUtils.hideProgress()
                findViewById<SwipeRefreshLayout>(R.id.swiperefresh).setRefreshing(false)
                if (response.isSuccessful) {
                    product_arrayList.clear()
                    // If a successful response has no body, !! throws here.
                    product_arrayList.addAll(response.body()!!.result)

                    if (product_arrayList.size == 0) {
                        findViewById<AppCompatTextView>(R.id.no_items).visibility = View.VISIBLE
                        product_recycler.visibility = View.GONE
                    } else {
                        findViewById<AppCompatTextView>(R.id.no_items).visibility = View.GONE
                        product_recycler.visibility = View.VISIBLE
                        // The layout manager and adapter are reassigned on every non-empty
                        // response.
                        product_recycler.layoutManager =
                            GridLayoutManager(
                                applicationContext,
                                2
                            )
                        product_recycler.setHasFixedSize(true)
                        product_recycler.adapter = productListadapter


                        if (response.body()!!.result.size > 0) {
                            // Until the filter reports a price change, each response restores the
                            // defaults: the slider runs 15 to 5000, and json_maxPrice comes from
                            // the first item's maxprice.
                            if (!ispricechanged) {
                                json_maxPrice =
                                    response.body()!!.result[0].maxprice.toString()
                                json_min = "0"
                                max_price = "5000"
                                min_price = "15"
                            }
                        }
                        KtUtils.hideProgress()
                        findViewById<SwipeRefreshLayout>(R.id.swiperefresh).setRefreshing(false)
                    }
                }
            }

            override fun onFailure(
                call: Call<BaseRes<ArrayList<ProductListSeeAll_Model>>>,
                t: Throwable
            ) {
                // Only the progress indicator is hidden. The list and its views stay as they were.
                KtUtils.hideProgress()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The whole body runs in a try. Any exception, such as a null data intent hitting !!, or
        // toInt on empty or non-numeric text, is swallowed, and then no request is sent.
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // Only the request code is checked, not resultCode.
            if (requestCode == 200) {

                price_sort = data!!.getStringExtra("price_sort")
                // With no filter location yet, the stored location preference is copied into
                // filter_location so later sorts reuse it. Both branches send its last comma
                // field. The price values passed here are dropped unless a filter was applied and
                // the sort is empty.
                if (filter_location.length == 0) {
                    filter_location = prefs.getString("location", "").toString()
                    see_all_product_Api(
                        filter_location.split(",").last(),
                        price_sort, condition,
                        min_price,
                        json_maxPrice, search_item
                    )
                } else {
                    see_all_product_Api(
                        filter_location.split(",").last(),
                        price_sort, condition,
                        min_price,
                        json_maxPrice, search_item
                    )
                }

            }
            if (requestCode == 350) {
                // From here on, refreshes and browse requests use the filter's location and price
                // bounds.
                isFilterApplied = true
                max_price = data!!.getStringExtra("max_price")
                min_price = data.getStringExtra("min_price")
                condition = data.getStringExtra("condition")
                filter_location = data.getStringExtra("location")
                ispricechanged = data.getBooleanExtra("ispricechanged", false)

               // A maximum of 5000 is the slider's top, so the first result's maxprice is sent
               // instead. For example, "5000" with json_maxPrice "1200" gives "1200", and "800"
               // gives "800".
               if(max_price.toInt() ==  5000){
                   maxvalue = json_maxPrice
               }else{
                   maxvalue = max_price.toInt().toString()
               }

                // Any minimum at or below 15 is sent as "0": "15" or "10" becomes "0", while "40"
                // stays "40". Converting through toInt also rewrites "040" as "40".
                if(min_price.toInt() ==  15){
                    minvalue = "0"
                }else{
                    if(min_price.toInt() <  15)
                        minvalue = "0"
                    else
                        minvalue = min_price.toInt().toString()

                }



                // Unlike the other browse calls, filter_location is sent as returned, without
                // taking its last comma field.
                see_all_product_Api(
                    filter_location,
                    price_sort,
                    condition,
                    minvalue,
                    maxvalue,
                    search_item
                )
            }

            if (requestCode == 400) {
                // The returned text replaces search_item and a search request follows.
                // search_item_data is unchanged, so a screen opened in browse mode still refreshes
                // as a browse, using this text as the category.
                search_item =
                    data!!.getStringExtra("search_item")
                search_Api(search_item)
            }

        } catch (e: Exception) {

        }

    }


    /**
     * Sends only method, user_id and search_text. Location, sort, condition and price are not part
     * of a search.
     */
    fun search_Api(search_item: String) {
        KtUtils.showProgress(
            this@ProductListActivity
        )
        val service =
            RetrofitUtility.getRetrofitInstance().create(
                APIService::class.java
            )
        hashMap_search.clear()

        hashMap_search.put("method", "search_product")
        hashMap_search.put("user_id", prefs.getString("user_id", "").toString())
        hashMap_search.put("search_text", search_item)
        auth_token = prefs.getString("auth_token", "").toString()
        service.browse_all_product(
            auth_token,
            hashMap_search
        ).enqueue(object :
            Callback<BaseRes<ArrayList<ProductListSeeAll_Model>>> {
            override fun onResponse(
                call: Call<BaseRes<ArrayList<ProductListSeeAll_Model>>>,
                response: Response<BaseRes<ArrayList<ProductListSeeAll_Model>>>
            ) {
                KtUtils.hideProgress()
                if (response.isSuccessful) {
                    // Here the refresh spinner stops only on a successful response.
                    findViewById<SwipeRefreshLayout>(R.id.swiperefresh).setRefreshing(false)
                    // The title quotes the search text. For example, shoes gives "shoes" Product
                    // List.
                    findViewById<AppCompatTextView>(R.id.toolbar_center_text).text =
                        "\"" + search_item + "\" Product List "
                    product_arrayList.clear()

                    product_arrayList.addAll(response.body()!!.result)

                    if (product_arrayList.size == 0) {
                        findViewById<AppCompatTextView>(R.id.no_items).visibility = View.VISIBLE
                        product_recycler.visibility = View.GONE
                    } else {
                        findViewById<AppCompatTextView>(R.id.no_items).visibility = View.GONE
                        product_recycler.visibility = View.VISIBLE
                        product_recycler.layoutManager = GridLayoutManager(applicationContext, 2)
                        product_recycler.setHasFixedSize(true)
                        product_recycler.adapter = productListadapter
                    }
                }
            }

            override fun onFailure(
                call: Call<BaseRes<ArrayList<ProductListSeeAll_Model>>>,
                t: Throwable
            ) {
                KtUtils.hideProgress()
            }
        })

    }

    override fun onResume() {
        super.onResume()
        // ProductDetailActivity.product_detail_position_removed holds the list index, as text, of
        // an item removed on the detail screen. It is parsed with Integer.parseInt, so non-numeric
        // text throws, and an index past the list end throws too. It is used by this resume only.
        if (product_arrayList.size != 0 && ProductDetailActivity.product_detail_position_removed != "") {
            product_arrayList.removeAt(Integer.parseInt(ProductDetailActivity.product_detail_position_removed))
            productListadapter.notifyDataSetChanged()
        }
        // Cleared on every resume, so a removed index is applied at most once.
        ProductDetailActivity.product_detail_position_removed = ""
    }

    /**
     * List item taps need no handling here.
     */
    override fun onItemClick(item: String, position: Int) {
    }

    /**
     * The map is not cleared, but the same four keys are overwritten on each call. A successful
     * response only redraws the grid with the list unchanged, and a failure is ignored.
     */
    override fun onItemClickwishlist(item: String, status: String, position: Int) {
        val service =
            RetrofitUtility.getRetrofitInstance().create(
                APIService::class.java
            )

        hashMap_wishist.put("method", "wishlist")
        hashMap_wishist.put("user_id", prefs.getString("user_id", "").toString())
        hashMap_wishist.put("item_id", item)
        hashMap_wishist.put("status", status)

        auth_token = prefs.getString("auth_token", "").toString()

        // The wishlist change goes through the browse_Image endpoint, chosen by the "method" value
        // "wishlist".
        service.browse_Image(
            auth_token,
            hashMap_wishist
        ).enqueue(object : Callback<BaseRes<BrowseViewPager>> {
            override fun onResponse(
                call: Call<BaseRes<BrowseViewPager>>,
                response: Response<BaseRes<BrowseViewPager>>
            ) {
                if (response.isSuccessful) {
                    productListadapter.notifyDataSetChanged()
                }
            }

            override fun onFailure(call: Call<BaseRes<BrowseViewPager>>, t: Throwable) {
            }
        })
    }



    override fun onBackPressed() {
        // When opened from a deep link, the home screen is started and finishAffinity closes this
        // task's activities. Otherwise only this screen finishes.
        if(intent.hasExtra("from_deep_link")) {
            startActivity(Intent(this@ProductListActivity, HomeScreenActivity::class.java))
            finishAffinity()
        }else
            finish()
    }

}
