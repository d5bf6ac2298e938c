/*
 * Serves as the entry screen: it jumps straight to the home screen when a stored login flag is
 * set, and otherwise offers email sign-up, email login, Google sign-in and Facebook sign-in. Both
 * social flows end in checkSocialUserApi. Google results come through onActivityResult and
 * handleSignInResult. Facebook results come through the callback registered in facebookIntegration
 * and the Graph profile request in requestUserProfile. The backend's reply decides whether the
 * profile is saved to SharedPrefManager and the home screen opened, or the social details are
 * handed to SignUpActivity. onCreate must set up both sign-in clients before any click can start a
 * flow.
 */
package com.alvezo.android.view

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.alvezo.android.R
import com.alvezo.android.Api.APIService
import com.alvezo.android.model.BaseRes
import com.alvezo.android.model.LoginResponseModel
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.SharedPrefManager
import com.example.loginretrofit.activities.Api.RetrofitUtility
import com.example.loginretrofit.activities.helper.goto
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.HashMap
import org.json.JSONException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignUp : AppCompatActivity(), View.OnClickListener {

    var instance: SignUp? = null

    /**
     * Request code passed to startActivityForResult in signIn and matched in onActivityResult, so
     * only the Google result is parsed as a sign-in task.
     */
    private val RC_SIGN_IN: Int = 9001

    /**
     * Created in facebookIntegration; onActivityResult forwards every result to it so the Facebook
     * login callback can fire.
     */
    var callbackManager: CallbackManager? = null
    /**
     * Stays null until configureGoogleSignIn runs in onCreate; signIn reads it.
     */
    private var mGoogleSignInClient: GoogleSignInClient? = null

    /**
     * One request body reused across attempts; checkSocialUserApi only ever writes the same three
     * keys, so each call overwrites the previous values.
     */
    var hashMap_social_user: HashMap<String, String> = HashMap()
    var location: String = ""
    var profilePicUrl: String = ""
    var loginOption: String = ""

     /**
      * Lazy, so the instance is first fetched in onCreate, after the activity exists and can serve
      * as context.
      */
     val prefs: SharedPrefManager by lazy { SharedPrefManager.getInstance(this@SignUp) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.signup)

       Log.e("checkislogin  ", "checkislogin")
        Log.e("checkislogin  ", prefs.getString("isLogin", ""))
        // Any stored isLogin value containing "true" counts as logged in; a missing value gives ""
        // and the screen is shown. The flags clear the task so back from the home screen does not
        // return here. finish() does not end the method, so the setup below still runs.
        if (prefs.getString("isLogin", "")?.contains("true") == true) {
            val intent = Intent(applicationContext, HomeScreenActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            Log.e("checkislogin  ", prefs.getString("isLogin", ""))
            finish()


        }
        KtUtils.hideProgress()
        findViewById<AppCompatTextView>(R.id.buy_sell_header).text=("Buy & Sell \nProducts Online")
        // Configure Google Sign In
        configureGoogleSignIn()
        // Registers the Facebook callback before any click can start a Facebook login.
        facebookIntegration()
        generate_kEYhash()

        findViewById<AppCompatButton>(R.id.signUp_btn).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.login_btn).setOnClickListener(this)

        findViewById<AppCompatImageView>(R.id.facebook).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.google).setOnClickListener(this)
        printKeyHash(this);

    }


    override fun onClick(view: View) {

        // Each branch compares the clicked view by identity with a fresh findViewById lookup; a
        // view that matches none does nothing.
        when {

             view == findViewById<AppCompatButton>(R.id.signUp_btn) -> {
                goto(this, Intent(Intent(applicationContext, SignUpActivity::class.java)))
             }
            view == findViewById<AppCompatButton>(R.id.login_btn) -> {
                goto(this, Intent(Intent(applicationContext, LoginActivity::class.java)))
            }
            view == findViewById<AppCompatImageView>(R.id.facebook) -> {

                // Logging out first makes each click start a new login with public_profile and
                // email; the result comes back through onActivityResult to callbackManager.
                LoginManager.getInstance().logOut()
                LoginManager.getInstance().logInWithReadPermissions(this@SignUp, listOf("public_profile", "email"))


            }
            view == findViewById<AppCompatImageView>(R.id.google) -> {

                signIn()
            }


        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwarded before the request-code check, so results for Facebook's own request code
        // still reach the callback from facebookIntegration.
        callbackManager?.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }


    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled; then only the
            // status code is logged and the backend is never called.
            val account = completedTask.getResult(ApiException::class.java)

                // These properties are nullable, and toString on null gives the text "null". An
                // account without a photo therefore sends "null" as the picture URL.
                val email = account.email.toString()
                val profilePicUrl = account.photoUrl.toString()
                val userId = account.id.toString()
                val userName = account.displayName.toString()

            // "google" becomes the account_type sent to the backend and, for a returning user, the
            // stored account_type.
            checkSocialUserApi(
                "google",
                email,
                 profilePicUrl,
                userName,
                 userId
            )


        } catch (e: ApiException) {

            Log.e("signInResult", "" + e.statusCode)

        }

    }


    fun configureGoogleSignIn() {


        // DEFAULT_SIGN_IN plus requestEmail supplies the id, display name, photo and email read in
        // handleSignInResult.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
    }

    private fun signIn() {
        val signInIntent = mGoogleSignInClient?.signInIntent
        // Works only after configureGoogleSignIn; otherwise signInIntent is null.
        startActivityForResult(signInIntent, RC_SIGN_IN)


    }

    /**
     * Takes each signing certificate of the named package, hashes it with SHA, encodes it in
     * Base64 and logs it. Lookup, digest and any other exceptions are logged rather than thrown.
     */
    private fun generate_kEYhash() {

        try {
            val info = packageManager.getPackageInfo(
                "com.alvezo.android", PackageManager.GET_SIGNATURES)
            for (signature in info.signatures) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                // Flag 0 equals Base64.DEFAULT, so each logged hash ends with a line break, as in
                // printKeyHash.
                Log.e("hash_key", String(Base64.encode(md.digest(), 0)))
            }
        } catch (e: PackageManager.NameNotFoundException)
        {
            Log.e("name not found", e.toString())
        } catch (e: NoSuchAlgorithmException) {
            Log.e("no such an algorithm", e.toString())
        }catch ( e:Exception) {
            Log.e("exception", e.toString())
        }

    }

    private fun facebookIntegration() {

        // Facebook Sign in
        callbackManager = CallbackManager.Factory.create()

        LoginManager.getInstance().registerCallback(callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {

                    // requestUserProfile carries the backend check. The second Graph request below
                    // only logs its reply and notes when the reply has no id.
                    requestUserProfile(loginResult) // call this in success

                    Log.e("FBLOGIN", loginResult.recentlyDeniedPermissions.toString())
                    Log.e("FBLOGIN", loginResult.recentlyGrantedPermissions.toString())

                    val request = GraphRequest.newMeRequest(
                        loginResult.accessToken
                    ) { jsonObject, response ->
                        try {

                            Log.e("FBLOGIN_JSON_RES", jsonObject.toString())

                            if (!jsonObject.has("id")) {
                                Log.e("FBLOGIN_FAILD", jsonObject.toString())
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }


                    }
                    val parameters = Bundle()
                    // The large picture field is asked for here, but this reply is only logged.
                    parameters.putString("fields", "name,email,id,picture.type(large)")
                    request.parameters = parameters
                    request.executeAsync()
                }

                override fun onCancel() {
                    Log.e("FBLOGIN", "onCancel===")

                }

                override fun onError(exception: FacebookException) {
                    Log.e("FBLOGIN", "onError===" + exception)
                }
            })
    }

    /**
     * Asks the Graph API for id, first_name, last_name and email. On an error-free reply, each
     * missing field becomes "" before checkSocialUserApi is called. Error replies are ignored
     * silently.
     */
    private fun requestUserProfile(loginResult: LoginResult) {
        val request = GraphRequest.newMeRequest(
            loginResult.accessToken
        ) { `object`, response ->
            if (response.error == null) {
                try {
                    val userId = if(response.jsonObject.has("id"))
                        response.jsonObject["id"].toString()
                    else
                        ""


                    var userName = if(response.jsonObject.has("first_name"))
                        response.jsonObject["first_name"].toString()
                    else
                        ""

                    if(response.jsonObject.has("last_name")) {
                        val lastName = response.jsonObject["last_name"].toString()
                        // Joins the names with one space only when both exist: first "X" and last
                        // "Y" give "X Y", last "Y" alone gives "Y", and neither gives "".
                        userName = if (userName != "") "$userName $lastName" else lastName
                    }

                    val email = if(response.jsonObject.has("email"))
                        response.jsonObject["email"].toString()
                    else
                        ""

                    // The picture URL is built from the user id, not from a returned picture
                    // field, and stays "" when there is no id.
                    val profilePicUrl = if(response.jsonObject.has("id"))
                        "https://graph.facebook.com/$userId/picture?type=normal"
                    else
                        ""

                    Log.e("email", email)
                    Log.e("id", userId)
                    Log.e("userName", userName)
                    Log.e("userPicUrl", profilePicUrl)


                    checkSocialUserApi(
                        "facebook",
                        email,
                        profilePicUrl,
                        userName,
                        userId


                    )
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
        val parameters = Bundle()
        parameters.putString("fields", "id, first_name, last_name, email")
        request.parameters = parameters
        request.executeAsync()
    }


    /**
     * Sends only the account type and social id to the backend method social_user_check. Email,
     * picture and name are used only to prefill SignUpActivity for new users. A progress indicator
     * stays up until onResponse or onFailure hides it.
     */
    private fun checkSocialUserApi(
        accountType: String,
        emailId: String,
        profilePic: String,
        fullName: String,
        id: String
    ) {

        KtUtils.showProgress(this@SignUp, false)
        val apiService = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)

        hashMap_social_user["method"]="social_user_check"
        hashMap_social_user["account_type"]=accountType
        hashMap_social_user["social_id"]=id

        apiService.socialLogin(hashMap_social_user)
            .enqueue(object : Callback<BaseRes<LoginResponseModel>> {
                override fun onResponse(
                    call: Call<BaseRes<LoginResponseModel>>,
                    response: Response<BaseRes<LoginResponseModel>>
                ) {
                    KtUtils.hideProgress()
                    // Any other status only hides progress. The body's error_string picks the
                    // branch: text containing "Old User" logs in, "New User" goes to sign-up, and
                    // anything else does nothing.
                    if (response.isSuccessful && response.code() == 200) {

                        if (response.body()!!.error_string.contains("Old User")) {

                            // Each field is stored as text, so a null field is saved as "null";
                            // currency is stored as it is.
                            prefs.setString("user_id",  response.body()!!.result!!.user_id.toString())
                            prefs.setString("email", response.body()!!.result!!.email.toString())
                            prefs.setString("name", response.body()!!.result!!.name.toString())
                            prefs.setString("country_code", response.body()!!.result!!.country_code.toString())
                            prefs.setString("mobile_number", response.body()!!.result!!.mobile_number.toString())
                            prefs.setString("email_verified", response.body()!!.result!!.email_verified.toString())
                            prefs.setString("mobile_verified", response.body()!!.result!!.mobile_verified.toString())
                            prefs.setString("gender", response.body()!!.result!!.gender.toString())
                            prefs.setString("age", response.body()!!.result!!.age.toString())
                            prefs.setString("currency", response.body()!!.result!!.currency)
                            prefs.setString("auth_token", response.body()!!.result!!.auth_token.toString())
                            location=response.body()!!.result!!.location.toString()
                            prefs.setString("location", location)
                            // This is the flag onCreate checks to skip this screen on the next
                            // launch.
                            prefs.setString("isLogin", "true")
                            prefs.setString("account_type", accountType)

                            // Finishing before starting the home screen keeps this screen off the
                            // back stack.
                            finish()
                            val intent = Intent(applicationContext, HomeScreenActivity::class.java)
                            startActivity(intent)


                        } else if (response.body()!!.error_string.contains("New User")) {

                            Log.e("error_string", response.body()!!.error_string)
                            // The extras carry the social profile; the key "account" holds the
                            // account type, such as "google" or "facebook".
                            goto(this@SignUp, Intent(
                                applicationContext,
                                SignUpActivity::class.java
                            ).putExtra("account", accountType)
                                .putExtra("emailId", emailId)
                                .putExtra("profilePicUrl", profilePic)
                                .putExtra("fullName", fullName)
                                .putExtra("id", id))
                        }

                    }


                }

                // Network or conversion failures hide progress and show the throwable's message as
                // a toast.
                override fun onFailure(call: Call<BaseRes<LoginResponseModel>>, t: Throwable) {
                    KtUtils.hideProgress()
                    KtUtils.showToast(this@SignUp, t.message)
                }
            })

    }

  /**
   * Logs the same SHA signature hashes as generate_kEYhash, but uses the given context's package
   * manager. It catches only a missing package, and ignores that silently.
   */
  fun  printKeyHash(context: Context) {
      try {
          val info = context.getPackageManager().getPackageInfo(
              "com.alvezo.android",
              PackageManager.GET_SIGNATURES
          )
          for (signature in info.signatures) {
              val messageDigest = MessageDigest.getInstance("SHA")
              messageDigest.update(signature.toByteArray())
              Log.e(
                  "Hashkey",Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT)
                  )
          }
      } catch (e: PackageManager.NameNotFoundException) {
      }
  }


}
