/*
 * Shows the countries from a "getcountry" request with a search box that narrows the list. Tapping
 * a country returns its name and code with result code 5. searchList keeps the full response,
 * while countryList is the list given to CountryPickerAdapter and shown in rvCountry. Typing
 * rebuilds countryList from searchList by case-insensitive prefix; clearing the box restores the
 * full list through addList. A tap reads the row position from the view tag and indexes
 * countryList, so it follows whatever filter is active.
 */
package com.alvezo.android.view

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alvezo.android.Api.APIService
import com.alvezo.android.R
import com.alvezo.android.adapter.CountryPickerAdapter
import com.alvezo.android.model.BaseRes
import com.alvezo.android.model.LocationModel
import com.alvezo.android.utilities.KtUtils.hideProgress
import com.alvezo.android.utilities.KtUtils.showProgress
import com.alvezo.android.utilities.KtUtils.showToast
import com.example.loginretrofit.activities.Api.RetrofitUtility

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CountryPickerActivity : AppCompatActivity() {

    var back_button: ImageView?=null
    /**
     * Stays null until the country response arrives, so text changes before then skip
     * notifyDataSetChanged through ?.
     */
    var countryListAdapter: CountryPickerAdapter? = null
    var searchEditText: EditText? = null
    var hashMap_location = HashMap<String, String>()



    /**
     * The rows on screen; it is only cleared and refilled, never reassigned, because the adapter
     * receives this list object.
     */
    var countryList: MutableList<LocationModel> = ArrayList()
    /**
     * The unfiltered source for every filter pass.
     */
    val searchList = ArrayList<LocationModel>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_country_picker)


            back_button =findViewById(R.id.back_button)
        back_button!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })

        location_Api()

        // Must be assigned before searchCountry, which dereferences it with !!.
        searchEditText = findViewById(R.id.country_code_picker_search);
        searchCountry()

    }

    /* filters the country list by the typed prefix */

    private fun searchCountry() {

        searchEditText!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // Any non-empty text filters the list by prefix, so "in" keeps "India" but drops
                // "Spain". Text typed before the response arrives filters an empty searchList, and
                // the response later refills countryList in full whatever the box holds.
                if (s!!.length > 0) {
                    countryList.clear()
                    for (code in searchList) {

                        // A country entry with a null name throws here.
                        if (code.country!!.toLowerCase().startsWith(s.toString().toLowerCase())) {
                            countryList.add(code)
                        }
                    }
                    countryListAdapter?.notifyDataSetChanged()
                } else if (s.length == 0) {
                    addList(searchList)
                }
            }
        })

    }

    /**
     * res must not be countryList itself, or clear would empty it before addAll runs.
     */
    private fun addList(res: List<LocationModel>) {

        countryList.clear()
        countryList.addAll(res)
        countryListAdapter?.notifyDataSetChanged()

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
                // A failed request shows the exception message to the user, not just hides the
                // progress.
                hideProgress()
                this@CountryPickerActivity.showToast(t.message.toString())
            }
            override fun onResponse(
                call: Call<BaseRes<ArrayList<LocationModel>>>,
                response: Response<BaseRes<ArrayList<LocationModel>>>
            ) {
                hideProgress()
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        countryList.clear()
                        // Both lists are cleared so a repeated response does not duplicate rows.
                        // They are kept as separate lists so that filtering countryList leaves
                        // searchList whole.
                        searchList.clear()
                        searchList.addAll(response.body()!!.result!!)
                        countryList.addAll(response.body()!!.result!!)
                        countryListAdapter = CountryPickerAdapter(
                            countryList,
                            applicationContext,
                            
                            object : View.OnClickListener {
                                override fun onClick(view: View?) {

                                    // the tag holds the row position
                                    val position = view!!.tag as Int
                                    // Only clicks from llCountry return a result; other view ids
                                    // are ignored.
                                    when (view.id) {



                                        R.id.llCountry -> {
                                            val intent = Intent()
                                          // position indexes countryList, the filtered rows the
                                          // adapter shows, not searchList.
                                          intent.putExtra("COUNTRY_NAME", countryList[position].country)
                                            intent.putExtra("COUNTRY_CODE", countryList[position].country_code)

                                            setResult(5, intent)
                                            finish()
                                        }
                                   }

                                }

                            }
                        )

                        findViewById<RecyclerView>(R.id.rvCountry).layoutManager = LinearLayoutManager(
                            applicationContext,
                            LinearLayoutManager.VERTICAL,
                            false
                        )
                        findViewById<RecyclerView>(R.id.rvCountry).adapter = countryListAdapter



                    } else {
                        this@CountryPickerActivity.showToast(response.message())

                    }
                }

            }

        })




    }

}
