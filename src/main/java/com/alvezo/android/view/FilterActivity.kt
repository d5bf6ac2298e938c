/*
 * Lets the user narrow a product list by price range, item condition and location, then hands
 * those choices back to the screen that opened it. onCreate reads the incoming extras, falls back
 * to the stored location and to bounds of 0 and 5000, paints the labels and condition buttons, and
 * sets up the range slider. The slider callback, the condition buttons, the reset button and the
 * state picker result all write into the same fields. The apply button packs those fields into a
 * result intent with code 350 and finishes.
 */
package com.alvezo.android.view

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.alvezo.android.R
import com.alvezo.android.utilities.SharedPrefManager
import com.innovattic.rangeseekbar.RangeSeekBar
import kotlinx.android.synthetic.main.filter_screen.*

class FilterActivity : AppCompatActivity(), RangeSeekBar.SeekBarChangeListener {

    // Holds the condition read from the intent only while onCreate preselects a button, and is
    // cleared there afterwards.
    var item_condition: String = ""
    // The condition actually returned on apply; empty means no condition filter, and only the two
    // buttons set it to "New" or "Pre-owned".
    var condition_s: String = ""
    var minpriceint: Int = 0
    var maxpriceint: Int = 0
    // Price bounds kept as strings; empty means no bound was passed in, and the slider callback
    // overwrites both with thumb values.
    var min_price = ""
    var maxPrice = ""
    // Last comma-separated part of location, sent to the state picker as country_name.
    var country: String = ""
    var state: String = ""
    var country_name: String = ""
    var auth_token: String = ""
    var location: String = ""

    // Lazy, so applicationContext is first read inside onCreate rather than at construction.
    val prefs: SharedPrefManager by lazy {
        SharedPrefManager.getInstance(applicationContext)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.filter_screen)

        // A missing extra leaves the string empty, which the checks below and setupRangeSeekBar
        // treat as "use the default".
        maxPrice = if(intent.hasExtra("max_price")) intent.getStringExtra("max_price") else ""

        min_price =  if(intent.hasExtra("min_price")) intent.getStringExtra("min_price") else ""

        Log.v("location ", prefs.getString("location", "").toString())

        // The int copies stay 0 when an extra is absent and are used only for the label logic in
        // onCreate.
        if (intent.hasExtra("max_price")) {
            maxpriceint = maxPrice.toInt()
        }
        if (intent.hasExtra("min_price")) {
            minpriceint = min_price.toInt()
        }

        // A minimum of 0 or below shows "<" before the currency with the field reading 0; a
        // minimum of 200 shows the plain currency and 200.
        if (minpriceint <= 0) {
            dollar1.text = "<" + SharedPrefManager.getInstance(this).getString("currency", "")
            minprice.setText("0")
        } else {
            dollar1.text = SharedPrefManager.getInstance(this).getString("currency", "")
            minprice.setText(minpriceint.toString())
        }

        // 5000 is the slider ceiling; any value at or above it, or none, shows ">" and reads
        // "5000", so 7000 displays as ">5000".
        if (maxpriceint >= 5000 || maxPrice.isEmpty()) {
            dollar2.text = ">" + SharedPrefManager.getInstance(this).getString("currency", "")
            maxprice.setText("5000")
        } else {
            dollar2.text = SharedPrefManager.getInstance(this).getString("currency", "")
            maxprice.setText(maxpriceint.toString())
        }


        item_condition =  if(intent.hasExtra("condition")) intent.getStringExtra("condition") else ""
        location =  if(intent.hasExtra("location")) intent.getStringExtra("location") else ""

        // Any other value, including empty, leaves both buttons as the layout drew them and
        // condition_s empty.
        if (item_condition == "New") {
            preowned.setBackgroundResource(R.drawable.checked_outline)
            new1.setBackgroundResource(R.drawable.checked_yellow)
            item_condition = "New"
            condition_s = item_condition


        } else if (item_condition == "Pre-owned") {
            preowned.setBackgroundResource(R.drawable.checked_yellow)
            new1.setBackgroundResource(R.drawable.checked_outline)
            item_condition = "Pre-owned"
            condition_s = item_condition

        }


        // Without a location extra, the stored "location" preference supplies both the button
        // label and the value returned on apply.
        if(location.isEmpty()){
            btn_location_data.text = prefs.getString("location","").toString()
            location = prefs.getString("location","").toString()
        }

        else{
            btn_location_data.text = intent.getStringExtra("location")
            location = intent.getStringExtra("location").toString()
        }




        // location is stored as "state,country"
        country = location.split(",").last()
        // Runs after both price strings are read, because it positions the thumbs from them.
        setupRangeSeekBar()
        // condition_s still holds any preselected condition, so apply returns it even if no button
        // is tapped.
        item_condition = ""


        // Each button outlines the other when selected, so at most one is highlighted.
        preowned.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                preowned.setBackgroundResource(R.drawable.checked_yellow)
                new1.setBackgroundResource(R.drawable.checked_outline)
                item_condition = "Pre-owned"
                condition_s = item_condition

            }
        })


        new1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                new1.setBackgroundResource(R.drawable.checked_yellow)
                preowned.setBackgroundResource(R.drawable.checked_outline)
                item_condition = "New"
                condition_s = item_condition

            }
        })


        back_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()

            }
        })


        // The state picker answers in onActivityResult under request code 2.
        btn_location_data.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val stateIntent = Intent(applicationContext, GetStateActivity::class.java)
                stateIntent.putExtra("country_name", country)
                startActivityForResult(stateIntent, 2)


            }
        })





        // The intent goes back through setResult with code 350; ispricechanged is set to true on
        // every apply.
        btn_apply.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent = Intent(applicationContext, ProductListActivity::class.java)
                intent.putExtra("max_price", maxPrice)
                intent.putExtra("min_price", min_price)
                intent.putExtra("condition", condition_s)
                intent.putExtra("ispricechanged", true)
                intent.putExtra("location", location)
                setResult(350,intent)
                finish()
            }
        })

        // maxPrice and min_price are assigned directly so a following apply returns 0 to 5000 with
        // no condition and the stored location.
        reset.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                new1.setBackgroundResource(R.drawable.checked_outline)
                preowned.setBackgroundResource(R.drawable.checked_outline)
                condition_s = ""
                minprice.setText("0")
                maxprice.setText("5000")
                rangeSeekBar.maxThumbValue = 5000
                rangeSeekBar.minThumbValue = 0

                maxPrice="5000"
                min_price="0"
                location =  prefs.getString("location","").toString()
                btn_location_data.text = location
            }
        })



    }


    // With an empty or missing state the country alone becomes the location; otherwise the label
    // shows "state, country" with a space while location stores "state,country" without one, so
    // the split in onCreate yields the country again. Any exception here, such as a null data
    // intent, is caught and ignored.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // result of the state picker
            if (requestCode == 2) {
                if (data!!.getStringExtra("state") == null || data.getStringExtra("state").length == 0) {
                    country = data.getStringExtra("country")
                    location = country
                    btn_location_data.text = country


                } else {
                    country = data.getStringExtra("country")
                    state = data.getStringExtra("state")
                    btn_location_data.text = state + ", " + country
                    location = state + "," + country
                }
            }
        } catch (ex: Exception) {
        }
    }


    override fun onStartedSeeking() {
    }

    override fun onStoppedSeeking() {
    }

    // Keeps the returned strings in step with the thumbs and redraws both labels; thumbs at 100
    // and 5000 give min "100", max "5000" and ">" before the max currency.
    override fun onValueChanged(minThumbValue: Int, maxThumbValue: Int) {
        maxPrice = maxThumbValue.toString()
        min_price = minThumbValue.toString()

        if (minThumbValue < 0) {
            dollar1.text = "<" + SharedPrefManager.getInstance(this).getString("currency", "")
            minprice.setText("0")
        } else {
            dollar1.text = SharedPrefManager.getInstance(this).getString("currency", "")
            minprice.setText(minThumbValue.toString())
        }

        if (maxThumbValue >= 5000) {
            dollar2.text = ">" + SharedPrefManager.getInstance(this).getString("currency", "")
            maxprice.setText("5000")
        } else {
            dollar2.text = SharedPrefManager.getInstance(this).getString("currency", "")
            maxprice.setText(maxThumbValue.toString())
        }


    }

    // Fixes the slider at 0 to 5000 and places the thumbs from the price strings, with empty ones
    // going to the ends; the listener is attached only after the thumbs are set.
    private fun setupRangeSeekBar() {
        rangeSeekBar.max = 5000
        rangeSeekBar.minRange =  0

        if (maxPrice.isEmpty()) {
            rangeSeekBar.maxThumbValue = 5000
        } else {
            rangeSeekBar.maxThumbValue = maxPrice.toInt()
        }

        if (min_price.isEmpty()) {
            rangeSeekBar.minThumbValue = 0
        } else {
            rangeSeekBar.minThumbValue = min_price.toInt()
        }

        rangeSeekBar.setSeekBarChangeListener(this)

    }
}
