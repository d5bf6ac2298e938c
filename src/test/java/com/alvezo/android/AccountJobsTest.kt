/*
 * Drives the app's account screens under Robolectric and checks both what the screens do and what
 * the backend then holds. apiUser and logIn prepare accounts and sessions through direct API calls
 * and preferences. next, nextScreen, pick and tapRow walk a flow screen by screen, taking each
 * started intent once from the shadow's queue and opening it as a real activity. awaitMain is used
 * wherever a result depends on a network reply.
 */
package com.alvezo.android

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvezo.android.utilities.*
import com.alvezo.android.view.*
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.hbb20.CountryCodePicker
import com.yalantis.colormatchtabs.colormatchtabs.colortabs.ColorMatchTabLayout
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Account jobs 2-6 and 30-32 (inventory/jobs.md), driven through the real screens against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    /**
     * This is a getter, so each use builds a wrapper over the application's one preferences file,
     * and whatever a screen writes is visible here.
     */
    private val prefs get() = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication())
    /**
     * Every apiUser account gets this password, and tests later sign in with it to prove whether
     * it still works.
     */
    private val pass = "secret1@"

    /**
     * Builds "9" plus the last eight digits of nanoTime, zero-padded: a remainder of 4321 gives
     * "900004321". Nine digits pass the form's eight-digit minimum and almost always differ
     * between calls, so new accounts do not clash.
     */
    private fun newMobile() = "9" + (System.nanoTime() % 100_000_000).toString().padStart(8, '0')

    /** A user signed up and verified through the API; returns the verified account (user_id, auth_token, ...). */
    private fun apiUser(mobile: String = newMobile()): JSONObject {
        // Touches Backend.server before the first API call.
        Backend.server
        val r = Backend.call(mapOf("method" to "signup", "name" to "Ann Lee", "email" to "$mobile@mail.example",
            "mobile_number" to mobile, "country_code" to "+65", "password" to pass, "location" to "Central, Singapore",
            "gender" to "Female", "age" to "01-02-1990")).getJSONObject("result")
        // Verifies the account with the OTP that Backend holds for this mobile, authorised by the
        // signup's auth_token. The result returned is the verified account.
        return Backend.call(mapOf("method" to "verify_otp", "user_id" to r.getString("user_id"), "otp" to Backend.otpFor(mobile)),
            r.getString("auth_token")).getJSONObject("result")
    }

    private fun logIn(u: JSONObject) {
        // Writes the session keys the screens read, the same ones SignUpActivity stores, so
        // screens opened next act as this user.
        listOf("user_id", "auth_token", "name", "email", "mobile_number", "country_code", "location").forEach { prefs.setString(it, u.getString(it)) }
        prefs.setString("isLogin", "true")
        prefs.setString("account_type", "normal")
    }

    /**
     * Calls the API directly, bypassing the screens, and returns the whole reply so that
     * error_code can be checked.
     */
    private fun signIn(user: String, password: String) = Backend.call(mapOf("method" to "signin", "username" to user, "password" to password))

    /**
     * Reads the stored profile with a chosen token, defaulting to the account's own.
     */
    private fun profile(u: JSONObject, token: String = u.getString("auth_token")) =
        Backend.call(mapOf("method" to "getprofile", "user_id" to u.getString("user_id")), token).getJSONObject("result").getJSONObject("profile")

    /**
     * Builds the activity class named by the intent's component with that intent, and runs it
     * through create, start and resume.
     */
    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /** The next screen the app starts, waiting for a network reply if needed. */
    private fun Activity.next(): Intent {
        // nextStartedActivity removes the intent it returns, so each call yields the next screen
        // and the same intent cannot be read twice. The wait lasts until one exists.
        var i: Intent? = null
        awaitMain { shadowOf(this).nextStartedActivity.also { i = it } != null }
        return i!!
    }

    private fun Activity.nextName() = next().component!!.className

    private fun Activity.nextScreen(expected: Class<*>): Activity = next().also { assertEquals(expected.name, it.component!!.className) }.let(::open)

    /**
     * Searches the view tree depth-first for a TextView whose text equals text exactly, and
     * returns null when none does.
     */
    private fun findText(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findText(v.getChildAt(it), text) }
        else -> null
    }

    /** Taps the list row showing [text] once the list has loaded. */
    private fun Activity.tapRow(text: String) {
        var v: View? = null
        awaitMain { findText(window.decorView, text).also { v = it } != null }
        // Clicks are handled by a container, not the label, so the walk climbs to the nearest
        // ancestor with a listener. If none has one, a parent that is not a View ends the walk
        // with a ClassCastException.
        while (!v!!.hasOnClickListeners()) v = v!!.parent as View
        v!!.performClick()
    }

    /** Runs the picker screen this activity started for a result and hands the result back. */
    private fun Activity.pick(choose: Activity.() -> Unit) {
        // The screen must have been started for a result. Its intent is consumed here, opened and
        // driven by choose, then its result code and data are fed back into this activity's
        // onActivityResult.
        val request = next()
        val picker = open(request)
        picker.choose()
        // Waits until the picker is finishing, so the result it set is the final one.
        awaitMain { picker.isFinishing }
        shadowOf(this).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    private fun Activity.enterOtp(otp: String) {
        // The OTP must have exactly four characters, one per box.
        listOf(R.id.edtOtp1, R.id.edtOtp2, R.id.edtOtp3, R.id.edtOtp4).forEachIndexed { i, id -> type(id, otp[i].toString()) }
        click(R.id.btn_verifynow)
    }

    private fun awaitToast(text: String) = awaitMain { lastToast() == text }

    /** Runs [block] with the API unreachable, as with no network. */
    private fun offline(block: () -> Unit) {
        // Port 1 on the local host refuses connections, and RetrofitUtility reads this property
        // for each client, so the API calls inside block fail. The finally hands the settings back
        // to Backend.server.applySettings even if block throws.
        System.setProperty("alvezo.api.url", "http://127.0.0.1:1/")
        try { block() } finally { Backend.server.applySettings() }
    }

    /** Opens Home as the app does, with no push token on the device, and waits for its categories and tab bar. */
    private fun Activity.openHome() {
        val home = nextScreen(HomeScreenActivity::class.java) as HomeScreenActivity
        val browse = home.supportFragmentManager.fragments.filterIsInstance<BrowseFragment>().first().requireView()
        val tabs = home.findViewById<ColorMatchTabLayout>(R.id.colorMatchTabLayout)
        // Home counts as loaded once the category list has rows and the tab bar has a third tab.
        awaitMain { (browse.findViewById<RecyclerView>(R.id.rvCategory).adapter?.itemCount ?: 0) > 0 && tabs.getTabAt(2) != null }
        assertTrue(!home.isFinishing)
    }

    /** Fills the sign-up form and submits it; a social sign-up comes with name and e-mail and asks no password. */
    private fun Activity.fillSignUp(mobile: String, social: Boolean = false) {
        // Social forms arrive with name and e-mail filled in and the password fields hidden, so
        // only the shared fields are typed.
        if (!social) {
            type(R.id.ed_name, "Bo Tan")
            type(R.id.ed_email, "$mobile@mail.example")
            type(R.id.ed_password, pass)
            type(R.id.ed_confirm_password, pass)
        }
        click(R.id.male)
        click(R.id.age)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(1990, 4, 17) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Selects +65, which signUp sends as country_code.
        findViewById<CountryCodePicker>(R.id.country_code_picker).setCountryForPhoneCode(65)
        type(R.id.ed_mobile_number, mobile)
        click(R.id.location_data)
        // The picks are nested: choosing Singapore opens a region list from the country screen,
        // and its result flows back through both, giving the location text "Central, Singapore".
        pick { tapRow("Singapore"); pick { tapRow("Central") } }
        click(R.id.btn_signup)
    }

    /**
     * Each welcome button must start its own screen or sign-in intent. Once isLogin "true" is
     * stored, a new welcome screen goes straight to Home.
     */
    @Test
    fun job2_welcomeButtonsOpenSignUpLoginFacebookAndGoogle() {
        val welcome = Robolectric.buildActivity(SignUp::class.java).setup().get()
        welcome.click(R.id.signUp_btn)
        assertEquals(SignUpActivity::class.java.name, welcome.nextName())
        welcome.click(R.id.login_btn)
        assertEquals(LoginActivity::class.java.name, welcome.nextName())
        welcome.click(R.id.facebook)
        assertEquals(LoginManager.ACTION_LOGIN, welcome.next().action)
        welcome.click(R.id.google)
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, welcome.next().action)
        prefs.setString("isLogin", "true")
        assertEquals(HomeScreenActivity::class.java.name, Robolectric.buildActivity(SignUp::class.java).setup().get().nextName())
    }

    /**
     * A full sign-up: a blank OTP and a wrong one are refused before the right one reaches Home.
     * The server's record, the stored session and a getprofile call with the stored token are then
     * checked.
     */
    @Test
    fun job3_signUpThenOtpLandsOnHomeLoggedIn() {
        Backend.server
        val mobile = newMobile()
        val form = Robolectric.buildActivity(SignUp::class.java).setup().get().apply { click(R.id.signUp_btn) }.nextScreen(SignUpActivity::class.java)
        form.fillSignUp(mobile)
        val otpIntent = form.next()
        assertEquals("+65", otpIntent.getStringExtra("countryCode"))
        val otpScreen = open(otpIntent)
        otpScreen.click(R.id.btn_verifynow)
        assertEquals(emptyOtp, lastToast())
        val otp = Backend.otpFor(mobile)
        // Produces a different four-digit code: 0427 becomes 0428, and 9999 wraps to 0000.
        otpScreen.enterOtp(((otp.toInt() + 1) % 10000).toString().padStart(4, '0'))
        awaitToast(wrongOtp)
        otpScreen.enterOtp(otp)
        otpScreen.openHome()
        val r = signIn(mobile, pass).getJSONObject("result")
        // The picker's month index 4 is zero-based, so the age comes back with month 05.
        // mobile_verified 1 shows that the OTP step took effect.
        assertEquals(listOf("Bo Tan", "+65", "Central, Singapore", "Male", "17-05-1990", "1"),
            listOf("name", "country_code", "location", "gender", "age", "mobile_verified").map { r.getString(it) })
        assertEquals(listOf("true", r.getString("user_id")), listOf("isLogin", "user_id").map { prefs.getString(it, "") })
        assertEquals("Bo Tan", profile(r, prefs.getString("auth_token", "")!!).getString("name"))
    }

    /**
     * Logs in by mobile number, then checks that the stored session matches the API account and
     * that the stored token works for getprofile.
     */
    @Test
    fun job4_logInWithPhoneAndPassword() {
        val u = apiUser()
        val login = Robolectric.buildActivity(SignUp::class.java).setup().get().apply { click(R.id.login_btn) }.nextScreen(LoginActivity::class.java)
        login.type(R.id.ed_email, u.getString("mobile_number"))
        login.type(R.id.ed_password, pass)
        login.click(R.id.btn_login)
        login.openHome()
        assertEquals(listOf("true", u.getString("user_id"), "Central, Singapore", "Female", "01-02-1990"),
            listOf("isLogin", "user_id", "location", "gender", "age").map { prefs.getString(it, "") })
        assertEquals(u.getString("user_id"), profile(u, prefs.getString("auth_token", "")!!).getString("user_id"))
    }

    /**
     * The login screen checks empty input, then the address format, then the missing password,
     * with no dialog shown. A wrong password is then refused by the server, no screen starts and
     * the user stays logged out.
     */
    @Test
    fun loginChecksItsFieldsAndShowsTheServersRefusal() {
        val u = apiUser()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.click(R.id.btn_login)
        assertEquals(emptyField, lastToast())
        login.type(R.id.ed_email, "not-an-address")
        login.click(R.id.btn_login)
        assertEquals(validEmailOrMoileNumber, lastToast())
        login.type(R.id.ed_email, u.getString("email"))
        login.click(R.id.btn_login)
        assertEquals(emptyPasswordLogin, lastToast())
        assertNull(ShadowDialog.getLatestDialog())
        login.type(R.id.ed_password, "wrong1@x")
        login.click(R.id.btn_login)
        awaitToast("Invalid email/mobile or password")
        assertNull(shadowOf(login).nextStartedActivity)
        assertTrue(prefs.getString("isLogin", "") != "true")
    }

    /**
     * Google and Facebook answers are fed back as activity results. A new user goes to
     * SignUpActivity with prefilled extras, and after signing up, the same Facebook id logs
     * straight in to Home.
     */
    @Test
    fun job5_socialLoginNewGoesToSignUpKnownLogsIn() {
        Backend.server
        val google = Robolectric.buildActivity(SignUp::class.java).setup().get()
        google.click(R.id.google)
        shadowOf(google).receiveResult(google.next(), Activity.RESULT_OK,
            Intent().putExtra("id", "g" + newMobile()).putExtra("email", "gail@mail.example").putExtra("displayName", "Gail Goh"))
        val gForm = google.next()
        assertEquals(listOf(SignUpActivity::class.java.name, "google", "gail@mail.example", "Gail Goh"),
            listOf(gForm.component!!.className) + listOf("account", "emailId", "fullName").map { gForm.getStringExtra(it) })

        // The id is new for each run, so the first Facebook login finds no account.
        val fbId = "f" + newMobile()
        val fbAnswer = Intent().putExtra("id", fbId).putExtra("first_name", "Fay").putExtra("last_name", "Bee").putExtra("email", "$fbId@mail.example")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.click(R.id.facebook)
        shadowOf(login).receiveResult(login.next(), Activity.RESULT_OK, fbAnswer)
        val form = login.nextScreen(SignUpActivity::class.java)
        assertEquals("facebook", form.intent.getStringExtra("account"))
        assertEquals(listOf("Fay Bee", "$fbId@mail.example"), listOf(R.id.ed_name, R.id.ed_email).map { form.findViewById<TextView>(it).text.toString() })
        val mobile = newMobile()
        assertEquals(View.GONE, form.findViewById<View>(R.id.password_input_layout).visibility)
        form.fillSignUp(mobile, social = true)
        form.nextScreen(OTPVerificationActivity::class.java).apply { enterOtp(Backend.otpFor(mobile)) }.next()

        // Logs out in preferences only, so the second login has to come from the Facebook answer.
        prefs.setString("isLogin", "false")
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        again.click(R.id.facebook)
        shadowOf(again).receiveResult(again.next(), Activity.RESULT_OK, fbAnswer)
        assertEquals(HomeScreenActivity::class.java.name, again.nextName())
        assertEquals(listOf("true", "facebook", mobile), listOf("isLogin", "account_type", "mobile_number").map { prefs.getString(it, "") })
    }

    /**
     * Resets a forgotten password by mobile through OTP and the reset screen. The old password
     * then fails with 400 and the new one reaches Home.
     */
    @Test
    fun job6_forgotPasswordByMobileThenLogInWithTheNewOne() {
        val u = apiUser()
        val mobile = u.getString("mobile_number")
        val forgot = Robolectric.buildActivity(LoginActivity::class.java).setup().get().apply { click(R.id.forgot_password) }
            .nextScreen(ForgotPasswordActivity::class.java)
        forgot.type(R.id.ed_emailphone, mobile)
        forgot.click(R.id.btn_submit)
        val otpScreen = forgot.nextScreen(OTPVerificationActivity::class.java)
        otpScreen.enterOtp(Backend.otpFor(mobile))
        val reset = otpScreen.nextScreen(ResetPasswordActivity::class.java)
        reset.type(R.id.new_password, "fresh2#pw")
        reset.type(R.id.confirm_password, "fresh2#pw")
        reset.click(R.id.btn_submit)
        val login = reset.nextScreen(PasswordResetSuccessfullyActivity::class.java).apply { click(R.id.btn_loginnow) }.nextScreen(LoginActivity::class.java)
        assertEquals(400, signIn(mobile, pass).getInt("error_code"))
        login.type(R.id.ed_email, mobile)
        login.type(R.id.ed_password, "fresh2#pw")
        login.click(R.id.btn_login)
        assertEquals(HomeScreenActivity::class.java.name, login.nextName())
    }

    /**
     * Changes the phone number through the searchable country picker and an OTP, returns to the
     * profile editor, and checks that both the preferences and the server hold the new number with
     * +60.
     */
    @Test
    fun job30_updateMobileNumberWithCountryPickerAndOtp() {
        val u = apiUser()
        logIn(u)
        val update = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get().apply { click(R.id.update) }
            .nextScreen(UpdatePhoneNumber::class.java)
        update.click(R.id.countrypicker)
        update.pick { type(R.id.country_code_picker_search, "Mal"); tapRow("Malaysia") }
        assertEquals("+60", update.findViewById<TextView>(R.id.tv_country_code).text.trim())
        val mobile = newMobile()
        update.type(R.id.edmobile_number, mobile)
        update.click(R.id.btn_update)
        val otpScreen = update.nextScreen(OTPVerificationActivity::class.java)
        otpScreen.enterOtp(Backend.otpFor(mobile))
        assertEquals(EditProfileActivity::class.java.name, otpScreen.nextName())
        assertEquals(mobileNumberSuccess, lastToast())
        assertEquals(listOf(mobile, "+60"), listOf("mobile_number", "country_code").map { prefs.getString(it, "") })
        assertEquals(listOf(mobile, "+60"), listOf("mobile_number", "country_code").map { profile(u).getString(it) })
    }

    /**
     * Turning notifications off sends noti_status 0 and closes settings, and a reopened screen
     * shows the switch off. Terms load from the alvezo.terms.url property. Logout with no network
     * keeps the session, while logout online clears it and returns to the welcome screen.
     */
    @Test
    fun job31_settingsNotificationsTermsAndLogout() {
        val u = apiUser()
        logIn(u)
        prefs.setString("isNotifiation", "1")
        val start = Intent(RuntimeEnvironment.getApplication(), SettingsActivity::class.java).putExtra("account_type", "normal")
        val settings = open(start)
        settings.click(R.id.btn_notification)
        awaitMain { settings.isFinishing }
        assertEquals("0", profile(u).getString("noti_status"))

        val again = open(start)
        assertTrue(!again.findViewById<CompoundButton>(R.id.btn_notification).isChecked)
        again.click(R.id.rl_terrmsofServices)
        val terms = again.nextScreen(AboutActiviy::class.java)
        assertEquals(System.getProperty("alvezo.terms.url"), shadowOf(terms.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        // Logging out needs the positive button of its confirmation dialog.
        val logout = { again.click(R.id.rl_logout)
            (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        // Toasts are cleared so that the offline wait sees only the new one.
        ShadowToast.reset()
        offline { logout(); awaitMain { lastToast() != null } }
        // A failed logout call leaves the user logged in.
        assertEquals("true", prefs.getString("isLogin", ""))
        logout()
        assertEquals(SignUp::class.java.name, again.nextName())
        assertEquals(listOf("false", "", ""), listOf("isLogin", "auth_token", "user_id").map { prefs.getString(it, "") })
    }

    /**
     * Changes the password from settings; afterwards the old password signs in with 400 and the
     * new one with 200.
     */
    @Test
    fun job32_changePasswordFromSettings() {
        val u = apiUser()
        logIn(u)
        val change = open(Intent(RuntimeEnvironment.getApplication(), SettingsActivity::class.java).putExtra("account_type", "normal"))
            .apply { click(R.id.rl_changepassword) }.nextScreen(ChangePasswordActivity::class.java)
        change.type(R.id.ed_old_password, pass)
        change.type(R.id.ed_new_password, "newer3\$pw")
        change.type(R.id.ed_confirm_password, "newer3\$pw")
        change.click(R.id.btn_submit)
        awaitMain { change.isFinishing }
        assertEquals(passwordsucess, lastToast())
        assertEquals(listOf(400, 200), listOf(pass, "newer3\$pw").map { signIn(u.getString("email"), it).getInt("error_code") })
    }

    /**
     * The form's local checks fire in order before any request, and a duplicate account is refused
     * by the server.
     */
    @Test
    fun signUpFormRulesAndServerRefusal() {
        val taken = apiUser().getString("mobile_number")
        val form = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        form.click(R.id.btn_signup)
        assertEquals(emptyFullName, lastToast())
        form.type(R.id.ed_name, "Bo Tan")
        form.type(R.id.ed_email, "bo@")
        form.click(R.id.btn_signup)
        assertEquals(validEmail, lastToast())
        form.type(R.id.ed_email, "bo$taken@mail.example")
        form.click(R.id.btn_signup)
        assertEquals(emptyGender, lastToast())
        // fillSignUp retypes the e-mail as the taken mobile plus "@mail.example", which is that
        // account's own address, so the server answers "Email already exists".
        form.fillSignUp(taken)
        awaitToast("Email already exists")
        // The mismatch is caught on the device, so no request is made and no screen starts.
        form.type(R.id.ed_confirm_password, "other1@x")
        form.click(R.id.btn_signup)
        assertEquals(passwordNotSame, lastToast())
        assertNull(shadowOf(form).nextStartedActivity)
    }

    /**
     * The forgot-password screen checks empty and badly formed input, then reports the server's
     * answer for an unknown address and a known one. The reset screen checks its rules one row at
     * a time.
     */
    @Test
    fun forgotAndResetPasswordRules() {
        val u = apiUser()
        val forgot = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        forgot.click(R.id.btn_submit)
        assertEquals(emptyEmailIdOrMoileNumber, lastToast())
        forgot.type(R.id.ed_emailphone, "12ab")
        forgot.click(R.id.btn_submit)
        assertEquals(validEmailOrMoileNumber, lastToast())
        forgot.type(R.id.ed_emailphone, "nobody@mail.example")
        forgot.click(R.id.btn_submit)
        awaitToast("Email does not exist")
        forgot.type(R.id.ed_emailphone, u.getString("email"))
        forgot.click(R.id.btn_submit)
        assertEquals(LoginActivity::class.java.name, forgot.nextName())
        assertEquals("A reset link has been sent to your email", lastToast())

        val reset = Robolectric.buildActivity(ResetPasswordActivity::class.java).setup().get()
        // Each row holds a password, its confirmation and the expected toast, tried in order on
        // the same screen.
        for ((pw, confirm, msg) in listOf(Triple("", "", emptyPassword), Triple("ab1@", "ab1@", "Password length should be minimum 6 character"),
                Triple("abcd1@x", "abcd1@y", "passsword does not match"), Triple("abcd12", "abcd12", "passsword must be alpha-numeric"))) {
            reset.type(R.id.new_password, pw)
            reset.type(R.id.confirm_password, confirm)
            reset.click(R.id.btn_submit)
            assertEquals(msg, lastToast())
        }
    }

    /**
     * A bad, taken or unauthorised number keeps the update screen open, and the country search
     * also runs with no network.
     */
    @Test
    fun updateMobileRefusesABadOrTakenNumber() {
        val taken = apiUser().getString("mobile_number")
        logIn(apiUser())
        val update = open(Intent(RuntimeEnvironment.getApplication(), UpdatePhoneNumber::class.java).putExtra("country_code", "+65"))
        // A two-digit number draws the same message as an empty one.
        update.type(R.id.edmobile_number, "12")
        update.click(R.id.btn_update)
        assertEquals(emptyMobileNumber, lastToast())
        update.type(R.id.edmobile_number, taken)
        update.click(R.id.btn_update)
        awaitToast("Your Mobile Number Already Registered")
        // An invalid token must come back as Unauthorized, with no screen started.
        prefs.setString("auth_token", "expired")
        update.type(R.id.edmobile_number, newMobile())
        update.click(R.id.btn_update)
        awaitToast("Unauthorized")
        assertNull(shadowOf(update).nextStartedActivity)
        // There is no assertion: the search only has to run without throwing while the API is
        // unreachable.
        offline { Robolectric.buildActivity(CountryPickerActivity::class.java).setup().get().type(R.id.country_code_picker_search, "Mal") }
    }

    /**
     * Each rule of the change-password screen is tried in turn, ending with a wrong old password
     * refused by the server.
     */
    @Test
    fun changePasswordRulesAndWrongOldPassword() {
        val u = apiUser()
        logIn(u)
        val change = open(Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity::class.java).putExtra("change_password", "change_password"))
        // Each row holds the old password, the new one, its confirmation and the expected toast.
        // awaitToast also covers the server's reply in the last row.
        for ((old, new, confirm, msg) in listOf(listOf("", "", "", emptyField), listOf(pass, "", "", newPassword),
                listOf(pass, "abcdef1", "abcdef1", validPassword), listOf(pass, pass, pass, oldpasswordnewpassword),
                listOf(pass, "newer3\$pw", "newer4\$pw", "New Password and confirm password does not match"),
                listOf("wrong1@x", "newer3\$pw", "newer3\$pw", "Old password is incorrect"))) {
            change.type(R.id.ed_old_password, old)
            change.type(R.id.ed_new_password, new)
            change.type(R.id.ed_confirm_password, confirm)
            change.click(R.id.btn_submit)
            awaitToast(msg)
        }
        assertTrue(!change.isFinishing)
        // Every attempt failed, so the original password still signs in.
        assertEquals(200, signIn(u.getString("email"), pass).getInt("error_code"))
    }
}
