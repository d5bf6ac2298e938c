/*
 * Runs a card purchase of coins. On creation it reads the price and coin count from the launching
 * intent and asks the backend for a client secret, which it keeps in the companion field. The
 * purchase button passes the card widget to the inherited authenticatePayment, with this activity
 * as the PaymentListener. On success, the payment id and amount are parsed from the returned JSON
 * and reported to the backend. Once that report succeeds, an event is logged and the credit screen
 * opens.
 */
package com.alvezo.android.view

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import com.alvezo.android.Api.APIService
import com.alvezo.android.R
import com.alvezo.android.listeners.PaymentListener
import com.alvezo.android.model.BaseRes
import com.alvezo.android.model.getCoinsModel
import com.alvezo.android.model.getSecureKeyModel
import com.alvezo.android.utilities.FbEventUtils
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.SharedPrefManager
import com.example.loginretrofit.activities.Api.RetrofitUtility
import com.example.loginretrofit.activities.helper.hideKeyboard
import com.example.loginretrofit.activities.helper.showToastLong
import com.stripe.android.view.CardInputWidget
import java.util.HashMap
import kotlin.jvm.JvmStatic
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PurchaseActivity : PaymentAuthActivity(), PaymentListener {
    /**
     * Body of the final credit request. It is not cleared, so each call overwrites the same keys.
     */
    var hashmap: HashMap<String, String> = HashMap()

    /**
     * Lazy, so applicationContext is first read during onCreate, after the activity has a context.
     */
    val prefs: SharedPrefManager by lazy {
        SharedPrefManager.getInstance(applicationContext)
    }
    var hashmap_getSecureKey = HashMap<String, String>()
    /**
     * The price value. Both requests send it under "amount", and it is parsed to Int for
     * authentication.
     */
    var credits_coins: String = ""
    var payment_id: String = ""
    var amount: String = ""
    var auth_token: String = ""
    /**
     * The coin count. It is sent under "credits_coins", and it is parsed to Int for the event log.
     */
    var coins: String = ""

    companion object {
        /**
         * Shared by all instances of the class and readable from Java as a static field. Here it
         * is only written, when the secret request succeeds.
         */
        @JvmStatic
        var client_secret: String = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase)
        val intent = getIntent()
        // The extras are read only if present. If a present bundle lacks either key, the !!
        // operators throw.
        if (intent.getExtras() != null) {

            credits_coins = getIntent().getStringExtra("credits_coins")!!
            coins = getIntent().getStringExtra("coins")!!
        }
        auth_token = prefs.getString("auth_token", "").toString()

        // Runs asynchronously before any click can happen. The click handler does not wait for the
        // request to finish.
        getSecureKeyApi()

        findViewById<AppCompatButton>(R.id.btnpurchase).setOnClickListener {
            val cardInputWidget: CardInputWidget? = findViewById(R.id.cardInput)
            // This checks that the widget exists in the layout, not that any card data was typed.
            if (cardInputWidget != null) {
                KtUtils.showProgress(this)
                // For example, credits_coins "10" passes 10. A non-numeric value throws
                // NumberFormatException here.
                authenticatePayment(this, cardInputWidget, this, credits_coins.toInt())
            } else {
                showToastLong(this, "Please enter card Details")
            }
        }
    }

    override fun onPaymentSuccess(json: String) {

        val jsonAnswer = JSONObject(json)
        if (json.isNotEmpty()){
            // getString throws JSONException if "id" or "amount" is missing from the payment JSON.
            payment_id = jsonAnswer.getString("id")
            amount = jsonAnswer.getString("amount")
            submitSuccessResponseApi()

        }
    }

    override fun onPaymentError(message: String) {
        KtUtils.hideProgress()
        Toast.makeText(this,"Payment was Failed",Toast.LENGTH_LONG).show()

    }

    fun getSecureKeyApi() {
        KtUtils.showProgress(this)
        // api interface
        val APIService = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
        hashmap_getSecureKey.clear()
        hashmap_getSecureKey.put("method", "stripeClientSecret")
        hashmap_getSecureKey.put("currency", "sgd")
        // The backend receives the price as a string, paired with the fixed currency "sgd".
        hashmap_getSecureKey.put("amount",credits_coins)
        hashmap_getSecureKey.put("user_id", prefs.getString("user_id", "").toString())

        auth_token = prefs.getString("auth_token", "").toString()
        APIService.getSecureApi(auth_token, hashmap_getSecureKey)
            .enqueue(object : Callback<BaseRes<getSecureKeyModel>> {

                override fun onFailure(call: Call<BaseRes<getSecureKeyModel>>, t: Throwable) {

                    KtUtils.hideProgress()
                }

                override fun onResponse(
                    call: Call<BaseRes<getSecureKeyModel>>,
                    response: Response<BaseRes<getSecureKeyModel>>
                ) {
                    if (response.isSuccessful) {
                        KtUtils.hideProgress()
                        // This assumes a successful response always carries a body with a result.
                        val secureResponse = response.body()!!
                        client_secret = secureResponse.result.client_secret.toString()
                    }
                }
            })
    }

    private fun submitSuccessResponseApi() {
        // api interface
        val APIService = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
        hashmap.put("method", "get_credit_pay")
        hashmap.put("user_id", prefs.getString("user_id", "").toString())
        hashmap.put("payment_id", payment_id )
        // The coin count goes under "credits_coins" and the price under "amount". The payment id
        // comes from onPaymentSuccess, so this runs only after a successful payment.
        hashmap.put("credits_coins", coins)
        hashmap.put("amount", credits_coins)
        auth_token = prefs.getString("auth_token", "").toString()

        APIService.getCoinApi(auth_token,hashmap).enqueue(object : Callback<BaseRes<getCoinsModel>> {

            override fun onFailure(call: Call<BaseRes<getCoinsModel>>, t: Throwable) {
                KtUtils.hideProgress()
            }

            override fun onResponse(
                call: Call<BaseRes<getCoinsModel>>,
                response: Response<BaseRes<getCoinsModel>>
            ) {
                if (response.isSuccessful) {
                    KtUtils.hideProgress()
                    hideKeyboard(this@PurchaseActivity)
                    Toast.makeText(this@PurchaseActivity,"Payment was done successfully",Toast.LENGTH_LONG).show()
                    // After finish, the activity can still act as the Context for the logging and
                    // startActivity calls that follow.
                    finish()
                    // The amount string from the payment JSON is converted to BigDecimal. A
                    // non-numeric value would throw.
                    FbEventUtils.logPurchasedEvent(coins.toInt(),payment_id,"SGD",amount.toBigDecimal(),this@PurchaseActivity)
                    val intent = Intent(this@PurchaseActivity, CreditActivity::class.java)
                    startActivity(intent)
                } else {
                    KtUtils.showToast(this@PurchaseActivity, response.body()!!.error_string)
                }
            }
        })
    }

}
