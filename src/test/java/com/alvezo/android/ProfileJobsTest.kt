/*
 * Robolectric tests drive the profile tab of HomeScreenActivity and the EditProfileActivity form
 * against a backend, both through direct Backend calls and through the app's own screens. Each
 * test starts with signIn, which registers a fresh user, copies the signup result into
 * SharedPrefManager and posts one product, so any screen built afterwards reads that account.
 * openHome selects the profile tab and waits for it to load. next, tapRow and pickLocation follow
 * the activities each screen starts and hand their results back by hand, because Robolectric
 * launches no started activity itself. The tests then read state back from the server to check
 * what the screens sent.
 */
package com.alvezo.android

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.alvezo.android.utilities.SharedPrefManager
import com.alvezo.android.utilities.getEmptyEmail
import com.alvezo.android.utilities.getEmptyFullName
import com.alvezo.android.utilities.getResendEmail1
import com.alvezo.android.utilities.getValidEmail
import com.alvezo.android.view.ChatsListActivity
import com.alvezo.android.view.CreditActivity
import com.alvezo.android.view.ProductDetailActivity
import com.alvezo.android.view.ReviewRatingActivity
import com.alvezo.android.view.SellProductActivity
import com.alvezo.android.view.SettingsActivity
import com.alvezo.android.view.WishListActivity
import com.alvezo.android.view.CountryActivity
import com.alvezo.android.view.EditProfileActivity
import com.alvezo.android.view.HomeScreenActivity
import com.alvezo.android.view.ProfileFragment
import com.alvezo.android.view.StateActivity
import com.karumi.dexter.DexterActivity
import com.yalantis.colormatchtabs.colormatchtabs.colortabs.ColorMatchTabLayout
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {
    /**
     * Both are getters, so the application and the preference manager are looked up again on every
     * access rather than captured once.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = SharedPrefManager.getInstance(app)

    /**
     * Returns real PNG bytes of an 8x8 single-colour bitmap at quality 100, used both as the
     * product's image part and as the camera's output file.
     */
    private fun png(): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF2E7D32.toInt()) }.compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    /** A new user, logged in as LoginActivity leaves the prefs, with one item of their own. */
    private fun signIn(): JSONObject {
        val n = System.nanoTime().toString().takeLast(8)
        val u = Backend.call(mapOf("method" to "signup", "name" to "Pat $n", "email" to "p$n@ex.com", "mobile_number" to "9$n",
            "country_code" to "+65", "password" to "secret1", "location" to "Central, Singapore", "gender" to "Female", "age" to "01-02-1990"))
            .getJSONObject("result")
        // These fields are copied as strings into the same prefs keys the screens read; getString
        // throws JSONException if the signup result lacks any of them.
        for (k in listOf("user_id", "email", "name", "country_code", "location", "mobile_number", "email_verified", "auth_token"))
            prefs.setString(k, u.getString(k))
        prefs.setString("isLogin", "true")
        prefs.setString("account_type", "normal")
        // The product goes as a multipart form through OkHttp because it carries an image file
        // part beside the text fields; the signup auth_token is sent in the HTTP_APPKEY header,
        // and the response is closed without being read.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        mapOf("method" to "addproduct", "user_id" to u.getString("user_id"), "item_category" to "Electronics", "item_name" to "Lamp $n",
            "price" to "25", "item_condition" to "New", "location" to "Central, Singapore").forEach { (k, v) -> body.addFormDataPart(k, v) }
        body.addFormDataPart("images", "a.png", RequestBody.create(MediaType.parse("image/png"), png()))
        OkHttpClient().newCall(Request.Builder().url(Backend.server.baseUrl() + "user/").header("HTTP_APPKEY", u.getString("auth_token"))
            .post(body.build()).build()).execute().close()
        return u
    }

    /**
     * Sends getprofile with the user's token and unwraps result.profile; the tests use it to read
     * the server's copy of the profile directly.
     */
    private fun profile(u: JSONObject) = Backend.call(mapOf("method" to "getprofile", "user_id" to u.getString("user_id")), u.getString("auth_token"))
        .getJSONObject("result").getJSONObject("profile")

    /**
     * first throws NoSuchElementException if no ProfileFragment is attached yet, and requireView
     * throws if its view has not been created.
     */
    private fun profileView(home: HomeScreenActivity) =
        home.supportFragmentManager.fragments.first { it is ProfileFragment }.requireView()

    private fun openHome(u: JSONObject): ActivityController<HomeScreenActivity> {
        // setup takes the activity through create, start and resume; the tab strip fills in
        // afterwards, so the test waits for tab 2 before clicking it, then waits for name_tv to
        // show the signup name as the sign that the profile has loaded. The controller is returned
        // so tests can drive later lifecycle steps.
        val home = Robolectric.buildActivity(HomeScreenActivity::class.java).setup()
        val tabs = home.get().findViewById<ColorMatchTabLayout>(R.id.colorMatchTabLayout)
        awaitMain { tabs.getTabAt(2) != null }
        tabs.getChildAt(2).performClick()
        assertEquals(2, home.get().findViewById<ViewPager>(R.id.viewPager).currentItem)
        awaitMain { profileView(home.get()).findViewById<TextView>(R.id.name_tv).text.toString() == u.getString("name") }
        return home
    }

    private fun android.view.View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        // nextStartedActivity removes the intent from the shadow's queue, so each started activity
        // can be taken only once; a null here fails on component!! when nothing was started.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun tapRow(a: Activity, text: String) {
        // Rows exist only after the list is laid out, so the test waits for adapter items, then
        // measures and lays out into a 1000x10000 box; only rows that fit get child views, and
        // first throws if none has exactly the given tv_location text.
        awaitMain { (a.findViewById<RecyclerView>(R.id.rv_country).adapter?.itemCount ?: 0) > 0 }
        val rv = a.findViewById<RecyclerView>(R.id.rv_country)
        rv.measure(0, 0); rv.layout(0, 0, 1000, 10000)
        (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tv_location) }.first { it.text == text }.performClick()
    }

    /** Picks a location through CountryActivity (and StateActivity when the country has states). */
    private fun pickLocation(edit: EditProfileActivity, country: String, state: String?) {
        // Results travel by hand: the state screen's result goes to the country screen, then the
        // country screen's result goes to the edit screen. peekNextStartedActivity only waits for
        // the state screen to be started without removing it, so next can still take it.
        edit.click(R.id.location_data)
        val countries = next(edit, CountryActivity::class.java)
        tapRow(countries, country)
        if (state != null) {
            awaitMain { shadowOf(countries).peekNextStartedActivity() != null }
            val states = next(countries, StateActivity::class.java)
            tapRow(states, state)
            shadowOf(countries).receiveResult(states.intent, shadowOf(states).resultCode, shadowOf(states).resultIntent)
        }
        awaitMain { countries.isFinishing }
        // With no state given, the country screen must finish without starting StateActivity.
        if (state == null) assertNull(shadowOf(countries).nextStartedActivity)
        shadowOf(edit).receiveResult(countries.intent, shadowOf(countries).resultCode, shadowOf(countries).resultIntent)
    }

    private fun save(edit: EditProfileActivity) {
        // A saved profile is recognised by the edit screen finishing and by the exact success
        // toast text, spelling included.
        edit.click(R.id.btn_save_profile)
        awaitMain { edit.isFinishing }
        assertEquals("Profile Updated Sucessfully", lastToast())
    }

    /** The system's media scanner, which Android asks (the app targets SDK 29) about the camera's file:// output. */
    class MediaScanner : android.content.ContentProvider() {
        /**
         * Every call answers with a bundle whose EXTRA_STREAM is a file Uri for the path passed in
         * arg; arg!! throws if no path is given.
         */
        override fun call(method: String, arg: String?, extras: android.os.Bundle?) =
            android.os.Bundle().apply { putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(File(arg!!))) }
        override fun onCreate() = true
        /**
         * Nothing is stored: query, getType and insert return null, and delete and update report
         * zero rows.
         */
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun getType(u: Uri) = null
        override fun insert(u: Uri, v: android.content.ContentValues?) = null
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: android.content.ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun ownProfileShowsTheAccountAndItsButtonsOpenTheirScreens() {
        val u = signIn()
        // Verifying the OTP sent to the mobile number makes the phone show "Verified" while the
        // email stays "Not Verified".
        Backend.call(mapOf("method" to "verify_otp", "user_id" to u.getString("user_id"), "otp" to Backend.otpFor(u.getString("mobile_number"))))
        val home = openHome(u).get()
        val v = profileView(home)
        // The product name ends with the same eight digits as the user's name, so "Pat 12345678"
        // expects "Lamp 12345678"; ratings and credits start at "0".
        assertEquals(listOf("Central, Singapore", "0", "0", "Not Verified", "Verified", "Lamp " + u.getString("name").takeLast(8)),
            listOf(R.id.location_tv, R.id.ratings, R.id.credits, R.id.email_verified_tv, R.id.phone_verified_tv, R.id.tv_category_name).map { v.text(it) })

        // The name is changed on the server alone, so "Sam Tan" can appear only after the refresh
        // reloads the profile.
        Backend.call(mapOf("method" to "update_profile", "user_id" to u.getString("user_id"), "name" to "Sam Tan", "email" to u.getString("email")), u.getString("auth_token"))
        val swipe = v.findViewById<SwipeRefreshLayout>(R.id.swiperefresh)
        // Robolectric runs no view animations, so the spinner never reaches the end of its pull: call its listener.
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        awaitMain { v.text(R.id.name_tv) == "Sam Tan" }

        v.findViewById<android.view.View>(R.id.share).performClick()
        // The share button starts a chooser; its EXTRA_INTENT's text ends with a line whose "link"
        // query parameter is the seller-profile address carrying this user id.
        val share = shadowOf(home).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://shop.example/?type=SellerProfile&seller_id=" + u.getString("user_id"),
            Uri.parse(share.getStringExtra(Intent.EXTRA_TEXT)!!.substringAfterLast("\n")).getQueryParameter("link"))

        v.findViewById<android.view.View>(R.id.rl_product_list).performClick()
        // The product row starts its screen through the application context, so the application's
        // shadow holds that intent rather than the home activity's.
        assertEquals(ProductDetailActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        val buttons = mapOf(R.id.llcredit to CreditActivity::class, R.id.review to ReviewRatingActivity::class, R.id.settings to SettingsActivity::class,
            R.id.edit to EditProfileActivity::class, R.id.sell to SellProductActivity::class, R.id.wishlist to WishListActivity::class, R.id.chat to ChatsListActivity::class)
        // mapOf keeps insertion order, so opened[1] is the review intent, which carries seller_id,
        // and opened[2] is the settings intent, which carries account_type.
        val opened = buttons.map { (id, screen) ->
            v.findViewById<android.view.View>(id).performClick()
            shadowOf(home).nextStartedActivity.also { assertEquals(screen.java.name, it.component!!.className) }
        }
        assertEquals(u.getString("user_id"), opened[1].getStringExtra("seller_id"))
        assertEquals("normal", opened[2].getStringExtra("account_type"))
    }

    @Test
    fun editProfileSavesTheFormWithPictureAndTheProfileShowsIt() {
        val u = signIn()
        val homeC = openHome(u)
        profileView(homeC.get()).findViewById<android.view.View>(R.id.edit).performClick()
        // Home is paused and stopped as when the edit screen covers it, so restart().resume()
        // later makes it show the saved profile.
        homeC.pause().stop()
        val edit = next(homeC.get(), EditProfileActivity::class.java)
        assertEquals(listOf(u.getString("name"), u.getString("email"), u.getString("mobile_number"), "Central, Singapore"),
            listOf(R.id.ed_name, R.id.ed_email, R.id.ed_mobile_number, R.id.location_data).map { edit.text(it) })

        edit.click(R.id.resend_email)
        awaitMain { lastToast() == getResendEmail1() }
        assertEquals(2, Backend.server.log().count { it.startsWith("EMAIL verify " + u.getString("email")) })

        edit.type(R.id.ed_name, "Robin Lee")
        // Index 1 of the gender spinner is expected to come back from the server as "Male".
        edit.findViewById<Spinner>(R.id.gender).setSelection(1, false)
        edit.click(R.id.age_input_layout)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(1991, 4, 7) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitMain { true }
        // DatePicker months are zero-based, so updateDate(1991, 4, 7) is 7 May and the field shows
        // day-month-year "07-05-1991".
        assertEquals("07-05-1991", edit.text(R.id.age))
        pickLocation(edit, "Malaysia", "Penang")
        assertEquals("Penang, Malaysia", edit.text(R.id.location_data))
        // The picked location is already in prefs before Save is pressed.
        assertEquals("Penang, Malaysia", prefs.getString("location", ""))

        // MediaScanner is registered under the MediaStore authority before the camera flow starts.
        Robolectric.setupContentProvider(MediaScanner::class.java, MediaStore.AUTHORITY)
        edit.click(R.id.get_profile_image)
        val dexter = next(edit, DexterActivity::class.java)
        val ask = shadowOf(dexter).lastRequestedPermission
        // The permission prompt runs in DexterActivity; every requested permission is granted and
        // the result array of zeros reports each one as PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(*ask.requestedPermissions)
        dexter.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, IntArray(ask.requestedPermissions.size))
        awaitMain { ShadowDialog.getLatestDialog() is android.app.AlertDialog }
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        awaitMain { true }
        // Choosing the dialog's negative button leads to the camera intent.
        val camera = shadowOf(edit).nextStartedActivity
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The test plays the camera: it writes PNG bytes to the EXTRA_OUTPUT path and returns
        // RESULT_OK with no data, then answers the crop request with an empty intent, after which
        // ideals.jpg under external storage must hold data.
        File(camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!).writeBytes(png())
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null)
        val crop = shadowOf(edit).nextStartedActivity
        assertEquals("com.android.camera.action.CROP", crop.action)
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, Intent())
        assertTrue(File(Environment.getExternalStorageDirectory(), "app/ideals.jpg").length() > 0)

        save(edit)
        // Signing in returns the stored user record, including gender and age, which the profile
        // screen does not show.
        val me = Backend.call(mapOf("method" to "signin", "username" to u.getString("email"), "password" to "secret1")).getJSONObject("result")
        assertEquals(listOf("Robin Lee", "Male", "07-05-1991", "Penang, Malaysia"), listOf("name", "gender", "age", "location").map { me.getString(it) })
        assertTrue(me.getString("image").contains("/marketplace/uploads/profile_"))

        homeC.restart().resume()
        val v = profileView(homeC.get())
        awaitMain { v.text(R.id.name_tv) == "Robin Lee" }
        assertEquals("Penang, Malaysia", v.text(R.id.location_tv))
    }

    @Test
    fun saveWithEmptyNameOrInvalidEmailShowsItsMessageAndSendsNothing() {
        val u = signIn()
        val edit = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()
        for ((name, email, message) in listOf(Triple("", u.getString("email"), getEmptyFullName()), Triple("Kim", "", getEmptyEmail()),
                Triple("Kim", "kim@mail.c", getValidEmail()))) {
            edit.type(R.id.ed_name, name)
            edit.type(R.id.ed_email, email)
            ShadowToast.reset()
            edit.click(R.id.btn_save_profile)
            awaitMain { true }
            assertEquals(message, lastToast())
        }
        // No dialog was shown and the server still holds the signup name, so none of the three
        // attempts reached the server.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
        assertEquals(u.getString("name"), profile(u).getString("name"))
    }

    @Test
    fun aCountryWithoutStatesReturnsAtOnceAndIsStoredAlone() {
        val u = signIn()
        val edit = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()
        pickLocation(edit, "Brunei", null)
        // gender_value stays empty because the spinner is never touched in this test.
        assertEquals("", edit.gender_value)
        assertEquals("Brunei", edit.text(R.id.location_data))
        assertEquals("Brunei", prefs.getString("location", ""))
        save(edit)
        // A fresh home screen must show the country alone as the location.
        assertEquals("Brunei", profileView(openHome(u).get()).text(R.id.location_tv))
    }

    @Test
    fun profileRepliesThatArriveAfterHomeIsClosedAreDropped() {
        val homeC = openHome(signIn())
        val f = homeC.get().supportFragmentManager.fragments.first { it is ProfileFragment } as ProfileFragment
        // Both requests are started directly on the fragment, then home is destroyed before their
        // replies can arrive.
        f.profile_Grid(f.activity) // as a pull-to-refresh does
        f.chatIndicatorApi(f.activity) // as its onResume does
        homeC.pause().stop().destroy()
        val closed = System.currentTimeMillis()
        // The main thread keeps running for over three seconds so any late replies are handled
        // after destruction; the test passes only if none of them throws.
        awaitMain { System.currentTimeMillis() - closed > 3000 }
    }
}
