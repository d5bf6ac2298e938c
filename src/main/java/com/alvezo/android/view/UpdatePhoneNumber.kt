/*
 * Lets the user enter a new mobile number with a country code and submit it as an "update_mobile"
 * request authorised by the stored auth token. The code starts from the "country_code" intent
 * extra. A CountryPickerActivity result under request code 5 can replace it and also sets
 * country_name. Local checks mark the input with an error background and show a toast. A text
 * watcher restores the normal background once the input is long enough. On server success the
 * screen opens OTPVerificationActivity with the number and code, then finishes. Every touch hides
 * the soft keyboard.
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
import androidx.appcompat.app.AppCompatActivity
import com.alvezo.android.R
import com.alvezo.android.Api.APIService
import com.alvezo.android.model.BaseRes
import com.alvezo.android.model.LoginResponseModel
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.SharedPrefManager
import com.alvezo.android.utilities.emptyMobileNumber
import com.example.loginretrofit.activities.Api.RetrofitUtility
import com.example.loginretrofit.activities.helper.goto
import com.example.loginretrofit.activities.helper.isValidEmailOrPhone
import kotlinx.android.synthetic.main.activity_update_phone_number.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpdatePhoneNumber : AppCompatActivity(), View.OnClickListener {
    /**
     * Reused across taps; put overwrites each key, so a second submit sends fresh values under the
     * same six keys.
     */
    var phonenumber_hashmap = HashMap<String, String>()
    var auth_token: String = ""
    val prefs: SharedPrefManager by lazy {
        SharedPrefManager.getInstance(this)
    }
    var country_name: String = ""
    var country_code: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_phone_number)

        // Without the extra the code stays empty, and the label shows just the padding spaces.
        if (intent.getStringExtra("country_code") != null) {
            country_code = intent.getStringExtra("country_code").toString()
        }
        tv_country_code.text = " " + country_code + " "

        buy_sell_header.text = "Update \nMobile Number"
        btn_update.setOnClickListener(this)
        back_button.setOnClickListener(this)
        countrypicker.setOnClickListener {
            var intent = Intent(this, CountryPickerActivity::class.java)
            startActivityForResult(intent, 5)
        }
        edmobile_number.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // The empty and under-8 branches only log, so the error background set by
            // update_Phone_number stays until the trimmed text reaches 8 characters. For example,
            // "1234567" keeps it and "12345678" restores bg_edit_text_oval.
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                if (edmobile_number.text.toString().trim().equals("")) {
                    Log.d("", "")
                } else if (edmobile_number.text.toString().trim().length < 8) {
                    Log.d("", "")
                } else {
                    if (moile_input != null) {
                        moile_input.setBackgroundResource(R.drawable.bg_edit_text_oval);
                    }

                }
            }
        })
    }

    override fun onClick(view: View?) {

        // Identifies the tapped control by comparing view references with the synthetic views.
        if (view == btn_update) {
            update_Phone_number()

        } else if (view == back_button) {
            // Back closes this screen and explicitly opens EditProfileActivity instead of relying
            // on the back stack.
            finish()
            goto(this, Intent(getApplicationContext(), EditProfileActivity::class.java))
        }
    }

    private fun update_Phone_number() {
        // Both failing checks show the same emptyMobileNumber toast and error background; the
        // request is sent only when both pass.
        if (!isValidEmailOrPhone(getApplicationContext(), edmobile_number)) {
            KtUtils.showToast(this, emptyMobileNumber)
            if (moile_input != null) {
                moile_input.setBackgroundResource(R.drawable.error_background);
            }
        } else if (edmobile_number.text.toString().equals("")) {
            KtUtils.showToast(this, emptyMobileNumber)
            if (moile_input != null) {
                moile_input.setBackgroundResource(R.drawable.error_background);
            }
        } else {
            KtUtils.showProgress(this)
            var service = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
            phonenumber_hashmap.put("method", "update_mobile")
            // A missing user_id or auth_token falls back to an empty string, and the request is
            // still sent.
            phonenumber_hashmap.put("user_id", prefs.getString("user_id", "").toString())
            phonenumber_hashmap.put("mobile_number", edmobile_number.text.toString().trim())
            phonenumber_hashmap.put("country_code", country_code)
            // country_name stays empty unless the country picker has returned a result.
            phonenumber_hashmap.put("location", country_name)
            phonenumber_hashmap.put("flag_countrycode",country_code)
            auth_token = prefs.getString("auth_token", "").toString()
            // The code is saved to preferences before the response arrives, so it is stored even
            // if the update fails.
            prefs.setString("flag_countrycode",country_code)

            service.update_PhoneNumber(auth_token,phonenumber_hashmap)
                .enqueue(object : Callback<BaseRes<LoginResponseModel>> {
                    override fun onResponse(
                        call: Call<BaseRes<LoginResponseModel>>,
                        response: Response<BaseRes<LoginResponseModel>>
                    ) {
                        KtUtils.hideProgress()
                        if (response.isSuccessful) {
                            // HTTP success alone is not enough; any error_code other than 200
                            // shows the server's error string instead.
                            if (response.body()!!.getError_code() == 200) {

                                // The number is read from the field again when the response
                                // arrives, and a marker extra "update_phone_number" goes along
                                // with it and "countryCode".
                                goto(this@UpdatePhoneNumber, Intent(applicationContext,OTPVerificationActivity::class.java).putExtra("update_phone_number","update_phone_number").putExtra("mobile_number",edmobile_number.text.toString().trim()).putExtra("countryCode",country_code))
                                finish()
                            }
                            else{
                                KtUtils.showToast(this@UpdatePhoneNumber,response.body()!!.getError_string())
                            }
                        } else {
                            KtUtils.showToast(this@UpdatePhoneNumber,response.message())
                        }
                    }

                    // A network failure only hides the progress indicator, with no message to the
                    // user.
                    override fun onFailure(call: Call<BaseRes<LoginResponseModel>>, t: Throwable) {
                        KtUtils.hideProgress()
                    }
                })
        }
    }

    /**
     * Only the request code is checked. If the picker returns without data, the !! throws, the
     * catch swallows it, and the earlier country values stay.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)

            // 5 is the country picker request
            if (requestCode == 5) {
                country_name = data!!.getStringExtra("COUNTRY_NAME")!!
                country_code = data.getStringExtra("COUNTRY_CODE")!!
                tv_country_code.text = " " + country_code +" "
            }
        } catch (e: Exception) {

        }
    }

    /**
     * When any view has focus, each touch hides the keyboard for its window before the event is
     * dispatched normally.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (getCurrentFocus() != null) {
            val imm: InputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(
                getCurrentFocus()!!.getWindowToken(),
                0
            )
        }

        return super.dispatchTouchEvent(ev)
    }

}
