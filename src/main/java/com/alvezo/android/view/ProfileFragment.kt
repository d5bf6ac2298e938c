/*
 * Shows the signed-in user's profile screen: header details, verification labels, credits, a
 * chat-unread icon and a two-column grid of the user's items, with buttons that open related
 * activities. A getprofile request (profile_Grid) is sent when the view is created, on every
 * resume, on swipe-to-refresh and when the companion flag is set. Its response fills the views,
 * rewrites several SharedPrefManager keys and refills grid_arraylist, the list the grid adapter
 * was built with. A separate gethome request and a local "Message" broadcast change only the chat
 * icon, while static fields of other activities (credits_coin, position_removed, chat_dot) and the
 * companion flag are read and reset in onCreateView and onResume.
 */
package com.alvezo.android.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.StrictMode
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.alvezo.android.Api.APIService
import com.alvezo.android.R
import com.alvezo.android.adapter.ProfileFragmentGridAdapter
import com.alvezo.android.adapter.SpacesItemDecoration
import com.alvezo.android.listeners.ItemClickLisitener
import com.alvezo.android.model.BaseRes
import com.alvezo.android.model.BrowseViewPager
import com.alvezo.android.model.ProfileData
import com.alvezo.android.model.ProfileGrid
import com.alvezo.android.model.ProfileGridList
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.SharedPrefManager
import com.bumptech.glide.Glide
import com.example.loginretrofit.activities.Api.RetrofitUtility
import com.example.loginretrofit.activities.helper.buildDeepLink
import com.example.loginretrofit.activities.helper.shortLinkTaskProfile
import com.facebook.FacebookSdk

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList
import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Serves as the grid adapter's ItemClickLisitener: onItemClick does nothing and
 * onItemClickwishlist posts a wishlist change.
 */
class ProfileFragment : Fragment(), ItemClickLisitener {
       var email_verified:String=""
       var account_type:String=""
       var name:String=""
       /**
        * Resolved on first use from the Facebook SDK's application context rather than the
        * fragment's, so it does not depend on the fragment being attached, but the SDK must
        * already be initialized.
        */
       val prefs: SharedPrefManager by lazy { SharedPrefManager.getInstance(FacebookSdk.getApplicationContext()) }
       /**
        * Reused for every getprofile request; put replaces the same three keys each time, so the
        * map never grows.
        */
       var hashMap_getprofile = HashMap<String, String>()
       var heart_hashmap = HashMap<String, String>()
       var auth_token:String=""
       lateinit var adapter: ProfileFragmentGridAdapter
       /**
        * Backing list for the grid, passed to the adapter at creation and then cleared, refilled
        * or shortened in place here, each change followed by notifyDataSetChanged.
        */
       internal var grid_arraylist = ArrayList<ProfileGridList>()
       var coins:String=""
       var progresBar: ProgressBar? = null
       var hashMap_gethome = HashMap<String, String>()
       var country_code:String=""

    /**
     * Set from requireContext in onCreateView; the cast throws ClassCastException under any other
     * host activity, and onDestroy needs this set to unregister the receiver.
     */
    lateinit var homeActivity: HomeScreenActivity

    lateinit var rootView: View
    lateinit var profile_recyclerview:RecyclerView
    /**
     * Holds the server's is_product_added value as text, "1" or "0", and stays "" until the first
     * profile response arrives.
     */
    var is_product_added:String=""
    var chat_message_status:String=""
    var profileData = ProfileData()

    // Shows the unread-chat indicator when a "Message" broadcast arrives
    val receiver: BroadcastReceiver = object : BroadcastReceiver()
    {
        // Registered in onCreateView and unregistered in onDestroy on homeActivity's
        // LocalBroadcastManager; only the "Message" action matters, and no extras are read.
        override fun onReceive(context: Context?, intent: Intent?) {

            // A "Message" broadcast that arrives while the fragment has no view changes nothing.
            view?.findViewById<AppCompatImageView>(R.id.chat)?.setBackgroundResource(R.drawable.chat_noti)
        }
    }

    companion object
    {
        // Process-wide and shared by every instance; when true, the next onResume of any instance
        // clears it and sends one extra profile request.
        var flag = false
        // The var flag already produces a JVM setter named setFlag(Boolean), so a function with
        // that name would clash; JvmName gives this one the JVM name flagTo, which Java reaches
        // through the companion.
        @JvmName("flagTo") fun setFlag(value: Boolean) { flag = value }
         }

    /**
     * Builds the view, wires each button to its activity, registers the chat receiver, consumes a
     * pending chat dot and sends the first profile request.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
            rootView  = inflater.inflate(R.layout.fragment_profile,container, false)
            homeActivity = this.requireContext() as HomeScreenActivity
            // Replaces the process-wide VM policy with one that has no checks enabled, discarding
            // any VM policy set earlier.
            StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        profile_recyclerview = rootView.findViewById(R.id.profile_recyclerview)
        profile_recyclerview.smoothScrollToPosition(0)
        profile_recyclerview.scrollToPosition(0)
        // Receives the same grid_arraylist instance that profile_Grid refills, with this fragment
        // as its click listener.
        adapter = ProfileFragmentGridAdapter(FacebookSdk.getApplicationContext(),grid_arraylist,this,profileData)
        profile_recyclerview.addItemDecoration(SpacesItemDecoration(4))
           val llcredits: LinearLayout =  rootView.findViewById(R.id.llcredit)
           val setting: LinearLayout =  rootView.findViewById(R.id.settings)
           val review: LinearLayout =  rootView.findViewById(R.id.review)
           val sell: TextView =  rootView.findViewById(R.id.sell)
           val wishlist: ImageView =  rootView.findViewById(R.id.wishlist)
           val chats: ImageView =  rootView.findViewById(R.id.chat)
           val edit: LinearLayout =  rootView.findViewById(R.id.edit)
           val swipe_refresh: SwipeRefreshLayout =  rootView.findViewById(R.id.swiperefresh)
           val locations: TextView =  rootView.findViewById(R.id.location)
           progresBar = rootView.findViewById(R.id.prgKotravyapari)
            // Shows the location last saved in preferences; profile_Grid overwrites that key with
            // the server's value, so a later view shows the updated text.
            locations.setText(prefs.getString("location", "").toString())

            if (homeActivity != null) {
                LocalBroadcastManager.getInstance(homeActivity).registerReceiver(receiver, IntentFilter("Message"))
            }
            llcredits.setOnClickListener {
                var intent=Intent(activity,CreditActivity::class.java)
                intent.putExtra("coins",coins)
                activity?.startActivity(intent)

            }
            review.setOnClickListener {
                var intent=Intent(activity,ReviewRatingActivity::class.java)
                intent.putExtra("seller_id",prefs.getString("user_id","").toString())
                activity?.startActivity(intent)
            }
              setting.setOnClickListener {
                  var intent= Intent(activity, SettingsActivity::class.java)
                  intent.putExtra("account_type",account_type)
                  activity?.startActivity(intent)

              }
            edit.setOnClickListener {
                var intent= Intent(activity, EditProfileActivity::class.java)
                // Started through the host activity with request code 3, so the result goes to the
                // activity's onActivityResult, not this fragment's.
                activity?.startActivityForResult(intent,3)
            }
            sell.setOnClickListener {
                Log.e("sell_button","sell_button")
                // Chooses the screen from the last profile response: "1" opens SellProductActivity
                // and "0" opens PledgeActivity; any other value, including the initial "", starts
                // nothing.
                if(is_product_added=="1")
                {
                    var intent=Intent(activity,SellProductActivity::class.java)
                    intent.putExtra("page","profilefragment")
                    activity?.startActivity(intent)
                }
                else if(is_product_added=="0")
                {
                    var intent=Intent(activity,PledgeActivity::class.java)
                    intent.putExtra("page","profilefragment")
                    activity?.startActivity(intent)
                }
            }
          wishlist.setOnClickListener {
              var intent= Intent(activity, WishListActivity::class.java)
              activity?.startActivity(intent)

          }
         // Pull-to-refresh reloads the profile, and profile_Grid's callbacks stop the spinner.
         swipe_refresh.setOnRefreshListener { profile_Grid(activity) }

        chats.setOnClickListener {
              var intent= Intent(activity, ChatsListActivity::class.java)
              activity?.startActivity(intent)
          }
        // A chat dot left at "1" by ChatsListActivity is consumed here: it goes back to "0" and
        // the plain icon shows until a response or broadcast changes it again.
        if(ChatsListActivity.chat_dot=="1")
        {
           ChatsListActivity.chat_dot="0"
           chats.setBackgroundResource(R.drawable.chat)
        }
        // onResume also calls profile_Grid, so a newly shown fragment sends at least two
        // getprofile requests.
        profile_Grid(activity)

             return rootView
    }

    /**
     * Reloads profile and chat status on every return to the screen and applies values other
     * activities left in static fields, clearing each so it takes effect once.
     */
    override fun onResume() {
        super.onResume()

        profile_Grid(requireActivity())
        // credits_coin is shared with GetCreditsActivity and written by every profile response, so
        // this shows the newest known balance before the new response arrives.
        if(GetCreditsActivity.credits_coin!="")
        {
            requireView().findViewById<TextView>(R.id.credits).setText(GetCreditsActivity.credits_coin)
        }
        if (flag)
        {
            flag = false
            profile_Grid(activity)
        }
        // The index in position_removed must be inside the list; removeAt throws
        // IndexOutOfBoundsException otherwise, and toInt throws on non-numeric text. It is used
        // by this resume only.
        if(grid_arraylist.size!=0)
        {
             if(ProductDetailActivity.position_removed!="")
             {

                 // Example: position_removed "2" with five items removes the third, leaving four.
                 grid_arraylist.removeAt(ProductDetailActivity.position_removed.toInt())
                 adapter.notifyDataSetChanged()
             }
        }
        // Cleared even when the list was empty and nothing was removed, so an old index is never
        // applied to a later, refilled list.
        ProductDetailActivity.position_removed = ""

        // Sends gethome, which refreshes only the chat icon and is independent of the profile
        // request above.
        chatIndicatorApi(activity)
    }

    /**
     * Wires the share button once the view exists, through rootView set in onCreateView.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
          val share: LinearLayout =  rootView.findViewById(R.id.share)
          share.setOnClickListener {
              var deeplink = buildDeepLink(prefs.getString("user_id","").toString(),
                                           "SellerProfile",
                                           "seller_id")

              // activity!! throws NullPointerException on a tap while detached; name stays ""
              // until a profile response sets it.
              shortLinkTaskProfile(activity!!,deeplink,name,"")



        }
    }

    /**
     * The parameter named activity shadows Fragment.activity in this method and its callback, so
     * the error toast uses whatever context the caller passed, and none is shown when it is null.
     */
    fun profile_Grid(activity: Context?)
    {
        progresBar!!.visibility=View.GONE
        var service = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)

        hashMap_getprofile.put("method", "getprofile")
        hashMap_getprofile.put("user_id", prefs.getString("user_id","").toString())
        hashMap_getprofile.put("location", prefs.getString("location","").toString())
        // The token is read fresh on each call, so a token saved by another screen is used on the
        // next request.
        auth_token=prefs.getString("auth_token","").toString()
        var call: Call<BaseRes<ProfileGrid>> = service.Profile(auth_token,hashMap_getprofile)

        call.enqueue(object : Callback<BaseRes<ProfileGrid>>
                     {

            override fun onFailure(call: Call<BaseRes<ProfileGrid>>, t: Throwable)
            {
               // On a network failure the swipe spinner stops, and the header and grid keep their
               // previous contents.
               progresBar!!.visibility=View.GONE
               view?.findViewById<SwipeRefreshLayout>(R.id.swiperefresh)?.isRefreshing=false
            }
            // A response that arrives after the view is destroyed is dropped; the rest uses
            // requireView.
            override fun onResponse(call: Call<BaseRes<ProfileGrid>>, response: Response<BaseRes<ProfileGrid>>)
            {
                progresBar!!.visibility=View.GONE
                if (view == null) return
                // A non-2xx response changes nothing beyond hiding the progress bar above.
                if (response.isSuccessful())
                {

                    requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing=false
                    // Only status 200 fills the screen; another 2xx status, such as 201, skips to
                    // the error_code 402 check below.
                    if (response.code() == 200)
                    {
                          // Cleared before the refill so a refresh replaces the items instead of
                          // appending; the adapter is notified further down only when the new list
                          // is non-empty.
                          grid_arraylist.clear()
                          is_product_added=response.body()!!.result.profile.is_product_added.toString()

                          chat_message_status=response.body()!!.result.profile.chat_message_status.toString()
                          account_type=response.body()!!.result.profile.account_type.toString()
                          // Stored in the static field so onResume can show it, then read back for
                          // the credits text below.
                          GetCreditsActivity.credits_coin=response.body()!!.result.profile.credits.toString()
                          country_code=response.body()!!.result.profile.country_code.toString()
                          // Persisted for later reads; userLogout clears country_code but leaves
                          // profile_pic and currency.
                          prefs.setString("profile_pic",response.body()!!.result.profile.image.toString())
                          prefs.setString("currency",response.body()!!.result.profile.currency.toString())
                          prefs.setString("country_code",response.body()!!.result.profile.country_code.toString())
                          // Status "0" shows the plain chat icon and "1" the unread icon; any
                          // other value leaves the icon unchanged.
                          if (chat_message_status=="0")
                          {
                              requireView().findViewById<AppCompatImageView>(R.id.chat).setBackgroundResource(R.drawable.chat)
                          }
                          else if (chat_message_status=="1")
                          {
                              requireView().findViewById<AppCompatImageView>(R.id.chat).setBackgroundResource(R.drawable.chat_noti)
                          }

                          prefs.setString("isNotifiation",response.body()!!.result.profile.noti_status.toString())
                          prefs.setString("image",response.body()!!.result.profile.image.toString())
                          // Loaded with Glide bound to the host activity and center-cropped to
                          // fill the circular image view.
                          Glide.with(homeActivity).load(response.body()!!.result.profile.image).centerCrop().into(requireView().findViewById<CircleImageView>(R.id.profilePic))

                          requireView().findViewById<TextView>(R.id.credits).setText(GetCreditsActivity.credits_coin)
                          name=response.body()!!.result.profile.name.toString()
                          requireView().findViewById<AppCompatTextView>(R.id.name_tv).setText(response.body()!!.result.profile.name)
                          // A null, empty or whitespace-only rating is shown as "0".
                          if (response.body()!!.result.profile.rating.isNullOrBlank())
                          {
                              requireView().findViewById<TextView>(R.id.ratings).setText("0")
                          }
                          else
                          {
                              requireView().findViewById<TextView>(R.id.ratings).setText(response.body()!!.result.profile.rating)

                          }

                          requireView().findViewById<AppCompatTextView>(R.id.location_tv).setText(response.body()!!.result.profile.location)
                          // The saved location goes out with the next getprofile and gethome
                          // requests and appears in the location text on the next onCreateView.
                          prefs.setString("location",response.body()!!.result.profile.location.toString())

                          // Maps "1" to "Verified" with preference "show" and "0" to "Not
                          // Verified" with "hide"; other values change neither. The phone check
                          // below uses the same mapping but saves nothing.
                          if (response.body()!!.result.profile.email_verified == "1")
                          {
                              requireView().findViewById<AppCompatTextView>(R.id.email_verified_tv).setText("Verified")
                              prefs.setString("email_verified","show")
                          }
                          else if (response.body()!!.result.profile.email_verified == "0")
                          {
                              requireView().findViewById<AppCompatTextView>(R.id.email_verified_tv).setText("Not Verified")
                              prefs.setString("email_verified","hide")
                          }
                          if (response.body()!!.result.profile.mobile_verified == "1")
                          {
                              requireView().findViewById<AppCompatTextView>(R.id.phone_verified_tv).setText("Verified")
                          }
                          else if (response.body()!!.result.profile.mobile_verified == "0")
                          {
                              requireView().findViewById<AppCompatTextView>(R.id.phone_verified_tv).setText("Not Verified")
                          }


                          grid_arraylist.addAll(response.body()!!.result.items)
                          // With no items, the placeholder text replaces the grid; otherwise the
                          // grid is shown, and the two-column layout manager and adapter are set
                          // again on every refresh.
                          if(grid_arraylist.size==0)
                          {
                              requireView().findViewById<AppCompatTextView>(R.id.no_items).setVisibility(View.VISIBLE)
                              profile_recyclerview.setVisibility(View.GONE)
                          }
                          else
                          {
                              requireView().findViewById<AppCompatTextView>(R.id.no_items).setVisibility(View.GONE)
                              profile_recyclerview.setVisibility(View.VISIBLE)



                          profile_recyclerview.layoutManager = GridLayoutManager(FacebookSdk.getApplicationContext(), 2)
                          profile_recyclerview.setHasFixedSize(true)
                          profile_recyclerview.adapter=adapter
                          adapter.notifyDataSetChanged()

                          }




                                // Stops the spinner for every error_code; the branches below
                                // repeat this, and only codes other than 200 and 400 also show
                                // error_string as a toast.
                                requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing=false

                    if (response.body()!!.error_code == 200)
                            {
                                requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing=false
                              }
                            else if (response.body()!!.error_code == 400)
                            {
                                requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing=false
                            }
                            else
                            {
                                if (activity != null)
                                {
                                    KtUtils.showToast(activity,response.body()!!.error_string)
                                }
                                requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing=false
                              }

                       }
                           else if(response.body()!!.error_code == 402)
                         {
                                userLogout()
                            }
                    }
            }

        })
    }

    override fun onItemClick(item: String,position:Int) {

    }

    /**
     * Posts a wishlist change for the item with the given status through the browse_Image
     * endpoint; the reply and any failure are ignored, so neither the grid nor the adapter changes
     * here.
     */
    override fun onItemClickwishlist(item: String,status:String,position:Int)
    {
             var service = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
             heart_hashmap.put("method","wishlist")
             heart_hashmap.put("user_id",prefs.getString("user_id","").toString())
             heart_hashmap.put("item_id",item)
             heart_hashmap.put("status",status)
              auth_token=prefs.getString("auth_token","").toString()
             var call: Call<BaseRes<BrowseViewPager>> = service.browse_Image(auth_token,heart_hashmap)
             call.enqueue(object : Callback<BaseRes<BrowseViewPager>>
             {
                override fun onFailure(call: Call<BaseRes<BrowseViewPager>>, t: Throwable) { }
                override fun onResponse(call: Call<BaseRes<BrowseViewPager>>, response: Response<BaseRes<BrowseViewPager>>)
                 {  }
            })
    }

    /**
     * Blanks the saved identity keys, sets isLogin to "false" and opens SignUp; the preferences
     * are cleared even while detached, when no activity starts.
     */
    fun  userLogout() {
        prefs.setString("user_id","")
        prefs.setString("name","")
        prefs.setString("country_code","")
        prefs.setString("email_verified","")
        prefs.setString("auth_token","")
        prefs.setString("location","")
        prefs.setString("age","")
        prefs.setString("gender","")
        prefs.setString("email_verified","")
        prefs.setString("mobile_number","")
        prefs.setString("isLogin","false")
        var intent=Intent(activity,SignUp::class.java)
        activity?.startActivity(intent)
    }

    /**
     * Unregisters the receiver registered in onCreateView; homeActivity must have been set there,
     * or the lateinit access throws.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(homeActivity).unregisterReceiver(receiver)
    }

    /**
     * Sends gethome for the saved user and location and reads only chat_message_status from the
     * reply, where "0" shows the plain icon, "1" the unread one, and other values leave it
     * unchanged.
     */
    fun chatIndicatorApi(activity: Context?) {


             // The result is not checked; the request is sent either way
             KtUtils.isNetworkAvailable(FacebookSdk.getApplicationContext())
             var service = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
             hashMap_gethome.put("method","gethome")
             hashMap_gethome.put("user_id",prefs.getString("user_id","").toString())
             hashMap_gethome.put("location",prefs.getString("location","").toString())
             auth_token=prefs.getString("auth_token","").toString()
             val call: Call<BaseRes<BrowseViewPager>> = service.browse_Image(auth_token,hashMap_gethome)
             call.enqueue(object : Callback<BaseRes<BrowseViewPager>>{
                 // A failed request leaves the chat icon as it was.
                 override fun onFailure(call: Call<BaseRes<BrowseViewPager>>, t: Throwable) {

                 }
                 override fun onResponse(call: Call<BaseRes<BrowseViewPager>>, response: Response<BaseRes<BrowseViewPager>>)
                 {
                    if (view == null) return
                    if (response.isSuccessful())
                     {
                         if (response.code() == 200)
                         {
                             chat_message_status=response.body()!!.result.chat_message_status.toString()
                               if(chat_message_status=="0")
                               {
                                   requireView().findViewById<AppCompatImageView>(R.id.chat).setBackgroundResource(R.drawable.chat)
                               }
                               else if(chat_message_status=="1")
                               {

                                   requireView().findViewById<AppCompatImageView>(R.id.chat).setBackgroundResource(R.drawable.chat_noti)
                         }
                        }
                     }
                    }
                    })

    }
    }
