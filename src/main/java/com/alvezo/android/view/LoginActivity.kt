/*
 * Signs a user in by email or phone with a password, or through Google or Facebook, and on success
 * saves the returned profile and token in shared preferences before opening the home screen. The
 * password route checks both fields in userSignIn and posts a signin request. The Google and
 * Facebook routes each gather an account id, name, email and picture and hand them to
 * checkSocialUserApi, which either logs a known user in or sends the details on to sign-up.
 * onCreate must build the Google client and the Facebook callback manager before any button can
 * start those flows, and onActivityResult routes their results back here.
 */
package com.alvezo.android.view

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.Base64
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView

import com.alvezo.android.R
import com.alvezo.android.Api.APIService
import com.alvezo.android.model.BaseRes
import com.alvezo.android.model.LoginResponseModel
import com.alvezo.android.utilities.emptyField
import com.alvezo.android.utilities.emptyPasswordLogin
import com.alvezo.android.utilities.validEmailOrMoileNumber
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.SharedPrefManager
import com.example.loginretrofit.activities.Api.RetrofitUtility
import com.example.loginretrofit.activities.helper.goto
import com.example.loginretrofit.activities.helper.isValidEmailOrPhone
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.material.textfield.TextInputLayout

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Arrays
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_login.*

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Serves as the click listener for every button wired in onCreate, and is where results from the
 * Google and Facebook login screens arrive.
 */
class LoginActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Resolved on first use, once the activity has a context; every read and write of user data
     * below goes through this one instance.
     */
    val prefs by lazy { SharedPrefManager.getInstance(this) }
    /**
     * Created in facebookIntegration and fed activity results in onActivityResult; it stays null
     * until onCreate has run facebookIntegration.
     */
    var callbackManager: CallbackManager? = null
    var instance: SignUp? = null
    /**
     * Built by configureGoogleSignIn; signIn reads it to get the sign-in intent, so
     * configureGoogleSignIn must run first.
     */
    private var mGoogleSignInClient: GoogleSignInClient? = null

    var email = ""
    var password = ""
    /**
     * Request body for the password login; it is reused across attempts, so each attempt
     * overwrites the same four keys.
     */
    var hashMap_signin = HashMap<String, String>()
    /**
     * Request body for the social user check; only method, account_type and social_id are set, and
     * each call overwrites the previous values.
     */
    var hashMap_social_user = HashMap<String, String>()
    /**
     * Re-read from preferences before each request; it is an empty string until a login has stored
     * a token.
     */
    var auth_token = ""
    /**
     * Request code sent with the Google sign-in intent and matched in onActivityResult to tell
     * that result apart from others.
     */
    private val RC_SIGN_IN = 9001
    var profilePicUrl = ""
    var id = ""
    /**
     * Holds the location from the latest successful login response just before it is written to
     * preferences.
     */
    var location = ""


    /**
     * Order matters here: the Google client and the Facebook callback are set up before the click
     * listeners at the end are attached, so no tap can reach an unconfigured flow.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        findViewById<AppCompatTextView>(R.id.buy_sell_header).text = "Login to\nyour account"
        findViewById<AppCompatTextView>(R.id.center_text_login_signup).text = "Or login with"
        // Set in code, so the password is masked even if the layout declares no input type for it.
        findViewById<AppCompatEditText>(R.id.ed_password).transformationMethod =
            PasswordTransformationMethod()

        configureGoogleSignIn()
        facebookIntegration()
        // Only writes the signing certificate hashes to the log; nothing else in this activity
        // reads them.
        generate_kEYhash()

        // While typing, a valid email or phone swaps the error background set by userSignIn back
        // to the normal oval one; invalid text leaves whatever background is already there.
        findViewById<AppCompatEditText>(R.id.ed_email).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                // Reads the field rather than p0; by the time onTextChanged runs the field already
                // holds the new text, so both give the same value.
                if (isValidEmailOrPhone(applicationContext, ed_email)) {
                    findViewById<TextInputLayout>(R.id.email_input_layout)?.setBackgroundResource(
                        R.drawable.bg_edit_text_oval
                    )

                } else {
                    Log.d("", "")
                }
            }
        })

        // Same pattern for the password: any text that is not blank after trimming restores the
        // normal background, matching the trim check in userSignIn.
        findViewById<AppCompatEditText>(R.id.ed_password).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                var edPassword: String = ed_password.text.toString()
                if (edPassword.trim() != "") {
                    findViewById<TextInputLayout>(R.id.password_input_layout)?.setBackgroundResource(
                        R.drawable.bg_edit_text_oval
                    )
                } else {
                    Log.d("", "")
                }
            }
        })

        // All six buttons share onClick, which tells them apart by comparing the clicked view with
        // each one.
        btn_login.setOnClickListener(this)
        forgot_password.setOnClickListener(this)
        signup.setOnClickListener(this)
        facebook.setOnClickListener(this)
        google.setOnClickListener(this)
        back_button.setOnClickListener(this)
    }

    /**
     * Checks the views in a fixed order and acts on the first match; a view not listed here does
     * nothing.
     */
    override fun onClick(view: View) {
        if (view == btn_login) {
            userSignIn()

        } else if (view == forgot_password) {
            startActivity(Intent(this@LoginActivity.applicationContext, ForgotPasswordActivity::class.java))
        } else if (view == facebook) {
            // Logging out first means the login flow starts with no current session, and its
            // result reaches the callback registered in facebookIntegration.
            LoginManager.getInstance().logOut()
            // Asks only for the public profile and email permissions, which is where
            // requestUserProfile gets id, name and email.
            LoginManager.getInstance().logInWithReadPermissions(
                this,
                Arrays.asList("public_profile", "email")
            )
        } else if (view == google) {
            signIn()
        } else if (view == signup) {
            // finish removes this screen before goto is handed the sign-up intent.
            finish()
            // The outer Intent is built as a copy of the inner one.
            goto(
                Intent(
                    Intent(
                        this@LoginActivity.applicationContext,
                        SignUpActivity::class.java
                    )
                )
            )

        } else if (view == back_button) {
            // Unlike the sign-up branch, this branch does not call finish before goto.
            goto(Intent(Intent(this@LoginActivity.applicationContext, SignUp::class.java)))
        }

    }

    /**
     * Checks in three stages, each of which marks the field red, shows a toast and returns: both
     * fields empty, then an invalid email or phone, then a blank password. Only when all three
     * pass does it send the signin request.
     */
    private fun userSignIn() {

        val edEmail: String = ed_email.text.toString()

        // The inner test needs both fields empty. Example: an empty email with password "abc"
        // skips this block and goes on to the email or phone check below.
        if (edEmail.isEmpty()) {
            val edPassword: String = ed_password.text.toString()
            if (edEmail.isEmpty() && edPassword.isEmpty()) {
                findViewById<TextInputLayout>(R.id.email_input_layout)?.setBackgroundResource(
                    R.drawable.error_background
                )

                findViewById<TextInputLayout>(R.id.password_input_layout)?.setBackgroundResource(
                    R.drawable.error_background
                )
                // emptyField and the other toast texts are imported from the utilities package;
                // showToast runs from KtUtils with this activity as its receiver.
                with(KtUtils) { this@LoginActivity.showToast(emptyField) }
                return
            }
        }

        if (!isValidEmailOrPhone(applicationContext, ed_email)) {
            findViewById<TextInputLayout>(R.id.email_input_layout)?.setBackgroundResource(
                R.drawable.error_background
            )
            with(KtUtils) { this@LoginActivity.showToast(validEmailOrMoileNumber) }
            return
        }

        var edPassword: String = ed_password.text.toString()
        // Because of trim, a password of spaces only counts as empty here, and the same trim is
        // applied when the value goes into the request below.
        if (edPassword.trim() == "") {
            findViewById<TextInputLayout>(R.id.password_input_layout)?.setBackgroundResource(
                R.drawable.error_background
            )
            with(KtUtils) { this@LoginActivity.showToast(emptyPasswordLogin) }
            return
        } else {
            // Shows the progress indicator; both callbacks hide it again, on a response with any
            // status and on a failure.
            with(KtUtils) { this@LoginActivity.showProgress() }

            val service = RetrofitUtility.retrofitInstance.create(APIService::class.java)

            // These four keys form the body passed to userLogin; username and password are
            // trimmed, so leading or trailing spaces the user typed are not sent.
            hashMap_signin["method"] = "signin"
            hashMap_signin["username"] = (ed_email.text.toString()).trim()
            hashMap_signin["password"] = (ed_password.text.toString()).trim()
            hashMap_signin["account_type"] = "normal"

            // Sends the stored token, or an empty string when none is saved; a successful login
            // replaces it with the token from the response.
            auth_token = prefs.getString("auth_token", "").toString()

            // enqueue runs the call in the background and Retrofit delivers the callbacks on the
            // main thread, so the view and toast calls inside them are made there.
            service.userLogin(auth_token, hashMap_signin)
                .enqueue(object : Callback<BaseRes<LoginResponseModel>> {
                    override fun onResponse(
                        call: Call<BaseRes<LoginResponseModel>>,
                        response: Response<BaseRes<LoginResponseModel>>
                    ) {
                        KtUtils.hideProgress()
                        // A response with an unsuccessful HTTP status only hides the progress; no
                        // message is shown.
                        if (response.isSuccessful) {
                            // Inside the body, error_code picks the outcome: 200 saves the profile
                            // and opens home, 400 only shows the server's error_string, and any
                            // other code shows it and also sets isLogin to false.
                            if (response.body()!!.error_code == 200) {
                                location = response.body()!!.result.location.toString()

                                prefs.setString("user_id", response.body()!!.result.user_id.toString())
                                prefs.setString("email", response.body()!!.result.email.toString())
                                prefs.setString("name", response.body()!!.result.name.toString())
                                prefs.setString("country_code", response.body()!!.result.country_code.toString())
                                prefs.setString("location", location)
                                prefs.setString("currency", response.body()!!.result.currency)
                                prefs.setString("mobile_number", response.body()!!.result.mobile_number.toString())
                                prefs.setString("email_verified", response.body()!!.result.email_verified.toString())
                                prefs.setString("mobile_verified", response.body()!!.result.mobile_verified.toString())
                                prefs.setString("gender", response.body()!!.result.gender.toString())
                                prefs.setString("age", response.body()!!.result.age.toString())
                                // Overwrites the token that was read before the request, so the
                                // next call sends the new one.
                                prefs.setString("auth_token", response.body()!!.result.auth_token.toString())
                                // Like every other value here, the login state is stored as a
                                // string, "true", next to the account type "normal".
                                prefs.setString("isLogin", "true")
                                prefs.setString("account_type", "normal")

                                // Together these flags clear the task this activity is in, so the
                                // home screen becomes its root and back does not return to login.
                                val intent = Intent(this@LoginActivity.applicationContext, HomeScreenActivity::class.java)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                startActivity(intent)

                            } else if (response.body()!!.error_code == 400) {
                                with(KtUtils) {
                                    this@LoginActivity.showToast(
                                        response.body()!!.error_string
                                    )
                                }
                            } else {
                                with(KtUtils) {
                                    this@LoginActivity.showToast(
                                        response.body()!!.error_string
                                    )
                                }
                                prefs.setString("isLogin", "false")
                            }

                        }
                    }

                    // A network failure only hides the progress; the user gets no message and can
                    // tap login again.
                    override fun onFailure(call: Call<BaseRes<LoginResponseModel>>, t: Throwable) {
                        KtUtils.hideProgress()
                    }
                })
        }
    }

    /**
     * Passes every result to the Facebook callback manager first, then checks for the Google
     * request code; each handler acts only on results for its own request.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (callbackManager != null) {
            callbackManager!!.onActivityResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            // Returns a task already completed with the account or an error, so handleSignInResult
            // can read it at once.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled; that case only logs the
     * status code, and the user stays on this screen.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)
            val emailId = account!!.email
            // A missing photo or name becomes the text "null" through toString, and that text is
            // what checkSocialUserApi receives.
            val profilePicUrl = account.photoUrl.toString()
            val id = account.id
            val fullName = account.displayName

            Log.e("account", account.toString())
            Log.e("emailId", emailId.toString())
            Log.e("profilePicUrl", profilePicUrl)
            Log.e("fullName", fullName.toString())
            Log.e("id", id.toString())

            // The Google account id serves as the social id in the server check.
            checkSocialUserApi(
                "google",
                emailId.toString(),
                profilePicUrl,
                fullName.toString(),
                id.toString()
            )
        } catch (e: ApiException) {
            Log.e("signInResult", "" + e.statusCode)
        }
    }

    /**
     * Asks for the default sign-in profile plus the email address, which handleSignInResult reads;
     * the stored client is what signIn later uses.
     */
    fun configureGoogleSignIn() {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
    }

    /**
     * onCreate builds the Google client before attaching the click listener that leads here.
     */
    private fun signIn() {
        val signInIntent = mGoogleSignInClient?.signInIntent
        // The outcome comes back through onActivityResult under RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    private fun generate_kEYhash() { // logs the Base64 SHA hash of each signing certificate
        try {
            val info: PackageInfo =
                packageManager.getPackageInfo("com.alvezo.android", PackageManager.GET_SIGNATURES)
            for (signature in info.signatures) {
                // A fresh digest for each signature, so each hash covers exactly one certificate.
                val md: MessageDigest = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                // Flag 0 is Base64.DEFAULT, which adds a line break at the end of the output.
                val hash_key = String(Base64.encode(md.digest(), 0))
                Log.e("hash_key", hash_key)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("name not found", e.toString())
        } catch (e: NoSuchAlgorithmException) {
            Log.e("no such an algorithm", e.toString())
        } catch (e: Exception) {
            // This last catch logs any other exception so a failure here does not stop onCreate.
            Log.e("exception", e.toString())
        }
    }

    /**
     * Creates the callback manager that onActivityResult feeds and registers a callback on the
     * shared LoginManager. A successful login starts two Graph me requests: the one in
     * requestUserProfile, which leads to the server check, and a second one here whose reply is
     * only logged.
     */
    private fun facebookIntegration() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(
            callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    requestUserProfile(loginResult)

                    // The permissions the user declined and granted during this login, logged
                    // only.
                    Log.e("FBLOGIN", loginResult.recentlyDeniedPermissions.toString())
                    Log.e("FBLOGIN", loginResult.recentlyGrantedPermissions.toString())

                    val request =
                        GraphRequest.newMeRequest(loginResult.accessToken, object :
                            GraphRequest.GraphJSONObjectCallback {
                            override fun onCompleted(obj: JSONObject?, response: GraphResponse?) {
                                try {
                                    Log.e("FBLOGIN_JSON_RES", obj!!.toString())
                                    // Both branches only log; nothing further is done with this
                                    // reply.
                                    if (obj.has("id")) {
                                    } else {
                                        Log.e("FBLOGIN_FAILD", obj.toString())
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        })
                    val parameters = Bundle()
                    // Asks for a large picture along with name, email and id.
                    parameters.putString("fields", "name,email,id,picture.type(large)")
                    request.setParameters(parameters)
                    request.executeAsync()

                }

                // Cancelling or a login error leaves the screen as it is, with no message.
                override fun onCancel() {
                }

                override fun onError(exception: FacebookException) {
                }

            })
    }

    /**
     * Reads id, first and last name and email from the Graph me reply, builds a full name and a
     * picture address from them, and passes all of it to checkSocialUserApi as a facebook account.
     * Any field that is missing stays an empty string.
     */
    private fun requestUserProfile(loginResult: LoginResult) {
        val request =
            GraphRequest.newMeRequest(loginResult.accessToken, object :
                GraphRequest.GraphJSONObjectCallback {
                override fun onCompleted(obj: JSONObject?, response: GraphResponse?) {
                    // A reply carrying a Graph error stops here with nothing shown; only a reply
                    // without an error is read.
                    if (response!!.error != null) {

                    } else {
                        try {
                            var userId = ""
                            var userName = ""
                            var userPicUrl = ""
                            var emailId = ""

                            if (response.jsonObject.has("id")) {
                                userId = response.jsonObject.get("id").toString()
                            }
                            if (response.jsonObject.has("first_name")) {
                                userName = response.jsonObject.get("first_name").toString()
                            }
                            if (response.jsonObject.has("last_name")) {
                                val last = response.jsonObject.get("last_name").toString()
                                // A space is added only when a first name exists. Example: first
                                // "x" and last "y" give "x y", and with no first name the result
                                // is just "y".
                                if (!userName.isEmpty()) userName = "$userName $last" else userName = last
                            }
                            if (response.jsonObject.has("email")) {
                                // The email field is absent when the user has none or did not
                                // grant it, and emailId then stays empty.
                                emailId = response.jsonObject.get("email").toString()
                            }
                            if (response.jsonObject.has("id")) {
                                // The picture address is built from the id rather than read from
                                // the reply, so it is set only when an id exists.
                                userPicUrl = "https://graph.facebook.com/$userId/picture?type=normal"
                            }

                            Log.e("email", emailId)
                            Log.e("id", userId)
                            Log.e("userName", userName)
                            Log.e("userPicUrl", userPicUrl)

                            checkSocialUserApi(
                                "facebook",
                                emailId,
                                userPicUrl,
                                userName,
                                userId
                            )


                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
            })
        val parameters = Bundle()
        // The field list for this request; the names match the keys read in onCompleted.
        parameters.putString("fields", "id, first_name, last_name, email")
        request.setParameters(parameters)
        // Runs in the background; onCompleted above receives the reply.
        request.executeAsync()
    }


    /**
     * Asks the server whether this social id is known. An error_string containing "Old User" saves
     * the returned profile under the given account type and opens home; one containing "New User"
     * sends the collected email, picture, name and id to sign-up. Any other text, or an
     * unsuccessful status, does nothing beyond hiding the progress.
     */
    private fun checkSocialUserApi(
        account_type: String,
        emailId: String,
        profilePic: String,
        fullName: String,
        id: String
    ) {
        Log.e("checkSocialUserApi", "checkSocialUserApi")
        with(KtUtils) { this@LoginActivity.showProgress() }

        val service = RetrofitUtility.retrofitInstance.create(APIService::class.java)

        // Only the account type and social id are sent; email, picture and name are held back for
        // the sign-up screen.
        hashMap_social_user["method"] = "social_user_check"
        hashMap_social_user["account_type"] = account_type
        hashMap_social_user["social_id"] = id

        // The token is refreshed into the field here, but socialLogin receives only the map.
        auth_token = prefs.getString("auth_token", "").toString()

        service.socialLogin(hashMap_social_user)
            .enqueue(object : Callback<BaseRes<LoginResponseModel>> {
                override fun onResponse(
                    call: Call<BaseRes<LoginResponseModel>>,
                    response: Response<BaseRes<LoginResponseModel>>
                ) {
                    KtUtils.hideProgress()
                    if (response.isSuccessful) {

                        KtUtils.hideProgress()
                        // The outcome is chosen by matching text within the message, not by
                        // error_code.
                        if (response.body()!!.error_string.contains("Old User")) {

                            Log.e("error_string", response.body()!!.error_string)

                            prefs.setString("user_id", response.body()!!.result.user_id.toString())
                            prefs.setString("email", response.body()!!.result.email.toString())
                            prefs.setString("name", response.body()!!.result.name.toString())
                            prefs.setString("country_code", response.body()!!.result.country_code.toString())
                            prefs.setString("mobile_number", response.body()!!.result.mobile_number.toString())
                            prefs.setString("email_verified", response.body()!!.result.email_verified.toString())
                            prefs.setString("currency", response.body()!!.result.currency)
                            prefs.setString("mobile_verified", response.body()!!.result.mobile_verified.toString())
                            prefs.setString("gender", response.body()!!.result.gender.toString())
                            prefs.setString("age", response.body()!!.result.age.toString())
                            location = response.body()!!.result.location.toString()
                            prefs.setString("location", location)
                            prefs.setString("auth_token", response.body()!!.result.auth_token.toString())
                            prefs.setString("isLogin", "true")
                            // Records which provider signed in, "google" or "facebook", as passed
                            // in by the two callers.
                            prefs.setString("account_type", account_type)
                            // Unlike the password route, this finishes the activity and starts
                            // home without any intent flags.
                            finish()
                            val intent = Intent(this@LoginActivity.applicationContext, HomeScreenActivity::class.java)
                            startActivity(intent)

                        } else if (response.body()!!.error_string.contains("New User")) {
                            Log.e("error_string", response.body()!!.error_string)
                            // The provider name goes under "account" and the collected details
                            // under their own keys; this activity is not finished before goto.
                            this@LoginActivity.goto(
                                Intent(this@LoginActivity.applicationContext, SignUpActivity::class.java)
                                    .putExtra("account", account_type)
                                    .putExtra("emailId", emailId)
                                    .putExtra("profilePicUrl", profilePic)
                                    .putExtra("fullName", fullName)
                                    .putExtra("id", id)
                            )
                        }

                    }

                }
                override fun onFailure(call: Call<BaseRes<LoginResponseModel>>, t: Throwable) {
                    KtUtils.hideProgress()
                }
            })

    }

    /**
     * Hides the keyboard on any touch while a view has focus, then passes the event on unchanged
     * so taps still reach their views.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (currentFocus != null) {
            val inputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
        return super.dispatchTouchEvent(ev)
    }

}
