/*
 * Lists the states of the country named in the launching intent and hands the tapped state back to
 * the caller. onCreate reads country_name, builds the adapter over location_arraylist and calls
 * getStateApi. That call posts a "getstate" request, and on success refills the list and attaches
 * a vertical RecyclerView. A tap sets result code 2 with the country and state extras and then
 * finishes, so the caller must start this screen for a result and look for code 2.
 */
package com.alvezo.android.view

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvezo.android.Api.APIService
import com.alvezo.android.R
import com.alvezo.android.adapter.StateListAdapter
import com.alvezo.android.listeners.ItemClickLisitener
import com.alvezo.android.model.BaseRes
import com.alvezo.android.model.StateModel
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.SharedPrefManager
import com.example.loginretrofit.activities.Api.RetrofitUtility
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetStateActivity : AppCompatActivity(), ItemClickLisitener {

    lateinit var stateListAdapter: StateListAdapter
    internal var location_arraylist: ArrayList<StateModel> = ArrayList()
    /**
     * Stays empty when no extra was passed, and is then sent as an empty country.
     */
    var country_name:String= ""
    var hashMap_state: HashMap<String, String> = HashMap()
    val prefs: SharedPrefManager by lazy { SharedPrefManager.getInstance(this) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_get_state)

        country_name=if(intent.hasExtra("country_name")){
            intent.getStringExtra("country_name")
        }else{
            ""
        }

        // The adapter shares location_arraylist, which the response callback clears and refills in
        // place.
        stateListAdapter = StateListAdapter(applicationContext, location_arraylist, this)

        findViewById<AppCompatImageView>(R.id.back_button).setOnClickListener {
            finish()
        }

        getStateApi()
    }


    private fun getStateApi() {
        KtUtils.showProgress(this)

        val service = RetrofitUtility.retrofitInstance.create(APIService::class.java)
        hashMap_state.put("method", "getstate")
        // trim removes surrounding whitespace, so " Kerala " is sent as "Kerala".
        hashMap_state.put("country", country_name.trim())

        service.state(hashMap_state).enqueue(object : Callback<BaseRes<ArrayList<StateModel>>> {
            override fun onResponse(
                call: Call<BaseRes<ArrayList<StateModel>>>,
                response: Response<BaseRes<ArrayList<StateModel>>>
            ) {
                // The indicator is hidden before the success check, so it is cleared whatever the
                // outcome; the later hide calls repeat it.
                KtUtils.hideProgress()

                if (response.isSuccessful) {
                    KtUtils.hideProgress()

                    // Clear-then-add replaces the previous contents rather than appending to them.
                    location_arraylist.clear()
                    location_arraylist.addAll((response.body()!!.result))

                    findViewById<RecyclerView>(R.id.rv_country).layoutManager = LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false)
                    findViewById<RecyclerView>(R.id.rv_country).setHasFixedSize(true)
                    findViewById<RecyclerView>(R.id.rv_country).adapter = stateListAdapter

                    // This check runs after the list is already displayed, and its only effect is
                    // another hide.
                    if(response.body()!!.error_code == 200)
                    {
                        KtUtils.hideProgress()

                    }


                }
            }

            // The throwable's message is shown as a toast so the user sees why loading failed.
            override fun onFailure(call: Call<BaseRes<ArrayList<StateModel>>>, t: Throwable) {
                KtUtils.hideProgress()
                KtUtils.showToast(this@GetStateActivity, t.message)
            }


        })
    }

    /**
     * position is not used; the tapped item's text becomes the "state" extra.
     */
    override fun onItemClick(item: String, position: Int) {
        val intent = Intent()
        intent.putExtra("country",country_name)
        intent.putExtra("state", item)
        setResult(2, intent)
        finish()
    }

    /**
     * Empty body, present only to satisfy ItemClickLisitener.
     */
    override fun onItemClickwishlist(item: String, status: String, position: Int) {
    }
}
