/*
 * Requests the category list from the server and shows it as a vertical list; tapping an entry
 * opens a product list for that entry. On creation the adapter is built over an empty list and one
 * request is queued. Its callback refills the list and only then attaches the layout manager and
 * adapter to the RecyclerView. The user id and auth token are read from shared preferences when
 * the request is made, and a progress indicator is shown before the call and hidden in both
 * callbacks.
 */
package com.alvezo.android.view

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alvezo.android.R
import com.alvezo.android.Api.APIService
import com.alvezo.android.adapter.BrowseCategorySeeAllAdapter
import com.alvezo.android.listeners.ItemClickLisitener
import com.alvezo.android.model.BaseRes
import com.alvezo.android.model.BrowseCategorySeeAllModel
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.SharedPrefManager
import com.example.loginretrofit.activities.Api.RetrofitUtility
import com.example.loginretrofit.activities.helper.goto
import com.example.loginretrofit.activities.helper.showToastShort

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AllCategoriesActivity : AppCompatActivity(), ItemClickLisitener {
    /**
     * Request form fields. getAllCategoryApi writes method and user_id into this map before each
     * call.
     */
    var hashMap_category: HashMap<String, String> = HashMap()
    val prefs: SharedPrefManager by lazy {
        SharedPrefManager.getInstance(
            applicationContext
        )
    }
    var auth_token: String = ""
    lateinit var adapter: BrowseCategorySeeAllAdapter
    internal var category_arraylist: ArrayList<BrowseCategorySeeAllModel> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browse_category_see_all)
        adapter = BrowseCategorySeeAllAdapter(applicationContext, category_arraylist, this)
        findViewById<AppCompatImageView>(R.id.back_button).setOnClickListener(View.OnClickListener {
            onBackPressed()
        })

        findViewById<AppCompatImageView>(R.id.search).setOnClickListener(View.OnClickListener {
            this@AllCategoriesActivity.goto(
                Intent(Intent(applicationContext, SearchActivity::class.java))
            )
        })
        getAllCategoryApi()

    }

    override fun onBackPressed() {
        // When launched with the from_deep_link extra, back closes this screen and opens
        // HomeScreenActivity instead of only returning to whatever lies below.
        if (intent.hasExtra("from_deep_link")) {
            finish()
            startActivity(Intent(this@AllCategoriesActivity, HomeScreenActivity::class.java))
        } else {
            finish()
        }
    }

    private fun getAllCategoryApi() {
        with(KtUtils) { this@AllCategoriesActivity.showProgress() }
        val apiInterface = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
        hashMap_category["method"] = "getAllcategory"
        // A missing user_id or auth_token falls back to the empty default given here and is still
        // sent with the request.
        var user_id = prefs.getString("user_id", "")
        hashMap_category["user_id"] = user_id.toString()
        auth_token = prefs.getString("auth_token", "").toString()
        val call = apiInterface.browseCategory(auth_token,hashMap_category)
        call.enqueue(object : Callback<BaseRes<ArrayList<BrowseCategorySeeAllModel>>> {
            override fun onResponse(
                call: Call<BaseRes<ArrayList<BrowseCategorySeeAllModel>>>,
                response: Response<BaseRes<ArrayList<BrowseCategorySeeAllModel>>>
            ) {
                KtUtils.hideProgress()
                if (response.isSuccessful) {
                    // isSuccessful accepts any 2xx code, but only 200 fills the list. Any other
                    // 2xx code leaves the screen unchanged apart from hiding the progress
                    // indicator.
                    when (response.code()) {
                        200 -> {
                            // Clearing before addAll replaces the contents rather than appending,
                            // so a repeated request does not duplicate categories.
                            category_arraylist.clear()
                            category_arraylist.addAll(response.body()!!.result)
                            findViewById<RecyclerView>(R.id.rv_allcategories).visibility = View.VISIBLE
                            val llm = LinearLayoutManager(
                                applicationContext,
                                LinearLayoutManager.VERTICAL,
                                false
                            )
                            findViewById<RecyclerView>(R.id.rv_allcategories).layoutManager = llm
                            findViewById<RecyclerView>(R.id.rv_allcategories).setHasFixedSize(true)
                            findViewById<RecyclerView>(R.id.rv_allcategories).adapter = adapter
                        }

                    }
                } else {
                    // Non-2xx responses show the HTTP status message as a short toast.
                    showToastShort(applicationContext, response.message())
                }
            }

            override fun onFailure(
                call: Call<BaseRes<ArrayList<BrowseCategorySeeAllModel>>>,
                t: Throwable
            ) {
                // Network or parsing failures only dismiss the progress indicator; no message is
                // shown and the list is left as it was.
                KtUtils.hideProgress()
            }
        })
    }

    /**
     * Forwards the clicked item string unchanged as the search_item extra when opening
     * ProductListActivity.
     */
    override fun onItemClick(item: String, position: Int) {
        this@AllCategoriesActivity.goto(
            Intent(
                Intent(
                    applicationContext,
                    ProductListActivity::class.java
                ).putExtra("search_item", item)
            )
        )
    }

    override fun onItemClickwishlist(item: String, status: String, position: Int) {

    }

}
