/*
 * Runs a password-reset screen: onCreate clears stored account values in SharedPrefManager, then
 * wires the email-or-phone field, the submit button and the back button to this activity. A submit
 * in onClick goes to forgot_password, which checks the field, sends a "forgotpassword" request
 * through APIService.userLogin and, on a reply, refills the same preference keys from the result.
 * The reply's type picks the next screen: LoginActivity for "email", OTPVerificationActivity for
 * "mobile". A progress indicator shown before the call is hidden in both callbacks, and any touch
 * hides the soft keyboard.
 */
package com.alvezo.android.view

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.alvezo.android.Api.APIService
import com.alvezo.android.R
import com.alvezo.android.model.BaseRes
import com.alvezo.android.model.LoginResponseModel
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.SharedPrefManager
import com.alvezo.android.utilities.emptyEmailIdOrMoileNumber
import com.alvezo.android.utilities.validEmailOrMoileNumber
import com.example.loginretrofit.activities.Api.RetrofitUtility
import com.example.loginretrofit.activities.helper.goto
import com.example.loginretrofit.activities.helper.isValidEmailOrPhone
import com.google.android.material.textfield.TextInputLayout
import java.util.HashMap
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgotPasswordActivity : AppCompatActivity(), View.OnClickListener {

    var isForgotPassword=false
    /**
     * Lazy, so getInstance gets the activity as context only on first use, which is inside
     * onCreate after super.onCreate.
     */
    val prefs: SharedPrefManager by lazy {
        SharedPrefManager.getInstance(this)
    }
    /**
     * Kept across submits; put replaces the "method" and "username" entries each time, so the map
     * holds those two keys however often the button is pressed.
     */
    var forgot_password_hashmap :HashMap<String, String> = hashMapOf()
    /**
     * Overwritten from prefs at each submit and passed as the first argument to userLogin.
     */
    var auth_token="";

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        // The \n splits the header over two lines.
        findViewById<AppCompatTextView>(R.id.buy_sell_header).setText("Forgot\nYour Password?")

        // Clear any stored session data before starting the reset flow
        prefs.getString("auth_token", "").toString()
        prefs.setString("auth_token","")

        // isForgotPassword is never changed in this class, so this always stores "false".
        prefs.setString("forgot_password", isForgotPassword.toString())

        // These are keys that onResponse writes back from the server result, so a new screen
        // starts without the previous account's values.
        prefs.getString("user_id","").toString()
        prefs.setString("user_id","")
        prefs.getString("mobile_number","").toString()
        prefs.setString("mobile_number","")
        prefs.getString("country_code","").toString()
        prefs.setString("country_code","")

        findViewById<AppCompatEditText>(R.id.ed_emailphone).addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int, p2: Int,
                p3: Int
            ) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                // The else branch, which restores the oval background, runs only when the field
                // passes isValidEmailOrPhone and is not empty; this undoes the error_background
                // that forgot_password sets on a bad submit.
                if(!applicationContext.isValidEmailOrPhone(findViewById<AppCompatEditText>(R.id.ed_emailphone))){
                    Log.d("","")
                }else if(findViewById<AppCompatEditText>(R.id.ed_emailphone).text.toString().equals("")){
                    Log.d("","")
                }else{
                    findViewById<TextInputLayout>(R.id.email_input_layout)?.setBackgroundResource(R.drawable.bg_edit_text_oval)
                }

            }

            override fun afterTextChanged(p0: Editable?) {

            }

        })
        findViewById<AppCompatButton>(R.id.btn_submit).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.back_button).setOnClickListener(this)
    }

    override fun onClick(view: View) {
        // Matches the clicked view against the two views registered at the end of onCreate; any
        // other view does nothing.
        if (view==findViewById<AppCompatButton>(R.id.btn_submit)){
            forgot_password()
        }else if (view==findViewById<RelativeLayout>(R.id.back_button)){
            // Calling finish() after handing the Intent to goto removes this screen from the back
            // stack, so pressing back on the login screen does not return here.
            goto(Intent(Intent(applicationContext,LoginActivity::class.java)))
            finish()
        }
    }

    private fun forgot_password(){
        // The empty check comes first, so an empty field always shows the
        // emptyEmailIdOrMoileNumber message, whatever isValidEmailOrPhone would say about it.
        if(findViewById<AppCompatEditText>(R.id.ed_emailphone).text.toString().equals("")){
            KtUtils.showToast(this, emptyEmailIdOrMoileNumber)
            findViewById<TextInputLayout>(R.id.email_input_layout)?.setBackgroundResource(R.drawable.error_background)
        }else if(!applicationContext.isValidEmailOrPhone(findViewById<AppCompatEditText>(R.id.ed_emailphone))){
            KtUtils.showToast(this, validEmailOrMoileNumber)
            findViewById<TextInputLayout>(R.id.email_input_layout)?.setBackgroundResource(R.drawable.error_background)
        }else{
            // Both onResponse and onFailure call hideProgress, so the indicator shown here is
            // dismissed whichever way the call ends.
            KtUtils.showProgress(this)
            RetrofitUtility.getRetrofitInstance().create(APIService::class.java).also{service->

                forgot_password_hashmap.put("method","forgotpassword")
                forgot_password_hashmap.put("username",findViewById<AppCompatEditText>(R.id.ed_emailphone).text.toString())

                // Read fresh at submit time, so it holds whatever was stored under auth_token
                // after onCreate cleared it.
                auth_token=prefs.getString("auth_token", "").toString()
                // Retrofit runs the call off the main thread and, on Android, delivers these
                // callbacks on the main thread, so the UI calls inside them are allowed.
                service.userLogin(auth_token,forgot_password_hashmap).enqueue(object :
                    Callback<BaseRes<LoginResponseModel>> {
                    override fun onResponse(
                        call: Call<BaseRes<LoginResponseModel>>,
                        response: Response<BaseRes<LoginResponseModel>>?
                    ) {
                        KtUtils.hideProgress()

                        if(response?.isSuccessful!!) {
                            // isSuccessful already means a 2xx code, so the else branch below
                            // handles the other 2xx codes, such as 204.
                            if(response.code()==200){
                                if (response.body()?.result != null) {
                                // Any?.toString() turns a missing field into the text "null",
                                // which is then what gets stored.
                                prefs.setString("country_code",response.body()?.result?.country_code.toString())
                                prefs.setString("location", response.body()?.result?.location.toString())
                                prefs.setString("auth_token", response.body()?.result?.auth_token.toString())
                                prefs.setString("mobile_number", response.body()?.result?.mobile_number.toString())
                                prefs.setString("user_id", response.body()?.result?.user_id.toString())
                                }


                                // An HTTP 200 can still carry error_code 400 in the body, with no
                                // result; the stored values above are then left as they were.
                                if (response.body()!!.error_code==400){
                                    KtUtils.showToast(this@ForgotPasswordActivity,response.body()!!.error_string)

                                }else{
                                    // Example: type "mobile" with mobile_number and country_code
                                    // in the result sends those two values, just saved to prefs,
                                    // to OTPVerificationActivity as extras along with the
                                    // "forgotpassword" flag. Any other type falls through to the
                                    // "Email does not exist" check, and if that text is absent
                                    // nothing is shown.
                                    if(response.body()!!.result!!.type.equals("email")){
                                        // The "forgot_password" extra goes with the LoginActivity
                                        // intent, and the server's error_string is shown as the
                                        // toast message.
                                        goto(Intent(applicationContext,LoginActivity::class.java).putExtra("forgot_password","forgot_password"))
                                        KtUtils.showToast(this@ForgotPasswordActivity,response.body()!!.error_string)
                                    }else if(response.body()!!.result!!.type.equals("mobile")){
                                        goto(Intent(Intent(applicationContext, OTPVerificationActivity::class.java).
                                            putExtra("mobile_number", response.body()?.result?.mobile_number.toString()).putExtra("countryCode", response.body()?.result?.country_code.toString()).putExtra("forgotpassword","forgotpassword")))
                                    }else if(response.body()!!.error_string.contains("Email does not exist")){
                                        KtUtils.showToast(this@ForgotPasswordActivity,response.body()!!.error_string)
                                    }
                                }

                            }else{
                                if (response.body()!!.error_code==400){
                                    KtUtils.showToast(this@ForgotPasswordActivity,response.body()!!.error_string)
                                }
                            }
                        }
                    }

                    // Dismisses the progress indicator when the request fails before any response
                    // arrives.
                    override fun onFailure(call: Call<BaseRes<LoginResponseModel>>, t: Throwable) {
                        KtUtils.hideProgress()
                    }
                })
            }
        }
    }

    /**
     * Any touch while a view has focus hides the soft keyboard first; passing the event on to
     * super keeps normal touch handling.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (currentFocus != null) {
            val inputMethodManager =
                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
        return super.dispatchTouchEvent(ev)
    }

}
