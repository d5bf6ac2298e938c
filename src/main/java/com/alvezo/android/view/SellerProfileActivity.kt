/*
 * Loads a seller's profile and item list from a remote API and shows them as a header plus a
 * two-column grid, with wishlist toggles sent back from the grid. onCreate reads the seller id
 * from the launching intent, wires the buttons and calls sellerprofileApi, which the
 * pull-to-refresh also calls. A successful response fills the header views, sets the image on the
 * profileData object given to the adapter, and refills grid_arraylist, the list instance also
 * given to the adapter. Wishlist taps arrive through the listener interface and post a request
 * whose reply is not used.
 */
package com.alvezo.android.view

import android.content.Intent
import android.os.Bundle
import android.os.StrictMode
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager

import com.alvezo.android.Api.APIService
import com.alvezo.android.R
import com.alvezo.android.adapter.SellerProfileGridAdapter
import com.alvezo.android.listeners.ItemClickLisitener
import com.alvezo.android.model.BaseRes
import com.alvezo.android.model.BrowseViewPager
import com.alvezo.android.model.GetCreditsModel
import com.alvezo.android.model.SellerProfile
import com.alvezo.android.model.SellerProfileData
import com.alvezo.android.model.SellerProfileGrid
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.SharedPrefManager
import com.bumptech.glide.Glide
import com.example.loginretrofit.activities.Api.RetrofitUtility
import com.example.loginretrofit.activities.helper.buildDeepLink
import com.example.loginretrofit.activities.helper.goto
import com.example.loginretrofit.activities.helper.shortLinkTaskProfile

import kotlinx.android.synthetic.main.activity_seller_profile.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SellerProfileActivity : AppCompatActivity(), ItemClickLisitener {
    val prefs: SharedPrefManager by lazy { SharedPrefManager.getInstance(applicationContext) }
    lateinit var adapter: SellerProfileGridAdapter
    var seller_id = ""
    /**
     * Passed to the adapter in onCreate before any data exists; only its image field is later set,
     * from the loaded profile.
     */
    var profileData = SellerProfile()
    var auth_token = ""
    internal var grid_arraylist = ArrayList<SellerProfileGrid>()
    internal var arraylist = ArrayList<GetCreditsModel>()
    /**
     * Reused on every request; put overwrites the same four keys, so repeated refreshes do not
     * grow the map.
     */
    var hashmap_sellerprofile = HashMap<String, String>()
    var hashMap_wishlist = HashMap<String, String>()
    var name: String=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_seller_profile)
        // Built with the still-empty list and profile, so the grid starts blank until the first
        // successful load.
        adapter =
            SellerProfileGridAdapter(applicationContext, grid_arraylist, this@SellerProfileActivity, profileData)

        // Installs a VM policy with no checks enabled, replacing whatever VM policy the process
        // had.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        // Without the extra, seller_id stays empty and the profile request is still sent with that
        // empty value.
        seller_id = if (intent.hasExtra("seller_id")) intent.getStringExtra("seller_id")!! else ""

        llreviewandrating.setOnClickListener {
            goto(
                this,
                Intent(applicationContext, ReviewRatingActivity::class.java)
                    .putExtra("seller_id", seller_id)
            )
        }

        back_button.setOnClickListener { onBackPressed() }

        // name is empty until the first successful load, so sharing before then passes an empty
        // title.
        imgShare.setOnClickListener { shortLinkTaskProfile(this@SellerProfileActivity,buildDeepLink(seller_id, "SellerProfile", "seller_id"), name,"") }

        sellerprofileApi()


        // A refresh re-runs the same request; the grid list is cleared only when the response is
        // successful.
        swiperefresh.setOnRefreshListener {
            sellerprofileApi()
        }
    }

    fun sellerprofileApi() {
        KtUtils.showProgress(this@SellerProfileActivity)
        val retrofit = RetrofitUtility.getRetrofitInstance()
        val service = retrofit.create(APIService::class.java)
        hashmap_sellerprofile.put("method", "getseller_items")
        hashmap_sellerprofile.put("user_id", prefs.getString("user_id", "").toString())
        hashmap_sellerprofile.put("location", prefs.getString("location", "").toString())
        hashmap_sellerprofile.put("seller_id", seller_id)
        // The token is read from preferences on each call and sent apart from the body map.
        auth_token = prefs.getString("auth_token", "").toString()
        val call = service.SellerProfile(auth_token, hashmap_sellerprofile)
        call.enqueue(object : Callback<BaseRes<SellerProfileData>> {
            override fun onFailure(call: Call<BaseRes<SellerProfileData>>, t: Throwable) {
                swiperefresh.isRefreshing = false
                KtUtils.hideProgress()
            }

            override fun onResponse(
                call: Call<BaseRes<SellerProfileData>>,
                response: Response<BaseRes<SellerProfileData>>
            ) {
                // The refresh spinner and the progress dialog stop on any HTTP response, including
                // unsuccessful ones.
                swiperefresh.isRefreshing = false
                KtUtils.hideProgress()
                // Only the successful case is handled; an unsuccessful HTTP status leaves the
                // previously shown data in place.
                when (response.isSuccessful) {

                    true -> {
                        grid_arraylist.clear()
                        swiperefresh.isRefreshing = false
                        KtUtils.hideProgress()
                        // Stored so the share button can pass the seller's name along with the
                        // deep link.
                        name= response.body()!!.result.profile.name.toString()
                        profileData.image = response.body()!!.result.profile.image
                        tv_name.text = response.body()!!.result.profile.name
                        tv_location.text = response.body()!!.result.profile.location
                        review_count.text = " "+response.body()!!.result.profile.review_count
                        try{
                            // A null rating makes the non-null assertion throw, which is caught,
                            // so the bar keeps its previous value.
                            ratingbar.rating = response.body()!!.result.profile.rating!!
                        }catch (e: Exception){}


                        when {
                            // Any value other than "1" or "0" leaves the label's current text
                            // unchanged.
                            response.body()!!.result.profile.email_verified == "1" -> {
                                tv_email_verified.text = "Verified"
                            }
                            response.body()!!.result.profile.email_verified == "0" -> {
                                tv_email_verified.text = "Not Verified"
                            }
                        }

                        when {
                            response.body()!!.result.profile.mobile_verified == "1" -> {
                                tv_phone_verified.text = "Verified"
                            }
                            response.body()!!.result.profile.mobile_verified == "0" -> {
                                tv_phone_verified.text = "Not Verified"
                            }
                        }
                        Glide.with(applicationContext)
                            .load(response.body()!!.result.profile.image)
                            .centerCrop()
                            .into(img_profilepic)

                        // The list was cleared above, so items from an earlier load are replaced
                        // rather than appended.
                        grid_arraylist.addAll(response.body()!!.result.items)

                        // An empty item list hides the grid and shows the no-items view instead.
                        if (grid_arraylist.size == 0) {
                            no_items.visibility = View.VISIBLE
                            rv_seller.visibility = View.GONE
                        } else {
                            no_items.visibility = View.GONE
                            rv_seller.visibility = View.VISIBLE

                            // The layout manager and adapter are assigned again on every non-empty
                            // load; the 2 sets two columns.
                            rv_seller.layoutManager = GridLayoutManager(applicationContext, 2)
                            rv_seller.setHasFixedSize(true)
                            rv_seller.adapter = adapter
                        }
                    }
                }
            }
        })
    }

    /**
     * Called from the grid adapter; item and status are sent as given, with no local change to the
     * grid.
     */
    override fun onItemClickwishlist(item: String, status: String, position: Int) {
        val retrofit = RetrofitUtility.getRetrofitInstance()
        val service = retrofit.create(APIService::class.java)
        hashMap_wishlist.put("method", "wishlist")
        hashMap_wishlist.put("user_id", prefs.getString("user_id", "").toString())
        hashMap_wishlist.put("item_id", item)
        hashMap_wishlist.put("status", status)
        auth_token = prefs.getString("auth_token", "").toString()
        val call = service.browse_Image(auth_token, hashMap_wishlist)

        call.enqueue(object : Callback<BaseRes<BrowseViewPager>> {
            override fun onResponse(
                call: Call<BaseRes<BrowseViewPager>>,
                response: Response<BaseRes<BrowseViewPager>>
            ) {
                // The reply is checked for success but nothing is done with it, and failures are
                // ignored, so the screen does not reflect the result.
                when (response.isSuccessful) {
                    true -> {
                    }

                }
            }

            override fun onFailure(call: Call<BaseRes<BrowseViewPager>>, t: Throwable) {

            }
        })
    }

    /**
     * Plain item clicks do nothing on this screen.
     */
    override fun onItemClick(item: String, position: Int) {

    }

    override fun onBackPressed() {
        // When opened from a deep link there may be no screen beneath, so Back starts the home
        // screen in its place.
        if (intent.hasExtra("from_deep_link")) {
            // Starts the home screen before finishing this one, so the app keeps a screen to
            // return to.
            startActivity(Intent(this, HomeScreenActivity::class.java))
            finish()
        } else {
            finish()
        }
    }
}
