/*
 * Loads the signed-in user's wish list from the server and shows it in a vertical RecyclerView, or
 * a no-data text when the list is empty. The adapter reports row taps back through
 * ItemClickLisitener, and each tap sends a wishlist status change through the same APIService
 * endpoint. Every request reads user_id and auth_token from SharedPrefManager. The adapter and the
 * screen share one ArrayList, so every change to the list is made in place and followed by the
 * adapter picking it up.
 */
package com.alvezo.android.view

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.os.Bundle
import com.alvezo.android.Api.APIService
import com.alvezo.android.R
import com.alvezo.android.adapter.WishListAdapter
import com.alvezo.android.listeners.ItemClickLisitener
import com.alvezo.android.model.BaseRes
import com.alvezo.android.model.WishListModel
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.SharedPrefManager
import com.example.loginretrofit.activities.Api.RetrofitUtility
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WishListActivity : AppCompatActivity(),ItemClickLisitener{
    /**
     * Handed by reference to the adapter, so it is only cleared, filled or shrunk in place and
     * never reassigned.
     */
    internal var wishlist_Arraylist = ArrayList<WishListModel>()
    lateinit var wishListAdapter: WishListAdapter
    var show_wish_list_hashmap : HashMap<String,String> = HashMap()
    /**
     * Shared by both tap callbacks; each call rewrites all four keys before sending, so no value
     * carries over from an earlier tap.
     */
    var remove_wish_list_hashmap : HashMap<String,String> = HashMap()
    var auth_token = ""
    /**
     * Lazy so that applicationContext is read on first use inside the activity's lifecycle rather
     * than while the activity is being constructed.
     */
    val prefs by lazy { SharedPrefManager.getInstance(applicationContext) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wish_list)

        // Built before the fetch so the response callback can attach this ready adapter to the
        // RecyclerView.
        wishListAdapter = WishListAdapter(applicationContext,wishlist_Arraylist,this)

        findViewById<AppCompatImageView>(R.id.back_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        wish_list_api()


    }
    fun wish_list_api() {
        KtUtils.showProgress(this)
        val service = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
        // The "method" value picks the server action; the fetch sends only it and user_id.
        show_wish_list_hashmap["method"] = "getwishlist"
        show_wish_list_hashmap["user_id"] = prefs?.getString("user_id", "").toString()
        auth_token = prefs?.getString("auth_token", "").toString()
        // Runs asynchronously, and Retrofit on Android delivers these callbacks on the main
        // thread. A network failure only hides the progress dialog, with no message to the user.
        service.wishlsit(auth_token,show_wish_list_hashmap).enqueue(object : Callback<BaseRes<java.util.ArrayList<WishListModel>>> {
            override fun onFailure(call: Call<BaseRes<java.util.ArrayList<WishListModel>>>, t: Throwable) {
                KtUtils.hideProgress()
            }
            override fun onResponse(call: Call<BaseRes<java.util.ArrayList<WishListModel>>>, response: Response<BaseRes<java.util.ArrayList<WishListModel>>>) {
                KtUtils.hideProgress()
                if (response.isSuccessful) {
                    // Success is judged by error_code inside the body: 200 fills the list, and any
                    // other code shows error_string as a toast. A non-2xx HTTP response shows
                    // nothing.
                    if (response.body()!!.error_code == 200) {
                        // Clearing before addAll replaces the contents, so a repeated fetch does
                        // not append duplicates.
                        wishlist_Arraylist.clear()
                        wishlist_Arraylist.addAll(response.body()!!.result)
                        // For example, an empty result shows no_data and hides the RecyclerView,
                        // while three items do the reverse.
                        if (wishlist_Arraylist.size==0)
                        {
                            findViewById<AppCompatTextView>(R.id.no_data).visibility=View.VISIBLE
                            findViewById<RecyclerView>(R.id.rvwishist).visibility=View.GONE
                        }
                        else
                        {
                            findViewById<AppCompatTextView>(R.id.no_data).visibility=View.GONE
                            findViewById<RecyclerView>(R.id.rvwishist).visibility=View.VISIBLE
                            // The layout manager and adapter are attached only once a non-empty
                            // result arrives.
                            findViewById<RecyclerView>(R.id.rvwishist).setLayoutManager(
                                LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false)
                            )
                            findViewById<RecyclerView>(R.id.rvwishist).setHasFixedSize(true)
                            findViewById<RecyclerView>(R.id.rvwishist).setAdapter(wishListAdapter)
                        }

                    } else {
                        KtUtils.showToast(this@WishListActivity, response.body()!!.error_string)
                    }
                }
            }

        })
    }

    /**
     * Removes an item: status "0" is sent for the tapped item_id, and only after the server
     * answers 200 is the row at position dropped locally. For example, tapping the third row
     * passes position 2, so wishlist_Arraylist[2] is removed and the adapter refreshes.
     */
    override fun onItemClick(item: String, position: Int) {
        KtUtils.showProgress(this)
        val service = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
        remove_wish_list_hashmap["method"] = "wishlist"
        remove_wish_list_hashmap["user_id"] = prefs?.getString("user_id", "").toString()
        remove_wish_list_hashmap["item_id"] = item
        remove_wish_list_hashmap["status"] = "0"
        auth_token = prefs?.getString("auth_token", "").toString()
        service.wishlsit(auth_token,remove_wish_list_hashmap).enqueue(object : Callback<BaseRes<java.util.ArrayList<WishListModel>>> {
            override fun onFailure(call: Call<BaseRes<java.util.ArrayList<WishListModel>>>, t: Throwable) {
                KtUtils.hideProgress()
            }



            override fun onResponse(call: Call<BaseRes<java.util.ArrayList<WishListModel>>>, response: Response<BaseRes<java.util.ArrayList<WishListModel>>>) {
                KtUtils.hideProgress()
                if (response.isSuccessful) {
                    if (response.body()!!.error_code == 200) {

                        wishlist_Arraylist.remove(wishlist_Arraylist[position])
                        wishListAdapter.notifyDataSetChanged()
                    } else {
                        KtUtils.showToast(this@WishListActivity, response.body()!!.error_string)
                    }
                }
            }

        })

    }

    /**
     * Sends the status chosen by the adapter instead of a fixed "0". On success the local list and
     * adapter are left as they are; only a non-200 error_code produces a toast.
     */
    override fun onItemClickwishlist(item: String, status: String, position: Int) {
        KtUtils.showProgress(this)
        val service = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
        remove_wish_list_hashmap["method"] = "wishlist"
        remove_wish_list_hashmap["user_id"] = prefs?.getString("user_id", "").toString()
        remove_wish_list_hashmap["item_id"] = item
        remove_wish_list_hashmap["status"] = status
        auth_token = prefs?.getString("auth_token", "").toString()
        service.wishlsit(auth_token,remove_wish_list_hashmap).enqueue(object : Callback<BaseRes<java.util.ArrayList<WishListModel>>> {
            override fun onFailure(call: Call<BaseRes<java.util.ArrayList<WishListModel>>>, t: Throwable) {
                KtUtils.hideProgress()
            }

            override fun onResponse(call: Call<BaseRes<java.util.ArrayList<WishListModel>>>, response: Response<BaseRes<java.util.ArrayList<WishListModel>>>) {
                KtUtils.hideProgress()
                if (response.isSuccessful) {
                    KtUtils.hideProgress()

                    if (response.body()!!.error_code != 200) {
                        KtUtils.showToast(this@WishListActivity, response.body()!!.error_string)
                    }
                }
            }

        })
    }
}
