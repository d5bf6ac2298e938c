/*
 * Shows a search screen that loads the user's recent searches from the server and sends any chosen
 * query to ProductListActivity under the "search_item" extra. onCreate reads the "search_item" and
 * "browse" extras and builds the adapter over recentSearchArrayList before that list is filled. It
 * then starts recent_search_api and wires the back button, the search button and the keyboard
 * action. The network callback later fills the same list and attaches the adapter to the
 * RecyclerView. Taps on recent entries arrive through onItemClick, and any touch hides the soft
 * keyboard.
 */
package com.alvezo.android.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.alvezo.android.R
import com.alvezo.android.Api.APIService
import com.alvezo.android.adapter.RecentSearchAdapter
import com.alvezo.android.listeners.ItemClickLisitener
import com.alvezo.android.model.BaseRes
import com.alvezo.android.model.RecentSearchModel
import com.alvezo.android.utilities.FbEventUtils
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.SharedPrefManager
import com.alvezo.android.utilities.emptySearch
import com.example.loginretrofit.activities.Api.RetrofitUtility
import com.example.loginretrofit.activities.helper.goto

import kotlinx.android.synthetic.main.search.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Passed to RecentSearchAdapter as its ItemClickLisitener, so taps on rows come back to
 * onItemClick here.
 */
class SearchActivity : AppCompatActivity(), ItemClickLisitener {
    /**
     * Created on first use, when applicationContext is available; first read inside
     * recent_search_api.
     */
    val prefs: SharedPrefManager by lazy { SharedPrefManager.getInstance(applicationContext) }
    lateinit var recentSearchAdapter: RecentSearchAdapter
    /**
     * Form fields for the recent-search request; put overwrites existing keys, so a repeated call
     * resends the same two keys with fresh values.
     */
    var hashMap_recent_search: HashMap<String, String> = HashMap()
    var auth_token: String = String()

    /**
     * The adapter receives this same list reference at construction; its contents change only in
     * the network callback.
     */
    internal var recentSearchArrayList: ArrayList<RecentSearchModel> = ArrayList()
    var search_item : String = ""
    /**
     * Compared with "true" only; any other value, including the empty default, takes the branch
     * that skips event logging.
     */
    var browse : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search)

        // The hasExtra check keeps the empty default when the extra is absent.
        search_item = if(intent.hasExtra("search_item")) {
            intent.getStringExtra("search_item")!!
        }else{
            ""
        }

        browse = if(intent.hasExtra("browse")) {
            intent.getStringExtra("browse")!!
        }else{
            ""
        }

        // Built before the request starts, so it already exists when the callback attaches it to
        // the RecyclerView.
        recentSearchAdapter=RecentSearchAdapter(applicationContext,recentSearchArrayList,this)

        // Returns at once; results arrive later through the enqueued callback.
        recent_search_api()

        back_button.setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {
                 finish()
            }
        })

       search.setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {
                // An empty query shows the emptySearch toast and keeps this screen open.
                if (search_items.text.toString().isEmpty()) {
                    with(KtUtils) { this@SearchActivity.showToast(emptySearch) }
                } else{
                    // Both branches finish this screen and open the same ProductListActivity
                    // intent; only the "true" branch also logs a search event, after the
                    // navigation call.
                    if(browse == "true") {
                        finish()
                        // The outer Intent copies the inner one, which carries the typed query
                        // plus a fixed "search_item_data" marker extra.
                        goto(
                            Intent(
                                Intent(
                                    applicationContext,
                                    ProductListActivity::class.java
                                ).putExtra("search_item", search_items.text.toString())
                                    .putExtra("search_item_data", "search_item_data")
                            )
                        )
                        FbEventUtils.logSearchedEvent(search_items.text.toString(), true, this@SearchActivity)

                    }
                   else{
                        finish()
                        goto(
                            Intent(
                                Intent(
                                    applicationContext,
                                    ProductListActivity::class.java
                                ).putExtra("search_item", search_items.text.toString())
                                    .putExtra("search_item_data", "search_item_data")
                            )
                        )
                    }

                }
            }
        })

        search_items.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // The return value tells the framework whether the action was consumed; false
                // leaves other actions to default handling.
                var handle = false
                // event is null for IME actions, so the safe call makes the Enter check false and
                // the DONE action check decides; an empty query is not rejected here, unlike the
                // search button. A hardware Enter counts on key down only, not again on key up.
                if (event?.keyCode == KeyEvent.KEYCODE_ENTER && event?.action == KeyEvent.ACTION_DOWN || actionId == EditorInfo.IME_ACTION_DONE) {
                    // Unlike the search button, this path neither finishes this activity nor logs
                    // a search event, and both branches build the same intent.
                    if(browse == "true") {
                        goto(
                            Intent(
                                Intent(
                                    applicationContext,
                                    ProductListActivity::class.java
                                ).putExtra("search_item", search_items.text.toString())
                                    .putExtra("search_item_data", "search_item_data")
                            )
                        )

                    }
                    else{
                        goto(
                            Intent(
                                Intent(
                                    applicationContext,
                                    ProductListActivity::class.java
                                ).putExtra("search_item", search_items.text.toString())
                                    .putExtra("search_item_data", "search_item_data")
                            )
                        )

                    }
                       handle = true

                }
                return handle
            }

        })

    }
    /**
     * Shows progress and posts method "recent_search" with the stored user id, passing the stored
     * auth token to recentSearch; a missing preference becomes an empty string.
     */
    fun  recent_search_api(){

        with(KtUtils) { showProgress() }
        // A new service instance is created on each call.
        val apiService = RetrofitUtility.getRetrofitInstance().create(
            APIService::class.java)

        hashMap_recent_search.put("method","recent_search")
        hashMap_recent_search.put("user_id",prefs?.getString("user_id","").toString())

        auth_token = prefs?.getString("auth_token", "").toString()
        apiService.recentSearch(auth_token,hashMap_recent_search)
            .enqueue(object : Callback<BaseRes<ArrayList<RecentSearchModel>>> {
                // On failure the progress is hidden and the list stays as it was, with no message.
                override fun onFailure(call: Call<BaseRes<ArrayList<RecentSearchModel>>>?, t: Throwable?) {

                    KtUtils.hideProgress()

                }

                override fun onResponse(
                    call: Call<BaseRes<ArrayList<RecentSearchModel>>>?,
                    response: Response<BaseRes<ArrayList<RecentSearchModel>>>?
                ) {
                    KtUtils.hideProgress()
                    // A non-successful HTTP response only hides progress; a successful one is
                    // expected to have a body, which the !! requires.
                    if (response!!.isSuccessful) {
                        // The server's error_code decides the outcome: 200 replaces the list
                        // contents, anything else shows the message.
                        if (response.body()!!.error_code == 200) {
                            recentSearchArrayList.clear()

                            recentSearchArrayList.addAll(response.body()!!.result)

                            // Visibility follows the result size, e.g. 0 items hides both
                            // container and list, while 3 items shows both.
                            if(recentSearchArrayList.size == 0)
                            {
                                container.visibility = View.GONE
                               recyclerview.visibility = View.GONE
                            }
                            else{
                                container.visibility = View.VISIBLE
                                recyclerview.visibility = View.VISIBLE
                            }

                            // The layout manager and adapter are set on every 200 response, so the
                            // list is rebound each time.
                            recyclerview.setLayoutManager(
                                LinearLayoutManager(
                                    applicationContext,
                                    LinearLayoutManager.VERTICAL,
                                    false
                                )
                            )
                            recyclerview.setHasFixedSize(true)
                            recyclerview.setAdapter(recentSearchAdapter)
                        }
                        else
                        {
                            // Shows the server's error_string for any error_code other than 200.
                            with(KtUtils) { this@SearchActivity.showToast(response.body()!!.error_string) }
                        }
                    }
                }
            })
    }
    override fun onItemClick(item: String, position: Int) {
        // The text is set first and read back below, so the query sent equals the tapped item.
        search_items.setText(item)
        finish()
        goto(
            Intent(
                Intent(
                    applicationContext,
                    ProductListActivity::class.java
                ).putExtra("search_item", search_items.text.toString())
                    .putExtra("search_item_data", "search_item_data")
            )
        )
    }

    /**
     * Required by the listener interface; wishlist taps are ignored on this screen.
     */
    override fun onItemClickwishlist(item: String, status: String, position: Int) {

    }

    // Hide the soft keyboard on any touch while a view has focus
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Runs before normal dispatch on every touch while some view holds focus.
        if (currentFocus != null) {
            val inputMethodManager: InputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(currentFocus!!.getWindowToken(), 0)
        }
        // The touch is still delivered normally, and super's result is returned unchanged.
        return super.dispatchTouchEvent(ev)
    }

    override fun onResume() {
        super.onResume()
        // Hides any progress indicator still showing when the screen returns to the front, such as
        // one left by recent_search_api.
        KtUtils.hideProgress()
    }
}
