/*
 * Shows the home browse screen: a paged strip of ads, a horizontal category list and a two-column
 * product grid, all filled from one "gethome" request. That request is sent on every onResume, on
 * pull-to-refresh and when the page becomes visible while resumed. Its reply refills the three
 * lists in place, sets where the sell button leads and picks the chat icon; a 402 error code in a
 * 2xx body ends the session through userLogout. Wishlist toggles and ad clicks go out as further
 * requests built in reused maps. A local "Message" broadcast marks the chat icon as unread, and a
 * pref flag makes onResume open a rating dialog whose views the review request later reads.
 */
package com.alvezo.android.view

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import com.alvezo.android.Api.APIService
import com.alvezo.android.R
import com.alvezo.android.adapter.AddViewPagerAdapter
import com.alvezo.android.adapter.HomeCategoryAdapter
import com.alvezo.android.adapter.ProductListAdapter
import com.alvezo.android.adapter.SpacesItemDecoration
import com.alvezo.android.listeners.ItemClickLisitener
import com.alvezo.android.model.BaseRes
import com.alvezo.android.model.BrowseFragmentGridList
import com.alvezo.android.model.BrowseFragmentProductist
import com.alvezo.android.model.BrowseViewPager
import com.alvezo.android.model.BrowseViewPagerList
import com.alvezo.android.model.ChatUserModel
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.SharedPrefManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.example.loginretrofit.activities.Api.RetrofitUtility
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements the product list's click listener, so ProductListAdapter calls back into onItemClick
 * and onItemClickwishlist on this fragment.
 */
class BrowseFragment: Fragment(), ItemClickLisitener {
    lateinit var requestOptions: RequestOptions
    lateinit var product_recycler: RecyclerView
    lateinit var category_recycler: RecyclerView
    /**
     * Cleared and refilled on each home reply; the ViewPager adapter built in that reply is handed
     * this same list.
     */
    internal var ads_arraylist = ArrayList<BrowseViewPagerList>()
    lateinit var viewpager: ViewPager
    lateinit var adapter: HomeCategoryAdapter
    /**
     * The same list object is given to HomeCategoryAdapter in onCreateView, so replies clear and
     * refill it in place rather than assigning a new list, which the adapter would never see.
     */
    internal var grid_arraylist = ArrayList<BrowseFragmentGridList>()
    /**
     * Shared with productListadapter in the same way, so in-place changes show once the adapter is
     * set or notified.
     */
    internal var product_arrayList = ArrayList<BrowseFragmentProductist>()
    lateinit var productListadapter: ProductListAdapter
    /**
     * Created on first access from the Facebook SDK's application context, then reused for every
     * pref read and write in this fragment.
     */
    val prefs : SharedPrefManager by lazy {
        SharedPrefManager.getInstance(FacebookSdk.getApplicationContext())
    }
    /**
     * The request maps are kept as fields and reused, so each call overwrites the same keys and no
     * key is removed between calls.
     */
    var hashMap_gethome : HashMap<String,String> = HashMap()
    var hashMap_wishlist : HashMap<String,String> = HashMap()
    var hashMap_ads : HashMap<String,String> = HashMap()
    var auth_token : String = ""
    lateinit var con : Context
    /**
     * Empty until the first home reply arrives; while it is neither "1" nor "0", tapping sell does
     * nothing.
     */
    var is_product_added : String = ""
    var chat_message_status : String = ""
    var hashmap_review : HashMap<String,String> = HashMap()
    var deviceToken = ""

    /**
     * Only wires views and click handlers; the data load happens in onResume, which runs after
     * this. The broadcast receiver is registered here and removed in onDestroy.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_bowse, container, false)
        viewpager = view.findViewById(R.id.viewpager)
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
        product_recycler = view.findViewById(R.id.product_recycler)
        category_recycler = view.findViewById(R.id.rvCategory)
        product_recycler.addItemDecoration(SpacesItemDecoration(4))
        // Relies on con, which onAttach has already set because attaching always comes before view
        // creation; grid_arraylist is still empty here.
        adapter = HomeCategoryAdapter(grid_arraylist,con)
        category_recycler.layoutManager = LinearLayoutManager(FacebookSdk.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false)
        category_recycler.adapter =  adapter
        val applicationContext= FacebookSdk.getApplicationContext()
        productListadapter = ProductListAdapter(applicationContext, product_arrayList, this)
        requestOptions = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
        val llSell = view.findViewById<TextView>(R.id.sell)
        val llSeeAllProduct = view.findViewById<TextView>(R.id.see_all)
        val llWishlist = view.findViewById<ImageView>(R.id.image_share_product)
        val swipeRefresh =  view.findViewById<SwipeRefreshLayout>(R.id.swiperefresh)
        val chatsList = view.findViewById<ImageView>(R.id.chat)
        val search = view.findViewById<LinearLayout>(R.id.edit_query)
        val categoryAll = view.findViewById<TextView>(R.id.browse_category_seeall)
        llSell.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // For example, a reply with is_product_added "1" opens SellProductActivity, "0"
                // opens PledgeActivity, both tagged with page "browsefragment".
                if (is_product_added.equals("1")){
                    val intent = Intent(activity, SellProductActivity::class.java)
                    intent.putExtra("page","browsefragment")
                    activity?.startActivity(intent)
                } else if (is_product_added.equals("0")){
                    val intent = Intent(activity, PledgeActivity::class.java)
                    intent.putExtra("page","browsefragment")
                    activity?.startActivity(intent)
                }
            }
        })
        llWishlist.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, WishListActivity::class.java)
                activity?.startActivity(intent)
            }
        })
        llSeeAllProduct.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, ProductListActivity::class.java)
                activity?.startActivity(intent)
            }

        })
        // A pull re-runs the whole home request; the spinner is stopped only when a 2xx reply
        // comes back, so a failed request leaves it spinning.
        swipeRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                browse_fragmentApi(activity)
            }
        })
        chatsList.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, ChatsListActivity::class.java)
                intent.putExtra("user_id",prefs.getString("user_id","").toString())
                activity?.startActivity(intent)
            }
        })

        search.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, SearchActivity::class.java)
                intent.putExtra("browse","true")
                activity?.startActivity(intent)
            }
        })

        categoryAll.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, AllCategoriesActivity::class.java)
                activity?.startActivity(intent)
            }
        })

        // Listens for local broadcasts with action "Message"; the handler only changes the chat
        // icon.
        context?.let {
            LocalBroadcastManager.getInstance(it).registerReceiver(receiver,
                    IntentFilter("Message")
            )
        }

        return view

    }

    /**
     * Keeps the attached context for HomeCategoryAdapter, which onCreateView builds with it.
     */
    override fun onAttach(con: Context) {
        super.onAttach(con)
        this.con = con
    }

    /**
     * activity may be null once the fragment is detached; then no progress dialog is shown but the
     * request still goes out. onFailure only hides the progress, leaving old content in place.
     */
    fun browse_fragmentApi(activity: Context?){
        // The stored location is split on commas, and only the last piece (the country) is sent as
        // the "location" field of the home request.
        val locationParts = prefs.getString("location","").toString().split(",")
        KtUtils.isNetworkAvailable(FacebookSdk.getApplicationContext())
        if (activity != null) {
            KtUtils.showProgress(activity)
        }
        val service = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
        hashMap_gethome["method"] = "gethome"
        hashMap_gethome["user_id"] = prefs.getString("user_id","").toString()
        hashMap_gethome["location"] = locationParts.last()
        // The token is read from prefs on every call, so a token saved after an earlier call is
        // used.
        auth_token = prefs.getString("auth_token","").toString()
        val userData = service.browse_Image(auth_token,hashMap_gethome)
        userData.enqueue(object : Callback<BaseRes<BrowseViewPager>> {
            override fun onResponse(call: Call<BaseRes<BrowseViewPager>>, response: Response<BaseRes<BrowseViewPager>>) {

                KtUtils.hideProgress()
                // A reply that comes after the view is gone (the user left the tab or screen) is
                // dropped.
                if (response.isSuccessful && view != null) {

                    // Stops the refresh spinner for any 2xx reply, including the branch that logs
                    // out.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing = false
                    if (response.code()==200){
                        grid_arraylist.clear()
                        product_arrayList.clear()
                        ads_arraylist.clear()
                        // These values drive the sell button's target and the chat icon until the
                        // next reply replaces them.
                        is_product_added = response.body()!!.getResult().is_product_added().toString()
                        chat_message_status = response.body()!!.getResult().getChat_message_status().toString()
                        // "0" shows the plain chat icon and "1" the notification icon; any other
                        // value leaves the icon as it was.
                        if (chat_message_status.equals("0")){
                            val imageView: AppCompatImageView = requireView().findViewById(R.id.chat)
                            imageView.setBackgroundResource(R.drawable.chat)
                        } else if (chat_message_status.equals("1")){
                            val imageView: AppCompatImageView = requireView().findViewById(R.id.chat)
                            imageView.setBackgroundResource(R.drawable.chat_noti)
                        }
                        adapter.notifyDataSetChanged()
                        ads_arraylist.addAll(response.body()!!.getResult().getAds())
                        grid_arraylist.addAll(response.body()!!.getResult().getCategory())
                        product_arrayList.addAll(response.body()!!.getResult().getProducts())
                        // With clipping off and padding of 33 px on the left and 40 px on the
                        // right, the edges of neighbouring ads show beside the current one.
                        viewpager.clipToPadding = false
                        viewpager.setPadding(33, 0, 40, 0)
                        // A new adapter is built on every reply; its click callback reports the ad
                        // id as a "click" to the server and does nothing with the answer.
                        viewpager.adapter = AddViewPagerAdapter(requireContext(), ads_arraylist, object : AddViewPagerAdapter.AdsInterface {
                            override fun onItemClick(position: String, ads_id: String) {
                                val service = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
                                hashMap_ads.put("method","ads_noOfClickView")
                                hashMap_ads["user_id"] = prefs.getString("user_id","").toString()
                                hashMap_ads["ads_id"] = ads_id
                                hashMap_ads["type"] = "click"
                                auth_token = prefs.getString("auth_token","").toString()
                                val userData = service.browse_Image(auth_token,hashMap_ads)
                                userData.enqueue(object : Callback<BaseRes<BrowseViewPager>> {
                                    override fun onResponse(call: Call<BaseRes<BrowseViewPager>>, response: Response<BaseRes<BrowseViewPager>>) {
                                        KtUtils.hideProgress()
                                        if (response.isSuccessful) {
                                        }
                                    }
                                    override fun onFailure(call: Call<BaseRes<BrowseViewPager>>, t: Throwable) {
                                        KtUtils.hideProgress()
                                    }
                                })
                            }

                        })
                        // The grid is two columns wide; the layout manager and adapter are set
                        // again on each reply, after the product list has been refilled.
                        product_recycler.layoutManager = GridLayoutManager(FacebookSdk.getApplicationContext(),2)
                        product_recycler.setHasFixedSize(true)
                        product_recycler.adapter = productListadapter
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing = false
                    } else if (response.body()!!.getError_code()==402){
                        userLogout(activity)
                    }
                }
            }

            override fun onFailure(call: Call<BaseRes<BrowseViewPager>>, t: Throwable) {
                KtUtils.hideProgress()
            }
        })
    }

    /**
     * Clears every pref but keeps device_token: it is read first and written back after clear, so
     * these three steps must stay in this order. The sign-up screen opens in a fresh task,
     * removing the current activities from the back stack; activity must not be null.
     */
    fun userLogout(activity: Context?){
        deviceToken = SharedPrefManager.getInstance(activity!!).getString("device_token","").toString()
        SharedPrefManager.getInstance(activity).clear()
        SharedPrefManager.getInstance(activity).setString("device_token",deviceToken)
        val intent = Intent(activity, SignUp::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    /**
     * A broadcast that arrives while the fragment has no view is dropped; the next home reply
     * sets the icon.
     */
    private val receiver: BroadcastReceiver  = object : BroadcastReceiver(){
        // Any "Message" broadcast sets the unread icon, whatever the intent carries.
        override fun onReceive(context: Context?, intent: Intent?) {
            val imageView: AppCompatImageView = view?.findViewById(R.id.chat) ?: return
            imageView.setBackgroundResource(R.drawable.chat_noti)
        }

    }


    /**
     * Plain product taps need no action here.
     */
    override fun onItemClick(item: String, position: Int) {

    }

    /**
     * item is sent as the item id and status as given; on success the product grid is only
     * redrawn, since no list entry is changed here.
     */
    override fun onItemClickwishlist(item: String, status: String,position: Int) {

        val service = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
        hashMap_wishlist["method"] = "wishlist"
        hashMap_wishlist["user_id"] = prefs.getString("user_id","").toString()
        hashMap_wishlist["item_id"] = item
        hashMap_wishlist["status"] = status
        auth_token = prefs.getString("auth_token","").toString()
        val userData = service.browse_Image(auth_token,hashMap_wishlist)
        userData.enqueue(object : Callback<BaseRes<BrowseViewPager>> {
            override fun onResponse(call: Call<BaseRes<BrowseViewPager>>, response: Response<BaseRes<BrowseViewPager>>) {
                if (response.isSuccessful) {
                    productListadapter.notifyDataSetChanged()
                }
            }
            override fun onFailure(call: Call<BaseRes<BrowseViewPager>>, t: Throwable) {
            }
        })
    }

    /**
     * When the page becomes visible while already resumed, onResume is called directly so the home
     * data reloads; if it is not yet resumed, the normal onResume does it.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser && isResumed()) {
            onResume()

        }
    }

    /**
     * Every resume reloads the home data; the rating dialog opens only when the "openDialog" pref
     * holds exactly "openDialog".
     */
    override fun onResume() {
        super.onResume()

        browse_fragmentApi(activity)
        if (prefs.getString("openDialog","").toString().equals("openDialog") ){
            rate_sellerDialog()
        }
    }

    /**
     * Clears the flag as soon as the dialog is built, so one setting opens it once. Back and
     * outside taps cannot close it, and this method is where the view fields read by addReviewApi
     * are set.
     */
    private fun rate_sellerDialog() {
        give_reviewdialog = Dialog(activity!!, R.style.CustomAlertDialog)
        give_reviewdialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        give_reviewdialog.setCancelable(false)
        give_reviewdialog.setContentView(R.layout.rate_seller)
        give_reviewdialog.setCanceledOnTouchOutside(false)

        linear_layout = give_reviewdialog.findViewById(R.id.linear_layout)
        rating = give_reviewdialog.findViewById(R.id.rating)
        description = give_reviewdialog.findViewById(R.id.description)
        give_review = give_reviewdialog.findViewById(R.id.give_review)
        prefs.setString("openDialog","")

        rating.rating = 5.0f

        give_review.setOnClickListener(View.OnClickListener {
            rating.rating
            description.text

            // A float's string form is never empty, so each tap sends the review.
            if (!rating.rating.toString().equals("")){
                addReviewApi()
            }
        })

        // The bar starts at 5 and cannot go below 1: dragging to 0.5 snaps it back to 1.0.
        rating.setOnRatingBarChangeListener { ratingBar, rating, fromUser ->
            if (rating < 1.0f) {
                ratingBar.rating = 1.0f
            }
        }
        give_reviewdialog.show()

    }
    /**
     * Must run after rate_sellerDialog, as it reads the dialog's rating and description. Seller
     * and item ids come from values held on HomeScreenActivity, and the request goes through the
     * chatUserAceept call with method "addreview".
     */
    private fun addReviewApi() {
        if (activity != null) {
            KtUtils.showProgress(activity!!)
        }
        val service = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
        hashmap_review.put("method","addreview")
        hashmap_review.put("user_id",prefs.getString("user_id","").toString())
        hashmap_review.put("seller_id",HomeScreenActivity.seller_id.toString())
        hashmap_review.put("item_id",HomeScreenActivity.getItem_id.toString())
        hashmap_review.put("review",description.text.toString())
        hashmap_review.put("rating",rating.rating.toString())
        auth_token = prefs.getString("auth_token","").toString()
        val userData = service.chatUserAceept(auth_token,hashmap_review)
        userData.enqueue(object : Callback<BaseRes<ChatUserModel>> {
            override fun onResponse(call: Call<BaseRes<ChatUserModel>>, response: Response<BaseRes<ChatUserModel>>) {
                KtUtils.hideProgress()
                if (response.isSuccessful) {
                    // accepted_quote is reset on any 2xx reply; the dialog closes only on 200,
                    // otherwise the HTTP message is shown as a toast and the dialog stays open.
                    HomeScreenActivity.accepted_quote = "false"
                    if (response.code() == 200) {
                        give_reviewdialog.dismiss()
                        HomeScreenActivity.accepted_quote = "false"
                    } else {
                        activity?.let { KtUtils.showToast(it, response.message()) }
                    }
                }
            }
            override fun onFailure(call: Call<BaseRes<ChatUserModel>>, t: Throwable) {
                KtUtils.hideProgress()
            }
        })
    }

    /**
     * Returns the one receiver instance, the same one registered in onCreateView and removed in
     * onDestroy.
     */
    fun getReceiver(): BroadcastReceiver {
        return receiver
    }

    /**
     * These dialog fields are set only in rate_sellerDialog; reading them before it runs throws.
     */
    lateinit var give_reviewdialog: Dialog
    lateinit var give_review: Button
    lateinit var linear_layout: LinearLayout
    lateinit var rating :RatingBar
    lateinit var description: EditText


    /**
     * Removes the receiver registered in onCreateView, if a context is still available.
     */
    override fun onDestroy() {
        super.onDestroy()
        context?.let { LocalBroadcastManager.getInstance(it).unregisterReceiver(receiver) }

    }


}
