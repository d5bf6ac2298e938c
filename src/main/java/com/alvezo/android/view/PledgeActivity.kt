/*
 * Shows the sell_item layout with an agree button that opens SellProductActivity and passes along
 * the "page" extra this screen was started with. The value is read once in onCreate and forwarded
 * unchanged. The back button closes only this screen.
 */
package com.alvezo.android.view

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView

import com.alvezo.android.R
import com.example.loginretrofit.activities.helper.goto

class PledgeActivity : AppCompatActivity() {

    var page: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.sell_item)

        // The hasExtra check makes page fall back to "" when the caller supplied no "page" key.
        page= if (intent.hasExtra("page")) {
            intent.getStringExtra("page")!!
        } else {
            ""
        }
        Log.e("page123 ", page)

        findViewById<AppCompatButton>(R.id.btn_agree).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // A new intent is built on each click, so every tap forwards the page value read
                // in onCreate.
                goto(
                     this@PledgeActivity,Intent(Intent(applicationContext,SellProductActivity::class.java).putExtra("page",page))
                )
            }
        })

        findViewById<AppCompatImageView>(R.id.back_button).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }
        })
    }

}
