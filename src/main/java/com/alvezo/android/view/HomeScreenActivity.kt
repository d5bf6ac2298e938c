package com.alvezo.android.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alvezo.android.R
import com.alvezo.android.Api.APIService
import com.alvezo.android.adapter.HomePagerAdapter
import com.alvezo.android.model.BaseRes
import com.alvezo.android.model.BrowseViewPager
import com.alvezo.android.model.UpdateDeviceTokenResp
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.SharedPrefManager
import com.example.loginretrofit.activities.Api.RetrofitUtility
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.yalantis.colormatchtabs.colormatchtabs.adapter.ColorTabAdapter
import com.yalantis.colormatchtabs.colormatchtabs.listeners.ColorTabLayoutOnPageChangeListener
import com.yalantis.colormatchtabs.colormatchtabs.listeners.OnColorTabSelectedListener
import com.yalantis.colormatchtabs.colormatchtabs.model.ColorTab
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_home_screen.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Hosts a three-page ViewPager driven by a colour-matching tab layout. The tabs are built only
 * after the gethome request returns, because the unread-notification flag in that response picks
 * which colour and icon arrays are used.
 */
class HomeScreenActivity : AppCompatActivity() {
    var position = 0
    /**
     * Working fields reused on each pass of the tab-building loop in setUpTabs; every branch
     * overwrites them for every index.
     */
    var selectedColor: Int = 0
    lateinit var icon: Drawable
    /**
     * Obtained from resources inside each branch of setUpTabs and recycled at the end of that same
     * branch, so it must not be read after setUpTabs returns.
     */
    lateinit var iconsArray: TypedArray

    /**
     * Created on first access, which happens inside onCreate after the activity has a context.
     */
    val prefs: SharedPrefManager by lazy { SharedPrefManager.getInstance(this) }
    /**
     * Only the exact value "accept_quote" triggers the quote-acceptance setup in onCreate.
     */
    var accept_quote: String = ""
    var auth_token = ""
    /**
     * Request body for the device_info call; sendfirebasetokenApi overwrites the same four keys
     * each time.
     */
    var map: HashMap<String, String> = HashMap()
    var tabName = ""
    /**
     * Holds "1", "0" or "" and chooses the tab arrays in setUpTabs. It is set from the gethome
     * response and forced to "1" by the broadcast receiver.
     */
    var unread_noti = ""
    var hashMap_gethome: HashMap<String, String> = HashMap()
    /**
     * Companion values are shared by all instances and outlive this activity. In this class
     * accepted_quote is only ever set to "true", never reset.
     */
    companion object{
        var page_type: String = ""
        var buyer_id: String = ""
        var seller_id: String = ""
        var getItem_id: String = ""
        var accepted_quote = "false"
    }

    /**
     * Reads the launch extras into page_type and the quote fields, wires the pager, then fires two
     * independent asynchronous requests. Tab construction waits on the second request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_screen)

        FacebookSdk.setIsDebugEnabled(true)
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
        // Listens for local "MessageNot" broadcasts; the matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(this@HomeScreenActivity).registerReceiver(receiver,
                IntentFilter("MessageNot"));
        // Starts from the "page" extra. A non-null "notification" extra below replaces it, so a
        // notification launch wins over "page".
        page_type  = if (intent.hasExtra("page")) intent.getStringExtra("page") else ""
        accept_quote  = if (intent.hasExtra("accept_quote")) intent.getStringExtra("accept_quote") else ""
        prefs.setString("isLogin", "true")
        if (intent.getStringExtra("notification") != null) {

            page_type  = if (intent.hasExtra("notification")) intent.getStringExtra("notification") else ""
        }
        Log.e("homescreen--> ", page_type)
        // For an accepted quote, the buyer, seller and item ids are copied into the companion
        // fields and an "openDialog" preference is stored. Each missing extra becomes "".
        if (accept_quote == "accept_quote"){
            viewPager.setCurrentItem(0);
            buyer_id = if (intent.hasExtra("buyer_id")) intent.getStringExtra("buyer_id") else ""
            seller_id = if (intent.hasExtra("seller_id")) intent.getStringExtra("seller_id") else ""
            getItem_id = if (intent.hasExtra("getItem_id")) intent.getStringExtra("getItem_id") else ""
            accepted_quote = "true"
            prefs.setString("openDialog","openDialog")
        }

        // A limit of 3 keeps all pages of the adapter alive instead of recreating them on swipe.
        viewPager!!.offscreenPageLimit = 3
        viewPager!!.adapter = HomePagerAdapter((supportFragmentManager))
        // Swiping the pager moves the tab highlight. The opposite direction, a tab tap moving the
        // pager, is wired in setUpTabs.
        viewPager!!.addOnPageChangeListener(ColorTabLayoutOnPageChangeListener(colorMatchTabLayout))
        viewPager.currentItem = 0;
        colorMatchTabLayout.setSelectedTabIndex(0)
        sendfirebasetokenApi()
        browse_fragmentApi() 

    }

    /**
     * finishAffinity closes this activity and those beneath it with the same affinity, so Back
     * leaves this part of the app rather than returning to an earlier screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finishAffinity()
        finish()
    }

    /**
     * Each branch loops over the colour array's length and uses the same index into texts and the
     * icons. Both must therefore have at least as many entries as colors. "1" uses colors with
     * icons1; "0" and "" use colors1 with icons. Any other value adds no tabs, but the page
     * selection and listener below still run.
     */
    private fun setUpTabs() {
        val texts = resources.getStringArray(R.array.texts)
        val colors: Array<String>
        if (unread_noti == "1") {
            colors = resources.getStringArray(R.array.colors)
           iconsArray=resources.obtainTypedArray(R.array.icons1)
            for (i in colors.indices) {
                tabName = texts[i]
                selectedColor = Color.parseColor(colors[i])
                icon = iconsArray.getDrawable(i)!!
                colorMatchTabLayout.addTab(ColorTabAdapter.createColorTab(
                        colorMatchTabLayout,
                        tabName,
                        selectedColor,
                        icon
                ))

            }
            iconsArray.recycle()
        }
        else if(unread_noti == "0"){
            colors=resources.getStringArray(R.array.colors1)
            iconsArray=resources.obtainTypedArray(R.array.icons)
            for (i in colors.indices) {
                tabName = texts[i]
                selectedColor = Color.parseColor(colors[i])
                icon = iconsArray.getDrawable(i)!!
                colorMatchTabLayout.addTab(ColorTabAdapter.createColorTab(
                    colorMatchTabLayout,
                    tabName,
                    selectedColor,
                    icon
                ))
            }
            iconsArray.recycle()

        }
        else if(unread_noti == ""){
            colors = resources.getStringArray(R.array.colors1)
            iconsArray=resources.obtainTypedArray(R.array.icons)
            for (i in colors.indices) {
                tabName = texts[i]
                selectedColor = Color.parseColor(colors[i])
                icon = iconsArray.getDrawable(i)!!
                colorMatchTabLayout.addTab(ColorTabAdapter.createColorTab(
                        colorMatchTabLayout,
                        tabName,
                        selectedColor,
                        icon
                ))

            }
            iconsArray.recycle()
        }
        // Maps page_type to a start tab: browsefragment to 0, notification to 1, profilefragment
        // to 2. The progress indicator is hidden only in these three cases.
        if (page_type == "browsefragment"){
            viewPager.setCurrentItem(0);
            colorMatchTabLayout.setSelectedTabIndex(0)
            KtUtils.hideProgress()
        }
        else if (page_type == "notification"){
            viewPager.setCurrentItem(1);
            colorMatchTabLayout.setSelectedTabIndex(1)
            KtUtils.hideProgress()
        }
        else if (page_type == "profilefragment"){
            viewPager.setCurrentItem(2);
            colorMatchTabLayout.setSelectedTabIndex(2)
            KtUtils.hideProgress()
        }
        // Tapping a tab moves the pager to it; a null tab falls back to page 0.
        colorMatchTabLayout.addOnColorTabSelectedListener(object : OnColorTabSelectedListener {
            override fun onSelectedTab(tab: ColorTab?) {
                viewPager.currentItem = tab?.position ?: 0;
                // Selecting tab 1 restores the plain notification icon and blue colour, which
                // clears the dotted icon the receiver sets. When tab is null the string is "null",
                // so nothing changes.
                if (tab?.position.toString() == "1"){
                    colorMatchTabLayout.getTabAt(1)?.setIcon(getResources().getDrawable(R.drawable.notification))
                    colorMatchTabLayout.getTabAt(1)?.setSelectedColor(getResources().getColor(R.color.blue))
                }
                viewPager.setBackgroundColor(
                        tab?.selectedColor ?:
                        ContextCompat.getColor(
                                this@HomeScreenActivity,
                                R.color.colorPrimary
                        )
                )
                // 128 of 255 makes the pager background about half transparent over the tab
                // colour.
                viewPager.background.alpha=128

            }

            override fun onUnselectedTab(tab: ColorTab?) {
            }

        })
    }

    /**
     * Sends the stored user id and device token with device_type "android", with the auth token
     * passed as a separate argument. Any non-success HTTP response logs the user out; a transport
     * failure is ignored.
     */
    private fun sendfirebasetokenApi() {
        val apiService = RetrofitUtility.getRetrofitInstance().create(
            APIService::class.java
        )
        map["method"] = "device_info"
        map["user_id"] =prefs.getValueString("user_id","").toString()

        map["device_type"] = "android"
        map["device_token"] = prefs.getValueString("device_token","").toString()
        Log.e("devicetoken ", prefs.getValueString("device_token","").toString())
        auth_token = prefs.getString("auth_token","").toString()
        apiService.updateDeviceToken(auth_token,map).enqueue(object : Callback<BaseRes<UpdateDeviceTokenResp>> {

            override fun onFailure(call: Call<BaseRes<UpdateDeviceTokenResp>>?, t: Throwable?) {

            }

            override fun onResponse(
                call: Call<BaseRes<UpdateDeviceTokenResp>>?,
                response: Response<BaseRes<UpdateDeviceTokenResp>>?
            ) {
                // isSuccessful covers codes 200 to 299, so for example a 401 reaches userLogout.
                if (!response!!.isSuccessful)
                {
                    userLogout()
                }
            }
        })
    }
    /**
     * Blanks the stored profile and token keys and sets isLogin to "false". It then opens SignUp
     * with NEW_TASK plus CLEAR_TASK, which replaces the whole task so Back cannot return to a
     * logged-in screen.
     */
    fun userLogout() {
        prefs.setString("user_id" ,"")
        prefs.setString("name","")
        prefs.setString("country_code" ,"")
        prefs.setString("email_verified","")
        prefs.setString("auth_token","")
        prefs.setString("location","")
        prefs.setString("age","")
        prefs.setString("gender","")
        prefs.setString("email_verified","")
        prefs.setString("mobile_number","")
        prefs.setString("isLogin","false")
        finish()
        val intent = Intent(this, SignUp::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)

    }
    /**
     * Requests gethome with the stored user id and location. Its response is the only thing that
     * triggers setUpTabs.
     */
    private fun browse_fragmentApi() {

        val apiService = RetrofitUtility.getRetrofitInstance().create(
            APIService::class.java
        )
        hashMap_gethome.put("method", "gethome")
        hashMap_gethome.put("user_id", prefs.getString("user_id","").toString())
        hashMap_gethome.put("location", prefs.getString("location","").toString())
        auth_token = prefs.getString("auth_token","").toString()
        apiService.browse_Image(auth_token,hashMap_gethome).enqueue(object :  Callback<BaseRes<BrowseViewPager>>{

            override fun onResponse(call: Call<BaseRes<BrowseViewPager>>, response: Response<BaseRes<BrowseViewPager>>) {
                if(!response.isSuccessful)
                {

                    return
                }
                // isSuccessful also accepts codes such as 201 or 204, but only an exact 200 builds
                // the tabs. With 204 the tab layout would stay empty.
                if(response.code()==200)
                {

                    // The unread_noti field is turned into text, so a numeric 1 or 0 in the body
                    // becomes "1" or "0" for the branch choice in setUpTabs.
                    unread_noti=response.body()!!.result.unread_noti.toString()
                    // Tabs are built only after this response arrives, so until then the tab
                    // layout is empty; on a non-success response or a failure, setUpTabs never
                    // runs (a failure shows its message).
                    setUpTabs()

                }
            }
            override fun onFailure(call: Call<BaseRes<BrowseViewPager>>, t: Throwable) {
                // On a network or parse failure, only the error text is shown; tabs are never
                // built.
                KtUtils.showToast(this@HomeScreenActivity, t.message)
            }

        })
    }
override fun onDestroy() {
    super.onDestroy()
    // Unregisters the receiver registered in onCreate so broadcasts stop reaching a destroyed
    // activity.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
}

    /**
     * Every "MessageNot" broadcast sets unread_noti to "1". It gives tab 1 the dotted notification
     * icon with a transparent selected colour, which remains until tab 1 is next selected.
     */
    val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {


            Log.e("onReceive", "onReceive")
            unread_noti = "1";

            if (unread_noti == "1"){
                colorMatchTabLayout.getTabAt(1)?.setSelectedColor(getResources().getColor(R.color.transparent))
                colorMatchTabLayout.getTabAt(1)?.setIcon(getResources().getDrawable(R.drawable.notiifications_dots_blue))
            }
            else if(unread_noti == "0") {
                colorMatchTabLayout.getTabAt(1)?.setIcon(getResources().getDrawable(R.drawable.notification))
                colorMatchTabLayout.getTabAt(1)?.setSelectedColor(getResources().getColor(R.color.blue))
            }
        }
    }
}
