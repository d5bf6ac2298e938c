/*
 * Shows the signed-in user's coin transactions and coin total, reloading them from the server each
 * time the screen resumes. onCreate builds the adapter once over arraylist and wires the back and
 * get-credit buttons. onResume calls getTransactionListApi, which posts the transaction_list
 * method with the stored user_id and auth_token. On a 200 reply the contents of arraylist are
 * replaced in place, and the total is written to the coins view.
 */
package com.alvezo.android.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.alvezo.android.Api.APIService
import com.alvezo.android.R
import com.alvezo.android.adapter.CredtAdapter
import com.alvezo.android.model.BaseRes
import com.alvezo.android.model.TransactionModel
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.SharedPrefManager
import com.example.loginretrofit.activities.Api.RetrofitUtility
import com.example.loginretrofit.activities.helper.goto
import kotlinx.android.synthetic.main.credits.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreditActivity : AppCompatActivity() {

    lateinit var adapter: CredtAdapter
    var hashmap_transaction: HashMap<String, String> = HashMap()
    /**
     * Lazy, so the application context is read on first use, inside the request, and not while the
     * activity is being constructed.
     */
    val prefs: SharedPrefManager by lazy { SharedPrefManager.getInstance(applicationContext) }
    var auth_token: String = ""
    internal var arraylist: ArrayList<TransactionModel> = ArrayList()
    var coinss:String=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.credits)
        // Later refreshes clear and refill this same list object rather than replacing it.
        adapter = CredtAdapter(applicationContext, arraylist)

        back_button.setOnClickListener{
            finish()
        }

        tvgetcredit.setOnClickListener {
            goto(Intent(Intent(applicationContext, GetCreditsActivity::class.java)))
        }

    }


    private fun getTransactionListApi() {
        with(KtUtils) { showProgress() }
        val service = RetrofitUtility.retrofitInstance.create(APIService::class.java)
        // The map is a field, so these keys are overwritten on every resume rather than added
        // again.
        hashmap_transaction.put("method", "transaction_list")
        hashmap_transaction.put("user_id", prefs.getString("user_id", "").toString())
        auth_token = prefs.getString("auth_token", "").toString()
        val call = service.transactionApi(auth_token, hashmap_transaction)


        call.enqueue(object : Callback<BaseRes<java.util.ArrayList<TransactionModel>>> {

            override fun onResponse(call: Call<BaseRes<java.util.ArrayList<TransactionModel>>>?, response: Response<BaseRes<java.util.ArrayList<TransactionModel>>>?) {
                KtUtils.hideProgress()
                // A non-2xx reply shows the server message as a toast; a 2xx reply other than 200
                // changes nothing on screen.
                if (response?.isSuccessful!!) {
                    if (response?.code() == 200) {
                        arraylist.clear()
                        arraylist.addAll(response?.body()!!.result!!)
                        coins.text = response?.body()!!.all_coins
                        // With an empty result the list view is hidden and the no_items view is
                        // shown.
                        if (arraylist.size == 0){
                            no_items.visibility = View.VISIBLE
                            rv_credits.visibility = View.GONE
                        }else{
                            no_items.visibility = View.GONE
                            rv_credits.visibility = View.VISIBLE
                            // The layout manager and adapter are attached again on every non-empty
                            // refresh.
                            rv_credits.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)
                            rv_credits.setHasFixedSize(true)
                            rv_credits.adapter = adapter
                        }

                    }
                } else {
                    with(KtUtils) { this@CreditActivity.showToast(response!!.message()) }
                }
            }

            // On a network failure only the progress indicator is hidden; the list and total from
            // the last load stay on screen.
            override fun onFailure(call: Call<BaseRes<java.util.ArrayList<TransactionModel>>>?, t: Throwable) {
                KtUtils.hideProgress()
            }
        })
    }


    /**
     * Also runs on return from GetCreditsActivity, so the list and total are fetched again then.
     */
    override fun onResume() {
        super.onResume()
        getTransactionListApi()
    }


}
