/*
 * Fetches the states of one country, shows them in a list and hands the picked state back to the
 * caller. The country comes from the "country_name" extra of the launching intent. onCreate builds
 * the adapter over location_arraylist and starts the request. The response callback refills that
 * list and attaches the adapter to the RecyclerView. A click reported through
 * ItemClickLisitener.onItemClick ends the activity with result code 2, carrying the country and
 * the chosen state.
 */
package com.alvezo.android.view

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvezo.android.R
import com.alvezo.android.Api.APIService
import com.alvezo.android.adapter.StateListAdapter
import com.alvezo.android.listeners.ItemClickLisitener
import com.alvezo.android.model.BaseRes
import com.alvezo.android.model.StateModel
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.SharedPrefManager
import com.example.loginretrofit.activities.Api.RetrofitUtility
import androidx.appcompat.app.AppCompatActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StateActivity:AppCompatActivity(),  ItemClickLisitener {
    lateinit var stateListAdapter: StateListAdapter
    /**
     * Handed to the adapter at construction; the response callback clears and refills it before
     * the adapter is attached.
     */
    internal var location_arraylist = ArrayList<StateModel>()
    var country_name : String =""
    /**
     * Request parameters; put replaces existing keys, so a repeated call still sends just "method"
     * and "country".
     */
    var hashMap_state = HashMap<String, String>()
    val prefs: SharedPrefManager by lazy {
        SharedPrefManager.getInstance(this)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.state)

        // A missing extra gives an empty string, and the request is still sent with that empty
        // country.
        country_name = if (intent.hasExtra("country_name")) {
            intent.getStringExtra("country_name")!!
        } else {
            ""
        }
        Log.e("country_name", country_name)
        stateListAdapter = StateListAdapter(applicationContext,location_arraylist,this)
        findViewById<AppCompatImageView>(R.id.back_button).setOnClickListener {
            finish()
        }
        getStateApi()
    }

    /**
     * The call is asynchronous: the progress indicator stays up until onResponse or onFailure runs
     * on the main thread.
     */
    private fun getStateApi(){
        KtUtils.showProgress(this)
        val service = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
        hashMap_state.put("method","getstate")
        hashMap_state.put("country",country_name)
        service.state(hashMap_state).enqueue(object : Callback<BaseRes<ArrayList<StateModel>>> {
            override fun onResponse(call: Call<BaseRes<ArrayList<StateModel>>>, response: Response<BaseRes<ArrayList<StateModel>>>) {
                KtUtils.hideProgress()
                if (response.isSuccessful) {
                    KtUtils.hideProgress()
                    location_arraylist.clear()
                    // The body is asserted non-null, so a successful response with no body throws
                    // inside this callback.
                    location_arraylist.addAll(response.body()!!.getResult())
                    // The RecyclerView gets its layout manager and adapter only here, so it shows
                    // nothing until a successful response arrives.
                    findViewById<RecyclerView>(R.id.rv_country).layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)

                    findViewById<RecyclerView>(R.id.rv_country).setHasFixedSize(true)
                    findViewById<RecyclerView>(R.id.rv_country).adapter = stateListAdapter
                    if (response.body()!!.getError_code() == 200) {
                        KtUtils.hideProgress()
                    }


                }
            }

            // On a network failure only the progress indicator is hidden, and the list stays
            // empty.
            override fun onFailure(call: Call<BaseRes<ArrayList<StateModel>>>, t: Throwable) {
                KtUtils.hideProgress()
            }
        })
    }

    /**
     * item is the state string the adapter reports; the caller reads "country" and "state" from
     * the result intent under result code 2.
     */
    override fun onItemClick(item: String, position: Int) {
        var intent = Intent()
        intent.putExtra("country", country_name);
        intent.putExtra("state", item);
        setResult(2, intent)
        finish();

    }

    override fun onItemClickwishlist(item: String, status: String, position: Int) {
    }

}
