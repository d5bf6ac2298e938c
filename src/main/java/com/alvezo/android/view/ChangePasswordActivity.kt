/*
 * Runs the change-password screen: it collects the old, new and confirm passwords, checks them on
 * the device, then sends a change request through Retrofit using the user id and auth token stored
 * in SharedPrefManager. Pressing submit calls changePasswordApi, which first runs ValidationColor
 * to mark fields and then walks a chain of checks that stops at the first failure and shows its
 * toast. When every check passes, the request is queued and a progress indicator stays up until a
 * callback hides it. The text watchers restore each field's normal background as it is edited, and
 * every touch hides the soft keyboard.
 */
package com.alvezo.android.view

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import com.alvezo.android.Api.APIService
import com.alvezo.android.R
import com.alvezo.android.model.BaseRes
import com.alvezo.android.model.ResetPasswordResponseModel
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.SharedPrefManager
import com.alvezo.android.utilities.emptyConfirmPassword
import com.alvezo.android.utilities.emptyField
import com.alvezo.android.utilities.newPassword
import com.alvezo.android.utilities.oldPassword
import com.alvezo.android.utilities.oldpasswordnewpassword
import com.alvezo.android.utilities.passwordsucess
import com.alvezo.android.utilities.validPassword
import com.example.loginretrofit.activities.Api.RetrofitUtility
import kotlinx.android.synthetic.main.activity_change_password.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.regex.Pattern

class ChangePasswordActivity : AppCompatActivity() {
    /**
     * Request body for the change call; it is reused across submits, and each put replaces the
     * previous value so every request carries the current field text.
     */
    var changepassword_hashmap = HashMap<String, String>()
    var auth_token = ""
    /**
     * Lazy, so the SharedPrefManager instance is first fetched when changePasswordApi reads the
     * user id or token, after the activity exists.
     */
    val prefs: SharedPrefManager by lazy {
        SharedPrefManager.getInstance(this)
    }
    var forgotpassword = ""
    var change_password = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        // Each extra falls back to an empty string when the launching intent did not supply it.
        forgotpassword=if (intent.hasExtra("forgotpassword")) {
            intent.getStringExtra("forgotpassword")
        } else {
            ""
        }
        change_password = if (intent.hasExtra("change_password")) {
            intent.getStringExtra("change_password")
        } else {
            ""
        }
        back_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // Submit is the only path into validation and the network call.
        btn_submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                changePasswordApi()
            }
        })
        ed_old_password.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // A field's background returns to the normal oval once its trimmed text is 6 to 30
            // characters; the other cases leave any red error background in place until the text
            // becomes valid.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (ed_old_password.text.toString().trim().isEmpty()) {
                    Log.d("", "")
                } else if (ed_old_password.text.toString().trim().length < 6) {
                    Log.d("", "")
                } else if (ed_old_password.text.toString().trim().length > 30) {
                    Log.d("", "")
                } else {
                    old_password_input?.setBackgroundResource(R.drawable.bg_edit_text_oval)
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        ed_new_password.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The password hint becomes visible after the first edit of the new password and
                // nothing shown here hides it again.
                tvPassword.visibility = View.VISIBLE
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (ed_new_password.text.toString().trim().isEmpty()) {
                    Log.d("", "")
                } else if (ed_new_password.text.toString().trim().length < 6) {
                    Log.d("", "")
                } else if (ed_new_password.text.toString().trim().length > 30) {
                    Log.d("", "")
                } else {
                    new_password_input?.setBackgroundResource(R.drawable.bg_edit_text_oval)
                }
            }
        })

        ed_confirm_password.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (ed_confirm_password.text.toString().trim().isEmpty()) {
                    Log.d("", "")
                } else if (ed_confirm_password.text.toString().trim().length < 6) {
                    Log.d("", "")
                } else if (ed_confirm_password.text.toString().trim().length > 30) {
                    Log.d("", "")
                } else {
                    confirm_password_input?.setBackgroundResource(R.drawable.bg_edit_text_oval)
                }
            }
        })
    }

    private fun changePasswordApi() {
        // Runs before the checks, so fields are marked red and focus moves even when a toast then
        // reports the first problem.
        ValidationColor()
        // All three empty gives one combined message; otherwise the first empty field, checked in
        // order old, new, confirm, is reported. These checks use untrimmed text, so a field
        // holding only spaces passes here while ValidationColor still marks it red.
        if(ed_old_password.text.toString().isEmpty()&&ed_new_password.text.toString().isEmpty()&&ed_confirm_password.text.toString().isEmpty())  {
            KtUtils.showToast(this, emptyField)
        }
        else if(ed_old_password.text.toString()== ""){
            KtUtils.showToast(this, oldPassword)
        }
        else if(ed_new_password.text.toString()== ""){
            KtUtils.showToast(this, newPassword)
        }
        else if(ed_confirm_password.text.toString()== ""){
            KtUtils.showToast(this, emptyConfirmPassword)
        }
        else if (!isValidPasswordNew(ed_confirm_password.text.toString())) {
            KtUtils.showToast(this,validPassword)
        }
        else if (ed_old_password.text.toString() == ed_new_password.text.toString()) {
            KtUtils.showToast(this, oldpasswordnewpassword)
        }
        else if (ed_new_password.text.toString().length < 6) {
            KtUtils.showToast(this, "Password length should be minimum 6 character")
        } else if (ed_new_password.text.toString().length > 30) {
            KtUtils.showToast(this, "Password length cannot exceed 30 character")
        }
        else if (ed_confirm_password.text.toString().length < 6) {
            KtUtils.showToast(this, "Password length should be minimum 6 character")
        }
        else if (ed_confirm_password.text.toString().length > 30) {
            KtUtils.showToast(this, "Password length cannot exceed 30 character")
        }
        else if (ed_new_password.text.toString() != ed_confirm_password.text.toString()) {
            KtUtils.showToast(this, "New Password and confirm password does not match")
        }
        else {
            // Shown before the request is queued; both onResponse and onFailure hide it, so it
            // does not outlive the call.
            KtUtils.showProgress(this@ChangePasswordActivity)
            val service = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
            changepassword_hashmap.put("method", "change_password")
            changepassword_hashmap.put("user_id", prefs.getString("user_id", "").toString())
            changepassword_hashmap.put("old_password", ed_old_password.text.toString())
            changepassword_hashmap.put("new_password", ed_new_password.text.toString())
            // A missing token is read as an empty string and passed to the call unchanged.
            auth_token = prefs.getString("auth_token", "").toString()
            val call = service.forgot_pasword(auth_token, changepassword_hashmap)
            call.enqueue(object : Callback<BaseRes<ResetPasswordResponseModel>?> {
                override fun onResponse(
                    call: Call<BaseRes<ResetPasswordResponseModel>?>,
                    response: Response<BaseRes<ResetPasswordResponseModel>?>
                ) {
                    KtUtils.hideProgress()
                    // A non-2xx response shows the HTTP status message and the screen stays open.
                    if (response.isSuccessful) {
                        // Only a 200 reports success and closes the screen; any other successful
                        // status shows the error_string from the body and the screen stays open.
                        if (response.code() == 200) {
                            KtUtils.showToast(this@ChangePasswordActivity,passwordsucess)
                            finish()
                        } else {
                            KtUtils.showToast(this@ChangePasswordActivity, response.body()!!.error_string)
                        }
                    } else {
                        KtUtils.showToast(this@ChangePasswordActivity, response.message())
                    }
                }

                override fun onFailure(call: Call<BaseRes<ResetPasswordResponseModel>?>, t: Throwable) {
                    // Reached on transport failures such as no network, where no HTTP response
                    // exists; the throwable's message is shown.
                    Toast.makeText(applicationContext, t.message, Toast.LENGTH_LONG).show()
                    KtUtils.hideProgress()
                }
            })
        }
    }

    // Requires at least 6 characters, a digit, a lowercase letter and a special character
    fun isValidPasswordNew(pass: String): Boolean {
        // hasLength acts as the running result: each failed rule below clears it. Example:
        // "abc12!" is 6 characters with a digit, a lowercase letter and "!", so it returns true;
        // "abcdef1" has no special character and returns false. Uppercase letters are not
        // required.
        var hasLength = pass.length >= 6
        var hasDigit = Pattern.compile(".*[0-9].*", Pattern.CASE_INSENSITIVE).matcher(pass).matches()
        var hasSmallCaseLetter = Pattern.compile(".*[a-z].*").matcher(pass).matches()
        var hasSpecialCharacters =
            Pattern.compile(".*[~!@#\$%\\^&*()\\-_=+\\|\\[{\\]};:'\",<.>/?].*").matcher(pass).matches()
        if (!hasDigit) hasLength = false
        if (!hasSmallCaseLetter) hasLength = false
        if (!hasSpecialCharacters) hasLength = false

        return hasLength
    }

    /**
     * Each field gets the error background when its trimmed text is empty or outside 6 to 30
     * characters; the checks overlap, so several can set the same background. No branch here
     * resets a background, so a field stays red until its text watcher sees a valid length.
     */
    fun ValidationColor() {
        if (ed_old_password.text.toString().trim().isEmpty()) {
            old_password_input?.setBackgroundResource(R.drawable.error_background)
        }
        if (ed_old_password.text.toString().trim().length < 6) {
            old_password_input?.setBackgroundResource(R.drawable.error_background)
        }
        if (ed_old_password.text.toString().trim().length > 30) {
            old_password_input?.setBackgroundResource(R.drawable.error_background)
        }

        if (ed_new_password.text.toString().trim().isEmpty()) {
            new_password_input?.setBackgroundResource(R.drawable.error_background)
        }
        if (ed_new_password.text.toString().trim().length < 6) {
            new_password_input?.setBackgroundResource(R.drawable.error_background)
        }
        if (ed_new_password.text.toString().trim().length > 30) {
            new_password_input?.setBackgroundResource(R.drawable.error_background)
        }
        if (ed_confirm_password.text.toString().trim().isEmpty()) {
            confirm_password_input?.setBackgroundResource(R.drawable.error_background)
        }
        if (ed_confirm_password.text.toString().trim().length < 6) {
            confirm_password_input?.setBackgroundResource(R.drawable.error_background)
        }
        if (ed_confirm_password.text.toString().trim().length > 30) {
            confirm_password_input?.setBackgroundResource(R.drawable.error_background)
        }
        // The strength rule marks only the confirm field, matching the check in
        // changePasswordApi.
        if (!isValidPasswordNew(ed_confirm_password.text.toString())) {
            confirm_password_input?.setBackgroundResource(R.drawable.error_background)
        }
        // Focus moves to the first empty field in order old, new, confirm, matching the order of
        // the toasts in changePasswordApi.
        if (ed_old_password.text.toString() == "") {
            findViewById<AppCompatEditText>(R.id.ed_old_password).requestFocus()
        }
        else if (ed_new_password.text.toString() == "") {
            findViewById<AppCompatEditText>(R.id.ed_new_password).requestFocus()
        }
        else if (ed_confirm_password.text.toString() == "") {
            findViewById<AppCompatEditText>(R.id.ed_confirm_password).requestFocus()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Every touch anywhere hides the keyboard of the focused view before the event is
        // delivered; super still receives the event, so buttons and fields keep working.
        if (currentFocus != null) {
            val imm: InputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
        return super.dispatchTouchEvent(ev)
    }
}
