/*
 * Shows the user's credit packages in a two-column grid and opens the purchase screen when one is
 * tapped. onCreate builds the adapter over the shared list and then calls getCreditsApi. That call
 * sends a method-tagged form with the user id and the saved auth token. On success it refills the
 * list and attaches the grid's layout manager and adapter. getapaymentApi sends a payment request
 * the same way, using its own map. Each request shows the progress indicator first, and the
 * callbacks hide it.
 */
package com.alvezo.android.view

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvezo.android.Api.APIService
import com.alvezo.android.R
import com.alvezo.android.adapter.GetCreditsAdapter
import com.alvezo.android.listeners.CreditsInterface
import com.alvezo.android.model.BaseRes
import com.alvezo.android.model.GetCreditsModel
import com.alvezo.android.model.getCoinsModel
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.SharedPrefManager
import com.example.loginretrofit.activities.Api.RetrofitUtility
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetCreditsActivity : AppCompatActivity(), CreditsInterface {
    /**
     * Built in onCreate over arraylist, so the callback that refills that same list instance feeds
     * this adapter.
     */
    lateinit var adapter: GetCreditsAdapter

    /**
     * Reused for every list request and never cleared, so repeated calls just overwrite the same
     * two keys.
     */
    var hashmap_getcredits: HashMap<String, String> = HashMap()
    var hashmap_getcoins: HashMap<String, String> = HashMap()
    /**
     * Lazy, so applicationContext is read only after the activity is attached and on first use.
     */
    val prefs: SharedPrefManager by lazy { SharedPrefManager.getInstance(applicationContext) }
    var auth_token:String=""

    internal var arraylist: ArrayList<GetCreditsModel> = ArrayList()


    /**
     * Only amount and credits_coins reach PurchaseActivity, under the extra keys "credits_coins"
     * and "coins" respectively. payment_id is not passed on.
     */
    override fun onItemClick(payment_id: String?, credits_coins: String?, amount: String?) {

        var intent = Intent(this, PurchaseActivity::class.java)
        intent.putExtra("credits_coins",amount)
        intent.putExtra("coins",credits_coins)
        startActivity(intent)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.getcredits)

        findViewById<AppCompatImageView>(R.id.back_button).setOnClickListener {
            finish()
        }
        adapter = GetCreditsAdapter(this, arraylist, this)
        getCreditsApi()

    }

    fun getCreditsApi() {

        KtUtils.showProgress(this)

        val service = RetrofitUtility.retrofitInstance.create(APIService::class.java)
        hashmap_getcredits.put("method", "getcredit_list")
        hashmap_getcredits.put("user_id", prefs.getString("user_id", "").toString())

        // The token is read from preferences on every call, so the value saved at that moment is
        // the one sent as the header argument.
        auth_token=prefs.getString("auth_token","").toString()

        val call: Call<BaseRes<ArrayList<GetCreditsModel>>> =
            service.getCreditsApi(auth_token,hashmap_getcredits)

        // Retrofit runs the request off the main thread and delivers these callbacks on the
        // Android main thread, so views can be touched here.
        call.enqueue(object : Callback<BaseRes<ArrayList<GetCreditsModel>>> {
            override fun onResponse(
                call: Call<BaseRes<ArrayList<GetCreditsModel>>>,
                response: Response<BaseRes<ArrayList<GetCreditsModel>>>
            ) {
                KtUtils.hideProgress()
                // A non-2xx response leaves the list and the grid untouched; only the progress
                // indicator is hidden.
                if (response.isSuccessful) {

                    // Clearing before addAll makes the list mirror the latest response instead of
                    // appending duplicates on a repeat call.
                    arraylist.clear()
                    arraylist.addAll((response.body()!!.result))

                    // The grid gets its layout manager and adapter only after a successful
                    // response, so until then it shows nothing.
                    findViewById<RecyclerView>(R.id.rv_getcredits).layoutManager = GridLayoutManager(applicationContext, 2)
                    findViewById<RecyclerView>(R.id.rv_getcredits).setHasFixedSize(true)
                    findViewById<RecyclerView>(R.id.rv_getcredits).adapter = adapter

                }
            }

            // A network failure only hides the progress indicator, and the user sees no message.
            override fun onFailure(call: Call<BaseRes<ArrayList<GetCreditsModel>>>, t: Throwable) {
                KtUtils.hideProgress()

            }
        })

    }

    fun getapaymentApi(payment_id: String, credits_coins: String, amount: String){
        KtUtils.showProgress(this)

        val service = RetrofitUtility.retrofitInstance.create(APIService::class.java)
        // Cleared because this map is reused across calls, so no keys are left over from an
        // earlier payment.
        hashmap_getcoins.clear()
        hashmap_getcoins.put("method", "get_credit_pay")
        hashmap_getcoins.put("user_id", prefs.getString("user_id", "").toString())
        hashmap_getcoins.put("payment_id", "1234")
        hashmap_getcoins.put("credits_coins", credits_coins)
        hashmap_getcoins.put("amount", amount)

        auth_token=prefs.getString("auth_token","").toString()

        val call: Call<BaseRes<getCoinsModel>> = service.getCoinApi(auth_token,hashmap_getcoins)

        call.enqueue(object : Callback<BaseRes<getCoinsModel>> {
            override fun onFailure(call: Call<BaseRes<getCoinsModel>>, t: Throwable) {
                KtUtils.hideProgress()

            }

            override fun onResponse(
                    call: Call<BaseRes<getCoinsModel>>,
                    response: Response<BaseRes<getCoinsModel>>
            ) {
                // Here the progress indicator is hidden only when the response is successful.
                if (response.isSuccessful) {
                KtUtils.hideProgress()

                }
            }


        })

    }

    companion object{

        var credits_coin:String=""
    }

}
