/*
 * Lets the user enter and confirm a new password, checks both fields locally, and then sends a
 * reset request to the server through Retrofit. The submit button runs the chain of checks, and
 * the first check that fails shows a toast and stops there. Only input that passes every check
 * reaches the asynchronous call. The call takes the user id and auth token from shared
 * preferences. A progress indicator is shown before the request is queued and hidden in both
 * callbacks. A server reply with code 200 closes this screen and opens the success screen.
 */
package com.alvezo.android.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView

import com.alvezo.android.Api.APIService
import com.alvezo.android.R
import com.alvezo.android.model.BaseRes
import com.alvezo.android.model.ResetPasswordResponseModel
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.KtUtils.showProgress
import com.alvezo.android.utilities.KtUtils.showToast
import com.alvezo.android.utilities.SharedPrefManager
import com.alvezo.android.utilities.emptyConfirmPassword
import com.alvezo.android.utilities.emptyPassword
import com.example.loginretrofit.activities.Api.RetrofitUtility
import com.example.loginretrofit.activities.helper.goto

import java.util.regex.Pattern

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ResetPasswordActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Request body for the reset call; because it is a field, repeated submits overwrite the same
     * three keys instead of adding new ones.
     */
    var forgot_password_hashmap: HashMap<String, String>  = HashMap()
    var auth_token:String=""

    val prefs: SharedPrefManager  by lazy {
        SharedPrefManager.getInstance(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)

        findViewById<AppCompatTextView>(R.id.buy_sell_header).setText("Reset\nPassword")
        findViewById<AppCompatButton>(R.id.btn_submit).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.back_button).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (v == findViewById<AppCompatButton>(R.id.btn_submit)) {
            reset_Password_Api()
        } else if (v == findViewById<AppCompatButton>(R.id.btn_submit)) {
            val i = Intent(applicationContext, OTPVerificationActivity::class.java)
            goto(i)
        } else if (v == findViewById<RelativeLayout>(R.id.back_button)) {
            val i = Intent(applicationContext, ForgotPasswordActivity::class.java)
            goto(i)
            finish()
        }
    }

    /**
     * Each branch reads the fields again, and the order matters: empty checks, then length, then
     * match, then pattern. For example, "abc12" fails the minimum-length check before any match or
     * pattern test is made.
     */
    private fun reset_Password_Api() {
        if (findViewById<AppCompatEditText>(R.id.new_password).getText().toString().equals("")) {
            showToast(emptyPassword)
        } else if (findViewById<AppCompatEditText>(R.id.confirm_password).getText().toString().equals("")) {
            showToast(emptyConfirmPassword)
        } else if (findViewById<AppCompatEditText>(R.id.new_password).getText().toString().length < 6) {
            showToast("Password length should be minimum 6 character")
        } else if (findViewById<AppCompatEditText>(R.id.new_password).getText().toString().length > 30) {
            showToast("Password length cannot exceed 30 character")
        } else if (findViewById<AppCompatEditText>(R.id.confirm_password).getText().toString().length < 6) {
            showToast("Password length should be minimum 6 character")
        } else if (findViewById<AppCompatEditText>(R.id.confirm_password).getText().toString().length > 30) {
            showToast("Password length cannot exceed 30 character")
        } else if (!findViewById<AppCompatEditText>(R.id.new_password).getText().toString().equals(findViewById<AppCompatEditText>(R.id.confirm_password).getText().toString())) {
            showToast("passsword does not match")
        } else if (!isValidPassword(findViewById<AppCompatEditText>(R.id.new_password).getText().toString())) {
            showToast("passsword must be alpha-numeric")
        }else{

            showProgress()

            val apiService = RetrofitUtility.retrofitInstance!!.create(APIService::class.java)
            forgot_password_hashmap.put("method", "reset_password")
            // A missing preference falls back to an empty string, so the request is still sent.
            forgot_password_hashmap.put("user_id", prefs.getString("user_id","").toString())
            forgot_password_hashmap.put("password", findViewById<AppCompatEditText>(R.id.new_password).getText().toString())
            auth_token=prefs.getString("auth_token","").toString()


            // The auth token travels as a separate argument to the API method, while the method
            // name, user id and password go in the map.
            apiService.forgot_pasword(auth_token, forgot_password_hashmap).enqueue(object : Callback<BaseRes<ResetPasswordResponseModel>> {
                override fun onFailure(call: Call<BaseRes<ResetPasswordResponseModel>>, t: Throwable) {
                    Toast.makeText(applicationContext, t.message, Toast.LENGTH_LONG).show()
                    KtUtils.hideProgress()
                }
                override fun onResponse(
                    call: Call<BaseRes<ResetPasswordResponseModel>>,
                    response: Response<BaseRes<ResetPasswordResponseModel>>
                ) {
                    KtUtils.hideProgress()
                    // A non-successful HTTP response only hides the progress indicator; the user
                    // sees no message.
                    if (response.isSuccessful()) {

                        // The server's own code field decides the outcome, and its text is shown
                        // as the toast in both branches.
                        if (response.body()!!.getError_code() == 200) {

                                this@ResetPasswordActivity.showToast(response.body()!!.getError_string())
                                finish()
                                val i = Intent(applicationContext, PasswordResetSuccessfullyActivity::class.java)
                                goto(i)


                        } else {

                            this@ResetPasswordActivity.showToast(response.body()!!.getError_string())

                        }
                    }
                }
            })

        }
    }

    // Password must contain at least one digit, one lowercase letter and one special character (@#$%^&+=), and no whitespace
    fun isValidPassword(password: String): Boolean {
        var isValid = false
        // The lookaheads set only a 4-character minimum, so the earlier length checks decide the
        // real range.
        val expression = "^(?=.*[0-9])(?=.*[a-z])(?=.*[@#$%^&+=])(?=\\S+$).{4,}$"
        val pattern = Pattern.compile(expression)
        val matcher = pattern.matcher(password)
        if (matcher.matches()) {
            isValid = true
        }
        return isValid
    }
    /**
     * Any touch while a view has focus hides the soft keyboard, and the event is then passed on as
     * usual.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (currentFocus != null) {
            val imm =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
        return super.dispatchTouchEvent(ev)
    }
}
