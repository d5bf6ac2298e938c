/*
 * Runs the settings screen, where the user can toggle notifications, open the terms and
 * change-password screens, or log out. onCreate reads the account type from the launching intent
 * and the notification flag from shared preferences, then sends every row's clicks to onClick. A
 * notification toggle writes the preference at once and sends a notiOnnOff request, whose outcome
 * either closes the screen or reverts the switch. Logout goes dialog, then a device_info request,
 * then userLogout, which clears the stored session only after the server call succeeds.
 */
package com.alvezo.android.view

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.alvezo.android.Api.APIService
import com.alvezo.android.R
import com.alvezo.android.model.BaseRes
import com.alvezo.android.model.UpdateDeviceTokenResp
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.SharedPrefManager
import com.example.loginretrofit.activities.Api.RetrofitUtility
import com.example.loginretrofit.activities.helper.goto
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_settings.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SettingsActivity : AppCompatActivity() , View.OnClickListener{


    /**
     * Fetched on first access, in onCreate, rather than when the activity is constructed.
     */
    val prefs: SharedPrefManager by lazy { SharedPrefManager.getInstance(this@SettingsActivity) }
    /**
     * Only used here to hide the change-password row; userLogout reads its own account_type from
     * preferences instead.
     */
    var account_type: String = ""
    var notification_status: String = ""
    var auth_token: String = ""
    /**
     * Shared by both notification calls, which overwrite all three keys each time, so no value
     * from an earlier request survives.
     */
    var map: HashMap<String, String> = HashMap()
    var deviceInfoMap: HashMap<String, String> = HashMap()

    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // A missing extra gives "", which matches neither branch, so the change-password row stays
        // visible.
        account_type = if (intent.hasExtra("account_type")) intent.getStringExtra("account_type") else ""
        if (account_type == "google"){
            rl_changepassword.visibility = View.GONE
            rl_changepassword.visibility = View.GONE
        }else if (account_type == "facebook"){
            rl_changepassword.visibility = View.GONE
        }

        // Any stored value other than "1", including the empty default, counts as off; both
        // branches write the value back, so afterwards the preference holds exactly "1" or "0".
        notification_status = prefs.getString("isNotifiation","").toString()
        Log.e("notification_status ",notification_status)
        if (notification_status == "1"){
            btn_notification.isChecked = true
            prefs.setString("isNotifiation","1")

            notification_status = "1"
        }else{
            btn_notification.isChecked = false
            prefs.setString("isNotifiation","0")
            notification_status = "0"


        }

        // on click listeners
        rl_logout.setOnClickListener(this)
        rl_terrmsofServices.setOnClickListener(this)
        rl_helpcenter.setOnClickListener(this)
        rl_pushnotification.setOnClickListener(this)
        back_button.setOnClickListener(this)
        rl_changepassword.setOnClickListener(this)
        btn_notification.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        if (view == rl_logout) {
            alert_dialog()
        }else if(view == rl_terrmsofServices){
            // The terms URL comes from the alvezo.terms.url system property, falling back to a
            // fixed default when it is unset, and is passed under the "termsofcenter" extra.
            val intent_privacy = Intent(Intent(applicationContext, AboutActiviy::class.java)).putExtra("termsofcenter", System.getProperty("alvezo.terms.url", "http://203.0.113.10/term&services.html"))
            goto(this,intent_privacy)
        }else if (view == rl_helpcenter){
        }else if (view == back_button){
            finish()
        }
        else if (view == rl_changepassword){
            val intent = Intent(Intent(applicationContext, ChangePasswordActivity::class.java)).putExtra("change_password", "change_password")
            goto(this,intent)
        }else if (view == btn_notification){
            // The switch has already flipped when its click listener runs, so checked means the
            // user just turned notifications on.
            if (btn_notification.isChecked){
                notificationOnApi()
                // The preference is written right away, without waiting for the server reply; a
                // network error sets it back.
                prefs.setString("isNotifiation","1")

                notification_status = "1"
                Log.e("notification_status ",notification_status)

            }else{
                notificationOffApi()
                prefs.setString("isNotifiation","0")
                notification_status = "0"
                Log.e("notification_status ",notification_status)

            }
        }
    }

    /**
     * YES does not log out by itself; it starts the server request, and local logout waits for
     * that request's reply.
     */
    private fun alert_dialog(){
        val builder = AlertDialog.Builder(this)
        builder.setMessage("Are sure you want to logout ?")
        builder.setPositiveButton("YES") { dialog, which ->
            sendfirebasetokenApi()

        }
        builder.setNeutralButton("Cancel") { dialog, which ->
            KtUtils.dialog?.cancel()
        }
        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Stored profile strings are blanked and isLogin becomes "false"; account_type is not cleared,
     * and it decides whether Google or Facebook sign-out runs.
     */
    fun userLogout(){
        prefs.setString("user_id", "")
        prefs.setString("name", "")
        prefs.setString("country_code", "")
        prefs.setString("email_verified", "")
        prefs.setString("auth_token","")
        prefs.setString("image", "")
        prefs.setString("location","")
        prefs.setString("age","")
        prefs.setString("gender","")
        prefs.setString("email_verified","")
        prefs.setString("mobile_number","")
        prefs.setString("isLogin","false")
        //signOut google
        if (prefs.getString("account_type","") == "google")
        {
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build()
            val gClient = GoogleSignIn.getClient(this,gso)
            gClient.signOut()
        } else if (prefs.getString("account_type","") == "facebook"){
            LoginManager.getInstance().logOut()
        }
        // Clearing the task before starting SignUp keeps Back from returning to screens of the
        // logged-out session.
        finishAffinity()
        startActivity(Intent(this,SignUp::class.java))
    }

    /**
     * Sends noti_set "1" with the stored user id and auth token; an HTTP success closes the
     * screen, while a non-success reply leaves the switch and preference on.
     */
    private fun notificationOnApi(){
        val Apiservice = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
        map["method"] = "notiOnnOff"
        map["user_id"]= prefs.getValueString("user_id","").toString()
        map["noti_set"] = "1"
        auth_token = prefs.getString("auth_token", "").toString()
        val call : Call<BaseRes<UpdateDeviceTokenResp>> = Apiservice.updateDeviceToken(auth_token,map)

        call.enqueue(object  : Callback<BaseRes<UpdateDeviceTokenResp>> {
            override fun onResponse(call: Call<BaseRes<UpdateDeviceTokenResp>>?, response: Response<BaseRes<UpdateDeviceTokenResp>>?) {
                if (response?.isSuccessful!!){
                    finish()
                }
            }

            override fun onFailure(call: Call<BaseRes<UpdateDeviceTokenResp>>?, t: Throwable?) {
                // A network error puts the switch and the stored flag back to off.
                btn_notification.isChecked = false
                prefs.setString("isNotifiation","0")
            }

        })}

    /**
     * Mirrors notificationOnApi with noti_set "0"; here a network failure puts the switch and
     * preference back to on.
     */
    private fun notificationOffApi(){
        val Apiservice = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
        map["method"] = "notiOnnOff"
        map["user_id"]= prefs.getValueString("user_id","").toString()
        map["noti_set"] = "0"
        auth_token = prefs.getString("auth_token", "").toString()
        val call : Call<BaseRes<UpdateDeviceTokenResp>> = Apiservice.updateDeviceToken(auth_token,map)

        call.enqueue(object  : Callback<BaseRes<UpdateDeviceTokenResp>> {
            override fun onResponse(call: Call<BaseRes<UpdateDeviceTokenResp>>?, response: Response<BaseRes<UpdateDeviceTokenResp>>?) {
                if (response?.isSuccessful!!){
                    finish()
                }
            }

            override fun onFailure(call: Call<BaseRes<UpdateDeviceTokenResp>>?, t: Throwable?) {
                btn_notification.isChecked = true
                prefs.setString("isNotifiation","1")
            }

        })}

    /**
     * Sends device_info for this user with an empty device_token and reuses the updateDeviceToken
     * endpoint.
     */
    private fun sendfirebasetokenApi(){
        val Apiservice = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
        deviceInfoMap["method"] = "device_info"
        deviceInfoMap["user_id"]= prefs.getValueString("user_id","").toString()
        deviceInfoMap["device_type"] = "android"
        deviceInfoMap["device_token"] = ""
        auth_token = prefs.getString("auth_token", "").toString()
        val call : Call<BaseRes<UpdateDeviceTokenResp>> = Apiservice.updateDeviceToken(auth_token,deviceInfoMap)
        call.enqueue(object  : Callback<BaseRes<UpdateDeviceTokenResp>> {
            override fun onResponse(call: Call<BaseRes<UpdateDeviceTokenResp>>?, response: Response<BaseRes<UpdateDeviceTokenResp>>?) {
                // Only a successful reply logs the user out locally; a non-success reply does
                // nothing, so the user stays signed in.
                if (response?.isSuccessful!!){
                    userLogout()
                }
            }

            override fun onFailure(call: Call<BaseRes<UpdateDeviceTokenResp>>?, t: Throwable?) {
                // On a network failure the user stays logged in and sees the throwable's message.
                KtUtils.showToast(this@SettingsActivity, t?.message)
            }

        })}
    }
