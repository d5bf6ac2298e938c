/*
 * Lets the user pick a country and then, where the country has states, a state, and hands the
 * choice back to the screen that opened it. onCreate builds CountryListAdapter over
 * location_arraylist and calls location_Api, which fills that list from a "getcountry" request and
 * attaches the adapter to rv_country. A row click reaches onItemClick, which calls getStateApi. If
 * the country has no states, the screen finishes at once with result code 2. Otherwise
 * StateActivity opens with request code 2, and onActivityResult passes its country and state on as
 * this screen's result.
 */
package com.alvezo.android.view

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alvezo.android.Api.APIService
import com.alvezo.android.R
import com.alvezo.android.adapter.CountryListAdapter
import com.alvezo.android.listeners.ItemClickLisitener
import com.alvezo.android.model.BaseRes
import com.alvezo.android.model.LocationModel
import com.alvezo.android.model.StateModel
import com.alvezo.android.utilities.KtUtils.hideProgress
import com.alvezo.android.utilities.KtUtils.showProgress
import com.alvezo.android.utilities.KtUtils.showToast
import com.example.loginretrofit.activities.Api.RetrofitUtility
import com.example.loginretrofit.activities.helper.goto_

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CountryActivity : AppCompatActivity(), ItemClickLisitener {
    /**
     * Reused for every country request; put replaces the "method" value rather than adding a
     * second entry.
     */
    var hashMap_location = HashMap<String, String>()
    /**
     * Each getStateApi call overwrites "country", so only the most recently tapped country is
     * sent.
     */
    var hashMap_state = HashMap<String, String>()
    lateinit var countryListAdapter: CountryListAdapter
    /**
     * The same list object is given to the adapter in onCreate, so location_Api clears and refills
     * it instead of reassigning it.
     */
    internal var location_arraylist = ArrayList<LocationModel>()
    internal var state_arraylist = ArrayList<StateModel>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location)
        // This activity is passed as the adapter's ItemClickLisitener, so row taps come back to
        // onItemClick.
        countryListAdapter = CountryListAdapter(
            applicationContext,
            location_arraylist,
            this

        )
        findViewById<AppCompatImageView>(R.id.back_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })


        location_Api()

    }

    private fun location_Api() {
        showProgress()
        var apiService = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
        hashMap_location.put("method", "getcountry")
        apiService.location(hashMap_location).enqueue(object :
            Callback<BaseRes<ArrayList<LocationModel>>> {
            override fun onFailure(
                call: Call<BaseRes<ArrayList<LocationModel>>>,
                t: Throwable
            ) {
                hideProgress()
            }

            override fun onResponse(
                call: Call<BaseRes<ArrayList<LocationModel>>>,
                response: Response<BaseRes<ArrayList<LocationModel>>>
            ) {
                hideProgress()
                if (response.isSuccessful) {
                    // isSuccessful already means a 2xx code, so the else branch only shows a
                    // message for other 2xx codes; a non-2xx response just hides the progress.
                    if (response.code() == 200) {
                        location_arraylist.clear()
                        location_arraylist.addAll(response.body()!!.result!!)
                        findViewById<RecyclerView>(R.id.rv_country).layoutManager = LinearLayoutManager(
                            applicationContext,
                            LinearLayoutManager.VERTICAL,
                            false
                        )
                        findViewById<RecyclerView>(R.id.rv_country).setHasFixedSize(true)
                        // The adapter is attached only after the list is filled, so the first
                        // layout already shows the countries.
                        findViewById<RecyclerView>(R.id.rv_country).adapter = countryListAdapter


                    } else {

                        this@CountryActivity.showToast(response.message())

                    }
                }
            }

        })

    }

    /**
     * item is used as the country name; position is ignored.
     */
    override fun onItemClick(item: String, position: Int) {
        getStateApi(item)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // This matches the request code given to goto_ in getStateApi. resultCode is not
            // checked, so any return that carries an Intent is passed on.
            if (requestCode == 2) {
                // If StateActivity returns no Intent, data!! throws and the empty catch swallows
                // it, so this screen stays open and sets no result.
                val country: String? = data!!.getStringExtra("country")
                val state: String? = data.getStringExtra("state")
                val intent = Intent()
                intent.putExtra("country", country)
                intent.putExtra("state", state)
                setResult(2, intent)
                finish()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Fetches the states of country_name. It then either returns the country directly or opens
     * StateActivity so the user can choose a state.
     */
    private fun getStateApi(country_name: String) {
        showProgress()
        var apiService = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
        hashMap_state.put("method", "getstate")
        hashMap_state.put("country", country_name)
        apiService.state(hashMap_state).enqueue(object :
            Callback<BaseRes<ArrayList<StateModel>>> {
            override fun onFailure(
                call: Call<BaseRes<ArrayList<StateModel>>>,
                t: Throwable
            ) {
                hideProgress()
            }

            override fun onResponse(
                call: Call<BaseRes<ArrayList<StateModel>>>,
                response: Response<BaseRes<ArrayList<StateModel>>>
            ) {
                hideProgress()
                if(response.isSuccessful){
                    hideProgress()
                    state_arraylist.clear()
                    state_arraylist.addAll(response.body()!!.result!!)
                    Log.e("result ", "" + state_arraylist.size)
                    // No states for this country: return the country alone
                    if (state_arraylist.size == 0) {
                        Log.e("result ", "" + response.body()!!.result.equals("[]"))
                        val intent = Intent()
                        intent.putExtra("country", country_name)
                        // Only "country" is set, so the caller reads a null "state" for a country
                        // without states.
                        setResult(2, intent)
                        finish()
                    } else {
                        // Request code 2 is the value onActivityResult waits for before passing
                        // the state choice on.
                        goto_(
                            this@CountryActivity,
                            Intent(
                                applicationContext,
                                StateActivity::class.java
                            ).putExtra("country_name", country_name), 2
                        )
                    }

                    if (response.body()!!.error_code == 200) {

                        hideProgress()
                    }

                }




            }

        })

    }

    /**
     * Required by ItemClickLisitener; this screen does nothing with wishlist clicks.
     */
    override fun onItemClickwishlist(item: String, status: String, position: Int) {
    }


}
