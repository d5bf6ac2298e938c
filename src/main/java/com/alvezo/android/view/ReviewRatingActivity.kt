/*
 * Loads the review list for a seller and shows it in a vertical RecyclerView, or shows an
 * empty-state label when there are no reviews. The seller id comes from the launching intent and
 * is sent together with the user id and auth token from shared preferences. The adapter holds the
 * same list that the response callback clears and refills, so the rows follow that list. A failed
 * request only hides the progress indicator.
 */
package com.alvezo.android.view

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alvezo.android.Api.APIService
import com.alvezo.android.R
import com.alvezo.android.adapter.ReviewandRatingAdapter
import com.alvezo.android.model.BaseRes
import com.alvezo.android.model.ReviewandRatingModel
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.KtUtils.showProgress
import com.alvezo.android.utilities.SharedPrefManager
import com.example.loginretrofit.activities.Api.RetrofitUtility

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReviewRatingActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate after the request is queued, which is still before the response
     * callback runs, because Retrofit delivers callbacks later on the main thread.
     */
    lateinit var adapter: ReviewandRatingAdapter

    val prefs: SharedPrefManager by lazy {
        SharedPrefManager.getInstance(this)
    }
    var hashMap_review: HashMap<String, String> = HashMap()
    var auth_token:String=""

    /**
     * Shared with the adapter, so it must be changed in place (clear and addAll) rather than
     * replaced.
     */
    internal var arraylist: ArrayList<ReviewandRatingModel> = ArrayList()
    var seller_id:String=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review_rating)
        // If the extra is absent, seller_id stays empty and is sent as an empty value.
        if (intent.hasExtra("seller_id")){
            seller_id =intent.getStringExtra("seller_id")

        }
        Log.e("seller_idreview",seller_id)

        findViewById<AppCompatImageView>(R.id.back_button).setOnClickListener({
            finish()
        })
        reveiwandRatingApi()
        this.adapter = ReviewandRatingAdapter(this.applicationContext, arraylist)

    }

    fun reveiwandRatingApi(){
        showProgress()
        val apiService = RetrofitUtility.getRetrofitInstance()!!.create(APIService::class.java)
        hashMap_review.put("method", "getreview_list")
        hashMap_review.put("user_id", prefs.getString("user_id", "").toString())
        hashMap_review.put("seller_id", seller_id)
        auth_token = prefs.getString("auth_token", "").toString()
        val apiCall = apiService.reviewandrating(auth_token, hashMap_review)
        apiCall.enqueue(object :
            Callback<BaseRes<ArrayList<ReviewandRatingModel>>> {
            override fun onFailure(
                call: Call<BaseRes<ArrayList<ReviewandRatingModel>>>,
                t: Throwable
            ) {
                KtUtils.hideProgress()
            }

            override fun onResponse(call: Call<BaseRes<ArrayList<ReviewandRatingModel>>>, response: Response<BaseRes<ArrayList<ReviewandRatingModel>>>) {
                KtUtils.hideProgress()
                // On success the list is replaced, not appended to. The RecyclerView is set up
                // only when there is at least one review; otherwise the no_items label is shown
                // instead.
                if (response.isSuccessful()) {
                    arraylist.clear()
                    arraylist.addAll(response.body()!!.getResult())
                    if (arraylist.size == 0) {
                        findViewById<AppCompatTextView>(R.id.no_items).setVisibility(View.VISIBLE)
                    } else {
                        findViewById<AppCompatTextView>(R.id.no_items).setVisibility(View.GONE)
                        findViewById<RecyclerView>(R.id.recyclerview).setVisibility(View.VISIBLE)
                        findViewById<RecyclerView>(R.id.recyclerview).setLayoutManager(LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false))
                        findViewById<RecyclerView>(R.id.recyclerview).setHasFixedSize(true)
                        findViewById<RecyclerView>(R.id.recyclerview).setAdapter(adapter)
                    }

                }
            }
        })
    }
}
