/*
 * Lets the user pick one of three price orders and hands the choice back to the screen that opened
 * it. The incoming "price_sort" extra decides which of the three radio images starts highlighted.
 * Each tap repaints all three images and records the matching code in sort_data. Only the apply
 * button returns that code; back closes the screen without setting a result.
 */
package com.alvezo.android.view

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import com.alvezo.android.R
import com.alvezo.android.utilities.SharedPrefManager

class SortScreenActivity : AppCompatActivity() {

     /**
      * Holds the current choice: "lth" for low to high, "htl" for high to low, and "" for the
      * recent order. Any other incoming value is drawn like "", but it is returned unchanged if
      * the user applies without tapping an option.
      */
     var sort_data: String =""
     var auth_token: String = ""
    val prefs: SharedPrefManager by lazy {
        SharedPrefManager.getInstance(applicationContext)

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sort)
        // A missing extra leaves sort_data empty, so the screen starts on the recent option.
        sort_data = if (intent.hasExtra("price_sort")) {
            intent.getStringExtra("price_sort")!!
        } else {
            ""
        }
        if(sort_data=="lth"){
            findViewById<AppCompatImageView>(R.id.img_recent).setBackgroundResource(R.drawable.radio_btn_outline)
            findViewById<AppCompatImageView>(R.id.min_to_max_img).setBackgroundResource(R.drawable.radio_btn_yellow)
            findViewById<AppCompatImageView>(R.id.max_to_min_img).setBackgroundResource(R.drawable.radio_btn_outline)

        }else if(sort_data=="htl"){
            findViewById<AppCompatImageView>(R.id.img_recent).setBackgroundResource(R.drawable.radio_btn_outline)
            findViewById<AppCompatImageView>(R.id.min_to_max_img).setBackgroundResource(R.drawable.radio_btn_outline)
            findViewById<AppCompatImageView>(R.id.max_to_min_img).setBackgroundResource(R.drawable.radio_btn_yellow)

        }else{
            findViewById<AppCompatImageView>(R.id.img_recent).setBackgroundResource(R.drawable.radio_btn_yellow)
            findViewById<AppCompatImageView>(R.id.min_to_max_img).setBackgroundResource(R.drawable.radio_btn_outline)
            findViewById<AppCompatImageView>(R.id.max_to_min_img).setBackgroundResource(R.drawable.radio_btn_outline)

        }

  findViewById<AppCompatImageView>(R.id.back_button).setOnClickListener {
             finish()
         }
        // Returns result code 200, not RESULT_OK, with the chosen code under the same "price_sort"
        // key it was opened with, so the caller must check for 200 to read it.
        findViewById<AppCompatButton>(R.id.btn_apply).setOnClickListener {
            val intent = Intent()
            intent.putExtra("price_sort",sort_data)
            setResult(200,intent)
            finish()
        }
        // Each option handler sets all three backgrounds, so only the tapped option shows the
        // yellow image.
        findViewById<AppCompatImageView>(R.id.img_recent).setOnClickListener {
            findViewById<AppCompatImageView>(R.id.img_recent).setBackgroundResource(R.drawable.radio_btn_yellow)
            findViewById<AppCompatImageView>(R.id.min_to_max_img).setBackgroundResource(R.drawable.radio_btn_outline)
            findViewById<AppCompatImageView>(R.id.max_to_min_img).setBackgroundResource(R.drawable.radio_btn_outline)
            sort_data=""
        }

        findViewById<AppCompatImageView>(R.id.min_to_max_img).setOnClickListener {
            findViewById<AppCompatImageView>(R.id.img_recent).setBackgroundResource(R.drawable.radio_btn_outline)
            findViewById<AppCompatImageView>(R.id.min_to_max_img).setBackgroundResource(R.drawable.radio_btn_yellow)
            findViewById<AppCompatImageView>(R.id.max_to_min_img).setBackgroundResource(R.drawable.radio_btn_outline)
            sort_data="lth"

        }
        // This option listens on its whole row layout, while the other two listen only on their
        // images.
        findViewById<LinearLayout>(R.id.max_to_min).setOnClickListener {
            findViewById<AppCompatImageView>(R.id.img_recent).setBackgroundResource(R.drawable.radio_btn_outline)
            findViewById<AppCompatImageView>(R.id.min_to_max_img).setBackgroundResource(R.drawable.radio_btn_outline)
            findViewById<AppCompatImageView>(R.id.max_to_min_img).setBackgroundResource(R.drawable.radio_btn_yellow)
            sort_data="htl"
        }
    }
}
