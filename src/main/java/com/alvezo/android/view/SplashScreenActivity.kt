/*
 * Shows a full-screen splash, then sends the user to a screen named by an incoming dynamic link,
 * or after a fixed delay to the home or sign-up screen depending on the stored login flag.
 * onCreate reads the flag into isLogin before starting the asynchronous link lookup, and both the
 * link handlers and mRunnable read it. A matched link posts its own 2 s navigation and finishes
 * the activity at once, which keeps the 3 s timed route from being scheduled. An unmatched link,
 * no link, or a failed lookup schedules mRunnable through mDelayHandler, which onDestroy cancels.
 */
package com.alvezo.android.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.alvezo.android.R
import com.alvezo.android.utilities.SharedPrefManager
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks

class SplashScreenActivity : AppCompatActivity() {

    //Splash screen timer
    private val SPLASH_DELAY: Long = 3000
    /**
     * Kept in a field so onDestroy can remove the pending mRunnable; it stays null until the link
     * lookup finishes.
     */
    internal var mDelayHandler: Handler? = null

    val prefs: SharedPrefManager by lazy {
        SharedPrefManager.getInstance(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window features must be requested before setContentView adds content, so this call and
        // the fullscreen flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.splash_screen)

        // Read before dynamicLink runs, since every route below branches on it; a missing flag
        // yields "", which leads to SignUp.
        isLogin = prefs.getString("isLogin", "")


        dynamicLink()
    }

    var isLogin: String? = null

    //Runnable to move to another screen
    internal val mRunnable: Runnable = Runnable {
        // Skips navigation when the activity is already closing, so the timed route does not open
        // a screen after a finish.
        if (!isFinishing && isLogin != null) {



            // A substring test, so any stored value containing "true" counts as logged in, and
            // everything else, including "", goes to SignUp.
            if (isLogin!!.contains("true")) {
                Log.e("session_check ", isLogin!!.contains("true").toString())
                val intent = Intent(applicationContext, HomeScreenActivity::class.java)
                startActivity(intent)
                finish()
            } else {
                Log.e("session_check ", isLogin!!.contains("false").toString())
                val intent = Intent(applicationContext, SignUp::class.java)
                startActivity(intent)
                finish()
            }
        }
    }

    /**
     * Removing the callback stops the timed route from starting a screen after this activity is
     * destroyed.
     */
    override fun onDestroy() {
        if (mDelayHandler != null) {
            mDelayHandler!!.removeCallbacks(mRunnable)
        }

        super.onDestroy()
    }

    /**
     * Left empty so the back key cannot close the splash while a route is pending.
     */
    override fun onBackPressed() {
    }

    /**
     * Unless a link matched a screen, the timed splash route runs.
     */
    fun dynamicLink() {
        // The success listener is tied to this activity, so it is dropped if the activity stops
        // before the lookup completes.
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnSuccessListener(this) { pendingDynamicLinkData ->
                // Get deep link from result (may be null if no link is found)
                var deepLink: Uri? = null
                if (pendingDynamicLinkData != null) {
                    deepLink = pendingDynamicLinkData.link
                    val url = deepLink.toString()
                    Log.e("url", url)
                    // Takes everything after the first "?"; with no "?", indexOf returns -1, so
                    // the whole URL is used.
                    val subPath = url.substring(url.indexOf("?") + 1, url.length)
                    val parts = subPath.split("&")
                    // Two parameters are required even for "category" and "app", which ignore the
                    // second one; "?type=category" alone falls through to the timed route.
                    if (parts.size > 1) {
                        val key1 = parts[0]
                        val key2 = parts[1]
                        val key1Val = key1.split("=")
                        // Splitting on every "=" keeps only the text up to a second "=", so
                        // "id=a=b" passes "a" on as the value.
                        val key2Val = key2.split("=")
                        // The first parameter's value picks the target screen and the second
                        // parameter's value is passed on as the id or search term;
                        // "?type=product&id=5" opens product 5; a parameter without "=" has
                        // no value and matches no screen.
                        when (key1Val.getOrNull(1)) {

                            "product" -> {
                                // The posted action still runs after the finish() below, about 2 s
                                // later, and opens the target screen if logged in or SignUp
                                // otherwise.
                                Handler().postDelayed({
                                    if (isLogin!!.contains("true")) {
                                        val intent = Intent(this, ProductDetailActivity::class.java)
                                        intent.putExtra("from_deep_link", "deeplink")
                                        intent.putExtra("getItem_id", key2Val.getOrElse(1) { "" })
                                        startActivity(intent)
                                    }else{
                                        val intent = Intent(applicationContext, SignUp::class.java)
                                        startActivity(intent)
                                        finish()

                                    }
                                }, 2000)
                                // Finishing here makes isFinishing true, so the check below does
                                // not also schedule mRunnable.
                                finish()
                            }
                            "SellerProfile" -> {
                                Handler().postDelayed({
                                    if (isLogin!!.contains("true")) {
                                        val intent =
                                            Intent(this, SellerProfileActivity::class.java)
                                        intent.putExtra("from_deep_link", "deeplink")
                                        intent.putExtra("seller_id", key2Val.getOrElse(1) { "" })
                                        startActivity(intent)
                                    }else{
                                        val intent = Intent(applicationContext, SignUp::class.java)
                                        startActivity(intent)
                                        finish()

                                    }
                                }, 2000)


                                finish()

                            }
                            "categoryProduct" -> {
                                Handler().postDelayed({
                                    if (isLogin!!.contains("true")) {
                                        val intent = Intent(this, ProductListActivity::class.java)
                                        intent.putExtra("from_deep_link", "deeplink")
                                        intent.putExtra("search_item", key2Val.getOrElse(1) { "" })
                                        startActivity(intent)
                                    }else{
                                        val intent = Intent(applicationContext, SignUp::class.java)
                                        startActivity(intent)
                                        finish()

                                    }
                                }, 2000)


                                finish()
                            }
                            "category" -> {
                                Handler().postDelayed({
                                    if (isLogin!!.contains("true")) {
                                        val intent =
                                            Intent(this, AllCategoriesActivity::class.java)
                                        intent.putExtra("from_deep_link", "deeplink")
                                        startActivity(intent)
                                    }else{
                                        val intent = Intent(applicationContext, SignUp::class.java)
                                        startActivity(intent)
                                        finish()

                                    }
                                }, 2000)


                                finish()
                            }
                            "app" -> {
                                Handler().postDelayed({
                                    if (isLogin!!.contains("true")) {
                                        val intent =
                                            Intent(this, HomeScreenActivity::class.java)
                                        intent.putExtra("from_deep_link", "deeplink")
                                        startActivity(intent)
                                    }else{
                                        val intent = Intent(applicationContext, SignUp::class.java)
                                        startActivity(intent)
                                        finish()

                                    }
                                }, 2000)


                                finish()
                            }
                        }

                    }

                }
                // Reached when there is no link, there are too few parameters, or the screen name
                // matches none of the cases; it schedules the normal 3 s route.
                if (!isFinishing) {
                    mDelayHandler = Handler()

                    //Navigate with delay
                    mDelayHandler!!.postDelayed(mRunnable, SPLASH_DELAY)
                }

            }
            .addOnFailureListener {
                // A failed lookup (e.g. no network) takes the timed splash route too.
                mDelayHandler = Handler()
                // Unlike the success path, this schedules without an isFinishing check, but
                // mRunnable still checks it before navigating.
                mDelayHandler!!.postDelayed(mRunnable, SPLASH_DELAY)
            }

    }

}
