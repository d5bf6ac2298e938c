/*
 * Validates the registration form one field at a time, posts it as a "signup" method call and,
 * when error_code is 200, stores the new session in preferences and moves on to OTP verification.
 * Social sign-ups prefill name and e-mail from the intent, hide the password fields and skip the
 * password rules. The date picker fills dob, and the country screen, started for a result, fills
 * the location text. Each tap reports at most one validation failure.
 */
package com.alvezo.android.view

import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.alvezo.android.R
import com.alvezo.android.Api.APIService
import com.alvezo.android.model.BaseRes
import com.alvezo.android.model.SignUpResponseModel
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.SharedPrefManager
import com.alvezo.android.utilities.emptyAge
import com.alvezo.android.utilities.emptyConfirmPassword
import com.alvezo.android.utilities.emptyEmail
import com.alvezo.android.utilities.emptyFullName
import com.alvezo.android.utilities.emptyGender
import com.alvezo.android.utilities.emptyLocation
import com.alvezo.android.utilities.emptyMobileNumber
import com.alvezo.android.utilities.emptyPassword
import com.alvezo.android.utilities.emptyvalidName
import com.alvezo.android.utilities.mobileLength
import com.alvezo.android.utilities.otp_Send_Mobile_Number
import com.alvezo.android.utilities.passwordNotSame
import com.alvezo.android.utilities.validAgeLengthMax
import com.alvezo.android.utilities.validEmail
import com.alvezo.android.utilities.validPasswordLength
import com.alvezo.android.utilities.validPasswordLengthMax
import com.example.loginretrofit.activities.Api.RetrofitUtility
import com.example.loginretrofit.activities.helper.DatePickCallBack
import com.example.loginretrofit.activities.helper.formatDateTime
import com.example.loginretrofit.activities.helper.getPickedDate

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

import kotlinx.android.synthetic.main.activity_sign_up.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Registration form. Social sign-ups ("New User") arrive with extras account, emailId,
 * profilePicUrl, fullName and id; a successful signup continues to OTP verification.
 */
class SignUpActivity : AppCompatActivity() {
    /**
     * Lazy, so the preferences are looked up on first use, once the activity already has its
     * application context.
     */
    val prefs: SharedPrefManager by lazy { SharedPrefManager.getInstance(this) }

    /**
     * Stays "normal" unless the intent carries account. It also decides whether isValid checks
     * passwords and is sent as account_type.
     */
    var account_type = "normal"
    /**
     * These stay empty for a normal sign-up and are sent as empty strings.
     */
    var social_id = ""
    var image = ""
    /**
     * The date of birth in yyyy-MM-dd, the form that isValid compares and signUp converts from. It
     * stays empty until a date is picked.
     */
    var dob = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)

        // An account extra marks a social sign-up, and its value becomes the account type.
        if (intent.hasExtra("account")) {
            account_type = extra("account")
            social_id = extra("id")
            image = extra("profilePicUrl")
            ed_name.setText(extra("fullName"))
            ed_email.setText(extra("emailId"))
            // Social accounts give no password here; isValid returns true for them before it
            // reaches the password checks.
            password_input_layout.visibility = View.GONE
            confirm_password_input_layout.visibility = View.GONE
        }

        age.setOnClickListener {
            getPickedDate(this, object : DatePickCallBack {
                override fun onDateSet(date: String, displayDate: String) {
                    // The picker returns a storage form for dob and a separate display form for
                    // the field.
                    dob = date
                    age.text = displayDate
                }

                override fun onCancel() {
                }
            })
        }
        location_data.setOnClickListener {
            // Request code 2 is the one onActivityResult matches on.
            startActivityForResult(Intent(applicationContext, CountryActivity::class.java), 2)
        }
        btn_signup.setOnClickListener { signUp() }
    }

    // The social callers pass "null" for values the provider did not give.
    private fun extra(key: String) = intent.getStringExtra(key)?.takeIf { it != "null" } ?: ""

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2 && data != null) {
            val country = data.getStringExtra("country") ?: ""
            val state = data.getStringExtra("state")
            // A state, when given, comes first: state Central and country Singapore show "Central,
            // Singapore". With no state, only the country is shown.
            location_data.text = if (state.isNullOrEmpty()) country else "$state, $country"
        }
    }

    /**
     * Marks the field red and shows msg. Returning false lets each failing branch of isValid be a
     * single call.
     */
    private fun invalid(field: View, msg: String): Boolean {
        field.setBackgroundResource(R.drawable.error_background)
        with(KtUtils) { this@SignUpActivity.showToast(msg) }
        return false
    }

    private fun isValid(): Boolean {
        // Every field is reset to the normal background first, so only the field failing on this
        // tap stays marked.
        listOf<View>(name_input_layout, email_input_layout, gender, age, mobile_input_layout,
            location_data, password_input_layout, confirm_password_input_layout)
            .forEach { it.setBackgroundResource(R.drawable.bg_edit_text_oval) }

        val name = ed_name.text.toString().trim()
        val email = ed_email.text.toString().trim()
        val mobile = ed_mobile_number.text.toString().trim()
        val password = ed_password.text.toString()
        val confirm = ed_confirm_password.text.toString()
        // oldest is today moved back 120 years, the earliest birth date accepted.
        val oldest = Calendar.getInstance()
        oldest.add(Calendar.YEAR, -120)

        // Checks run top to bottom and stop at the first failure, so one toast names one field.
        return when {
            name.isEmpty() -> invalid(name_input_layout, emptyFullName)
            // A name may hold letters of any script, spaces, dots, apostrophes and hyphens, and
            // nothing else.
            !name.matches(Regex("[\\p{L} .'-]+")) -> invalid(name_input_layout, emptyvalidName)
            email.isEmpty() -> invalid(email_input_layout, emptyEmail)
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> invalid(email_input_layout, validEmail)
            gender.checkedRadioButtonId == -1 -> invalid(gender, emptyGender)
            dob.isEmpty() -> invalid(age, emptyAge)
            // Both sides are zero-padded year-month-day strings, so text order matches date order,
            // and a smaller dob means more than 120 years old.
            dob < SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(oldest.time) -> invalid(age, validAgeLengthMax)
            mobile.isEmpty() -> invalid(mobile_input_layout, emptyMobileNumber)
            mobile.length < 8 -> invalid(mobile_input_layout, mobileLength)
            location_data.text.isEmpty() -> invalid(location_data, emptyLocation)
            // Social accounts end here as valid; the checks below apply only to accounts with a
            // password.
            account_type != "normal" -> true
            password.isEmpty() -> invalid(password_input_layout, emptyPassword)
            password.length < 6 -> invalid(password_input_layout, validPasswordLength)
            password.length > 30 -> invalid(password_input_layout, validPasswordLengthMax)
            confirm.isEmpty() -> invalid(confirm_password_input_layout, emptyConfirmPassword)
            confirm != password -> invalid(confirm_password_input_layout, passwordNotSame)
            else -> true
        }
    }

    private fun signUp() {
        if (!isValid()) return
        with(KtUtils) { this@SignUpActivity.showProgress() }

        // A fresh Retrofit client is built on each submit, so the alvezo.api.url property is read
        // again every time.
        val service = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
        val countryCode = country_code_picker.selectedCountryCodeWithPlus
        val data = HashMap<String, String>()
        data["method"] = "signup"
        data["name"] = ed_name.text.toString().trim()
        data["email"] = ed_email.text.toString().trim()
        data["mobile_number"] = ed_mobile_number.text.toString().trim()
        // Both fields take the picker's code with its plus sign, for example "+65".
        data["country_code"] = countryCode
        data["flag_countrycode"] = countryCode
        data["password"] = ed_password.text.toString()
        data["confirm_password"] = ed_confirm_password.text.toString()
        // isValid already required a gender, so anything not male is sent as Female.
        data["gender"] = if (male.isChecked) "Male" else "Female"
        // Stored as a date of birth in the profile's dd-MM-yyyy form.
        data["age"] = formatDateTime(dob, "yyyy-MM-dd", "dd-MM-yyyy")
        data["location"] = location_data.text.toString()
        data["account_type"] = account_type
        data["social_id"] = social_id
        data["image"] = image

        // Replies arrive on the main thread through RetrofitUtility's callback executor, so the
        // handlers can touch views and start screens.
        service.userSignUp(data).enqueue(object : Callback<BaseRes<SignUpResponseModel>> {
            override fun onResponse(
                call: Call<BaseRes<SignUpResponseModel>>,
                response: Response<BaseRes<SignUpResponseModel>>
            ) {
                // The progress indicator is hidden on every reply, before the outcome is read.
                KtUtils.hideProgress()
                if (response.isSuccessful) {
                    // A successful HTTP reply is expected to carry a body. error_code 200 is the
                    // API's own success; any other code shows error_string instead.
                    if (response.body()!!.error_code == 200) {
                        val result = response.body()!!.result
                        // OTP verification sends user_id, location and flag_countrycode from
                        // prefs, with auth_token as its header.
                        prefs.setString("user_id", result.user_id.toString())
                        prefs.setString("auth_token", result.auth_token.toString())
                        // Copies the sent values under the same keys, so the age is stored in its
                        // dd-MM-yyyy form and later screens can read the profile from preferences.
                        listOf("name", "email", "mobile_number", "country_code", "flag_countrycode",
                            "location", "gender", "age", "account_type", "image")
                            .forEach { prefs.setString(it, data[it].toString()) }

                        with(KtUtils) { this@SignUpActivity.showToast(otp_Send_Mobile_Number) }
                        startActivity(
                            Intent(this@SignUpActivity, OTPVerificationActivity::class.java)
                                .putExtra("signupactivity", "signupactivity")
                                .putExtra("mobile_number", data["mobile_number"])
                                .putExtra("countryCode", countryCode)
                        )
                        // finish removes the form from the back stack, so pressing back on OTP
                        // verification does not return to it.
                        finish()
                    } else {
                        with(KtUtils) { this@SignUpActivity.showToast(response.body()!!.error_string) }
                    }
                }
            }

            override fun onFailure(call: Call<BaseRes<SignUpResponseModel>>, t: Throwable) {
                KtUtils.hideProgress()
                // A throwable with no message is shown by its toString.
                with(KtUtils) { this@SignUpActivity.showToast(t.message ?: t.toString()) }
            }
        })
    }
}
