/*
 * Runs the screen where a user enters a four-digit one-time code, then sends it to the server and
 * routes onward based on the reply. Four input fields move focus among themselves as digits are
 * typed or deleted. A one-minute CountDownTimer shows the time left and keeps the "resend now"
 * link disabled until it finishes. A resend request starts a fresh countdown when the server
 * answers with code 200. Intent extras read in onCreate, along with the user id, auth token and
 * location in shared preferences, feed both requests. The verify reply decides which screen opens
 * next.
 */
package com.alvezo.android.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView

import com.alvezo.android.R
import com.alvezo.android.Api.APIService
import com.alvezo.android.model.BaseRes
import com.alvezo.android.model.LoginResponseModel
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.SharedPrefManager
import com.alvezo.android.utilities.emptyOtp
import com.alvezo.android.utilities.mobileNumberSuccess
import com.alvezo.android.utilities.verifyOTP
import com.alvezo.android.utilities.wrongOtp
import com.example.loginretrofit.activities.Api.RetrofitUtility
import com.example.loginretrofit.activities.helper.goto

import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OTPVerificationActivity : AppCompatActivity(), View.OnClickListener,
    ViewTreeObserver.OnGlobalLayoutListener {

    private var isCancelled: Boolean = false
    /**
     * Built up again on every verify tap; put replaces the value under each fixed key, so each
     * request carries only the latest code and number.
     */
    var hashMap_verify_otp = HashMap<String, String>()
    var hashMap_resend_otp = HashMap<String, String>()
    private var mDelayHandler: Handler? = null
    /**
     * One minute in milliseconds: 60 * 1000 = 60000.
     */
    val minute = (60 * 1000).toLong()
    /**
     * Adds up to 1 * 60000 + 0 + 0 = 60000 ms, so each countdown lasts one minute.
     */
    val millisInFuture: Long = 1 * minute + 0 * minute + 0
    /**
     * Tick period: the remaining-time label updates once a second.
     */
    val countDownInterval: Long = 1000
    private val RESEND_NOW_DELAY: Long = 3000
    /**
     * Resolved on first access through Kotlin lazy, which first happens inside verifyOtp or
     * resendOtp, after onCreate has run.
     */
    val prefs by lazy { SharedPrefManager.getInstance(this) }
    var auth_token: String = ""
    /**
     * Each of these marker strings is filled from an intent extra of the same name in onCreate and
     * stays empty when the extra is absent; verifyOtp compares them to fixed literals to choose
     * the next screen.
     */
    var signupactivity = ""
    var update_phone_number = ""
    var mobile_number = ""
    var countryCode = ""
    var otp_Value = ""
    var forgotpassword = ""
    var location = ""

    /**
     * Posted RESEND_NOW_DELAY (3000 ms) after each countdown starts; it returns early when the
     * activity is finishing.
     */
    internal val mRunnable: Runnable = Runnable {
        if (isFinishing) {
            return@Runnable
        }
    }

    // Ends every countdown on its next tick, so none outlives the screen.
    override fun onDestroy() {
        isCancelled = true
        super.onDestroy()
    }

    /**
     * Only writes a debug log entry.
     */
    override fun onGlobalLayout() {
        Log.d("here", "here")

    }

    /**
     * The countdown and the OTP focus watchers are set up before the extras are read, so the timer
     * runs even while the extras are still being parsed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otpverification)
        findViewById<AppCompatTextView>(R.id.buy_sell_header).setText("Mobile \nVerification")
        findViewById<RelativeLayout>(R.id.back_button).setOnClickListener { finish() }
        // Same colour onFinish uses for the enabled link; the first timer tick turns it grey and
        // disables it.
        findViewById<AppCompatTextView>(R.id.resend_now).setTextColor(Color.parseColor("#063e81"))
        timer(millisInFuture, countDownInterval).start()
        mDelayHandler = Handler()
        mDelayHandler!!.postDelayed(mRunnable, RESEND_NOW_DELAY)
        manageOTPText()
        // hasExtra guards the !!, so a missing key gives an empty string; a key that is present
        // with a null value would throw at the !!.
        signupactivity = when {
            intent.hasExtra("signupactivity") -> {
                intent.getStringExtra("signupactivity")!!
            }
            else -> {
                ""
            }
        }
        update_phone_number = when {
            intent.hasExtra("update_phone_number") -> {
                intent.getStringExtra("update_phone_number")!!
            }
            else -> {
                ""
            }
        }
        mobile_number = when {
            intent.hasExtra("mobile_number") -> {
                intent.getStringExtra("mobile_number")!!
            }
            else -> {
                ""
            }
        }
        countryCode = when {
            intent.hasExtra("countryCode") -> {
                intent.getStringExtra("countryCode")!!
            }
            else -> {
                ""
            }
        }
        forgotpassword = when {
            intent.hasExtra("forgotpassword") -> {
                intent.getStringExtra("forgotpassword")!!
            }
            else -> {
                ""
            }
        }
        // With neither extra present, this shows the message followed only by spaces.
        findViewById<AppCompatTextView>(R.id.tv_phone_number).setText(
            "OTP has been sent to your mobile \nnumber  " + countryCode + " " + mobile_number
        )
        // All three views share onClick, which tells them apart by comparing the clicked view with
        // findViewById results.
        findViewById<AppCompatButton>(R.id.btn_verifynow).setOnClickListener(this@OTPVerificationActivity)
        findViewById<RelativeLayout>(R.id.resend_otp).setOnClickListener(this@OTPVerificationActivity)
        findViewById<AppCompatTextView>(R.id.resend_now).setOnClickListener(this@OTPVerificationActivity)
    }

    /**
     * Does nothing when no view has focus, since the window token comes from the focused view.
     */
    fun hideSoftKeyboard() {
        if (currentFocus != null) {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
    }

    override fun onClick(view: View) {
        when (view) {
            findViewById<AppCompatButton>(R.id.btn_verifynow) -> {
                // Joins the four fields in order, e.g. "1","2","3","4" gives "1234".
                otp_Value = findViewById<AppCompatEditText>(R.id.edtOtp1).text.toString() +
                        findViewById<AppCompatEditText>(R.id.edtOtp2).text.toString() +
                        findViewById<AppCompatEditText>(R.id.edtOtp3).text.toString() +
                        findViewById<AppCompatEditText>(R.id.edtOtp4).text.toString()

                // Only the joined length is checked, not each field. A length above 4 matches
                // neither branch, so the tap does nothing.
                if (otp_Value.length < 4) {
                    KtUtils.hideProgress()
                    KtUtils.showToast(this@OTPVerificationActivity, emptyOtp)
                } else if (otp_Value.length == 4) {
                    verifyOtp()
                }
            }
            // The toast appears right away, before the resend request has answered.
            findViewById<AppCompatTextView>(R.id.resend_now) -> {
                resendOtp()
                KtUtils.showToast(this@OTPVerificationActivity, verifyOTP)
            }
        }
    }

    /**
     * Callers check first that otp_Value is exactly four characters. The user id, location,
     * country flag and token come from preferences; the number and country code come from this
     * screen's extras.
     */
    private fun verifyOtp() {
        KtUtils.showProgress(this@OTPVerificationActivity, false)
        val service = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
        hashMap_verify_otp.put("method", "verify_otp")
        hashMap_verify_otp.put("user_id", "" + prefs.getString("user_id", ""))
        hashMap_verify_otp.put("otp", otp_Value)
        hashMap_verify_otp.put("location", "" + prefs.getString("location", ""))
        hashMap_verify_otp.put("flag_countrycode", "" + prefs.getString("flag_countrycode", ""))
        hashMap_verify_otp.put("mobile_number", mobile_number)
        hashMap_verify_otp.put("country_code", countryCode)
        // Sent as the first argument of userLogin, next to the form map.
        auth_token = "" + prefs.getString("auth_token", "");
        service.userLogin(auth_token, hashMap_verify_otp).enqueue(object : Callback<BaseRes<LoginResponseModel>> {
            // Any transport failure is reported with the same wrong-code message as a rejected
            // code.
            override fun onFailure(call: Call<BaseRes<LoginResponseModel>?>, t: Throwable) {
                KtUtils.showToast(this@OTPVerificationActivity, wrongOtp)
                KtUtils.hideProgress()
            }

            override fun onResponse(
                call: Call<BaseRes<LoginResponseModel>?>,
                response: Response<BaseRes<LoginResponseModel>?>
            ) {
                // A non-2xx HTTP reply only hides the keyboard and the progress indicator; no
                // message is shown.
                KtUtils.hideKeyboard(this@OTPVerificationActivity)
                KtUtils.hideProgress()
                if (response.isSuccessful) {
                    // A successful HTTP reply with no body throws at the !!. Any error_code other
                    // than 400 or 200 is ignored.
                    if (response.body()!!.error_code == 400) {
                        KtUtils.hideProgress()
                        KtUtils.showToast(this@OTPVerificationActivity, response.body()!!.error_string)
                        prefs.setString("isLogin", "false")
                    } else if (response.body()!!.error_code == 200) {
                        // Marked logged in before branching; the checks below run in a fixed
                        // priority, so signup wins over forgot password, which wins over updating
                        // the phone number.
                        prefs.setString("isLogin", "true")
                        if (signupactivity == "signupactivity") {
                            Log.e("signupactivity    ", signupactivity)
                            prefs.setString("isLogin", "true")
                            // The concatenation turns each response field into its string form
                            // before it is stored.
                            prefs.setString("user_id", "" + response.body()!!.result.user_id + "")
                            prefs.setString("name", "" + response.body()!!.result.name + "")
                            prefs.setString("country_code", "" + response.body()!!.result.country_code + "")
                            prefs.setString("currency", response.body()!!.result.currency)
                            prefs.setString("email_verified", "" + response.body()!!.result.email_verified + "")
                            prefs.setString("auth_token", "" + response.body()!!.result.auth_token + "")
                            // Kept in the field as well as stored under "location", which
                            // verifyOtp reads back for later requests.
                            location = "" + response.body()!!.result.location + ""
                            prefs.setString("location", location)
                            goto(this@OTPVerificationActivity, Intent(applicationContext, HomeScreenActivity::class.java))
                        } else if (forgotpassword == "forgotpassword") {
                            // Forgot password marks the user as not logged in even though the success
                            // path above just set it to true. The reset screen runs without a login session.
                            prefs.setString("isLogin", "false")
                            goto(this@OTPVerificationActivity, Intent(applicationContext, ResetPasswordActivity::class.java))
                        } else if (update_phone_number == "update_phone_number") {
                            // Stores the number and country code this screen was opened with, not
                            // values taken from the response.
                            prefs.setString("mobile_number", mobile_number)
                            prefs.setString("country_code", countryCode)
                            KtUtils.showToast(this@OTPVerificationActivity, mobileNumberSuccess)
                            val intent = Intent(this@OTPVerificationActivity, EditProfileActivity::class.java)
                            startActivity(intent)
                        } else {
                            prefs.setString("isLogin", "true")
                            goto(this@OTPVerificationActivity, Intent(applicationContext, HomeScreenActivity::class.java))
                        }
                        // Runs after every code-200 branch, so this screen closes whichever way it
                        // routed.
                        finish()
                    }
                }
            }
        })
    }

    /**
     * Uses the same userLogin call as verifyOtp, with the method "resend_otp" and without a code.
     * A failure only hides the progress indicator.
     */
    private fun resendOtp() {
        KtUtils.showProgress(this@OTPVerificationActivity, false)
        val service = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
        hashMap_resend_otp.put("method", "resend_otp")
        hashMap_resend_otp.put("user_id", "" + prefs.getString("user_id", ""))
        hashMap_resend_otp.put("mobile_number", mobile_number)
        hashMap_resend_otp.put("country_code", countryCode)
        auth_token = "" + prefs.getString("auth_token", "");
        service.userLogin(auth_token, hashMap_resend_otp).enqueue(object : Callback<BaseRes<LoginResponseModel>> {
            override fun onFailure(call: Call<BaseRes<LoginResponseModel>?>, t: Throwable) {
                KtUtils.hideProgress()
            }

            override fun onResponse(
                call: Call<BaseRes<LoginResponseModel>?>,
                response: Response<BaseRes<LoginResponseModel>?>
            ) {
                KtUtils.hideProgress()
                if (response.isSuccessful) {
                    // Only code 200 restarts the countdown; any other code leaves the link in its
                    // current state.
                    if (response.body()!!.error_code == 200) {
                        findViewById<AppCompatTextView>(R.id.resend_now).isEnabled = true
                        findViewById<AppCompatTextView>(R.id.resend_now).setTextColor(Color.parseColor("#063e81"))
                        // Starts a new timer object; its first tick greys and disables the link
                        // again for another minute.
                        timer(millisInFuture, countDownInterval).start()
                        mDelayHandler = Handler()
                        mDelayHandler!!.postDelayed(mRunnable, RESEND_NOW_DELAY)
                    }
                    KtUtils.hideProgress()
                }
            }
        })
    }

    /**
     * Returns an unstarted timer, so callers must call start(). Each tick checks isCancelled,
     * which onDestroy sets.
     */
    private fun timer(millisInFuture: Long, countDownInterval: Long): CountDownTimer {
        return object : CountDownTimer(millisInFuture, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                val time = timeString(millisUntilFinished)
                if (isCancelled) {
                    // Sets the label to its own current text, leaving the last shown time in
                    // place, then stops the timer.
                    findViewById<AppCompatTextView>(R.id.seconds_textview).setText(findViewById<AppCompatTextView>(R.id.seconds_textview).text)
                    cancel()
                } else {
                    findViewById<AppCompatTextView>(R.id.seconds_textview).setText(time)
                    // Disabled again on every tick, so the link stays unclickable for the whole
                    // minute even though resendOtp enables it just before start().
                    findViewById<AppCompatTextView>(R.id.resend_now).isEnabled = false
                    findViewById<AppCompatTextView>(R.id.resend_now).setTextColor(Color.parseColor("#919191"))
                }
            }

            /**
             * Runs when the minute elapses, making the link clickable and restoring its enabled
             * colour.
             */
            override fun onFinish() {
                findViewById<AppCompatTextView>(R.id.resend_now).isEnabled = true
                findViewById<AppCompatTextView>(R.id.resend_now).setTextColor(Color.parseColor("#063e81"))
                Log.e("resend_now", "onFinish")
            }
        }
    }

    /**
     * Splits the remaining time into whole minutes and leftover seconds, both truncated. Example:
     * 75000 ms gives 1 min and 15000 ms left, so "01:15 sec". 59999 ms gives 0 min and 59 sec, so
     * "00:59 sec".
     */
    private fun timeString(millisUntilFinished: Long): String {
        val min = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
        val sec = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished - TimeUnit.MINUTES.toMillis(min))
        // The default locale sets the digit characters used in the label.
        return String.format(Locale.getDefault(), "%02d:%02d sec", min, sec)
    }

    /**
     * Hides the keyboard on every touch anywhere on the screen, then passes the event on unchanged
     * so views still receive it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (currentFocus != null) {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Focus moves forward whenever a field holds text and back whenever it becomes empty. Example:
     * typing into field 2 moves to field 3, and clearing field 3 returns to field 2.
     */
    private fun manageOTPText() {
        findViewById<AppCompatEditText>(R.id.edtOtp1).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            // The first field has no earlier field, so clearing it leaves focus where it is.
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                if (charSequence.toString().length > 0) {
                    findViewById<AppCompatEditText>(R.id.edtOtp2).requestFocus()
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })
        findViewById<AppCompatEditText>(R.id.edtOtp2).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                if (charSequence.toString().length > 0) {
                    findViewById<AppCompatEditText>(R.id.edtOtp3).requestFocus()
                } else {
                    findViewById<AppCompatEditText>(R.id.edtOtp1).requestFocus()
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })
        findViewById<AppCompatEditText>(R.id.edtOtp3).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                if (charSequence.toString().length > 0) {
                    findViewById<AppCompatEditText>(R.id.edtOtp4).requestFocus()
                } else {
                    findViewById<AppCompatEditText>(R.id.edtOtp2).requestFocus()
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })
        findViewById<AppCompatEditText>(R.id.edtOtp4).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            // The last field hides the keyboard once filled instead of moving on, since the code
            // is then complete.
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                if (charSequence.toString().length > 0) {
                    hideSoftKeyboard()
                } else {
                    findViewById<AppCompatEditText>(R.id.edtOtp3).requestFocus()
                }
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })
    }
}
