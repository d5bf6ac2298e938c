/*
 * Confirms that an item was saved. It reads four optional extras, each defaulting to an empty
 * string. The button opens ProductDetailActivity as the root of a fresh task, carrying the id,
 * name and page. When "edit" equals "edit", the texts switch to update wording.
 */
package com.alvezo.android.view

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.alvezo.android.R

class ItemUploadedSuccessfullyActivity : AppCompatActivity() {
    var item_id: String = ""
    var getName: String = ""
    var page: String = ""
    var edit: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.confirmation_sell_item)
        // Each extra uses the same hasExtra guard, so a missing key yields "".
        item_id = if (intent.hasExtra("getItem_id")) {
            intent.getStringExtra("getItem_id")
        } else {
            ""
        }
        getName = if (intent.hasExtra("getName")) {
            intent.getStringExtra("getName")
        } else {
            ""
        }
        page = if (intent.hasExtra("page")) {
            intent.getStringExtra("page")
        } else {
            ""
        }
        edit = if (intent.hasExtra("edit")) {
            intent.getStringExtra("edit")
        } else {
            ""
        }
        Log.e("page123 ", page)
        findViewById<AppCompatButton>(R.id.btn_gotomyitems).setOnClickListener {
            finish()
            val i= Intent(this, ProductDetailActivity::class.java)
            // NEW_TASK with CLEAR_TASK wipes the existing back stack, so the detail screen becomes
            // the only activity in the task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            i.putExtra("from_success","from_success")
            i.putExtra("getItem_id",item_id)
            i.putExtra("getName",getName)
            i.putExtra("page",page)
            startActivity(i)
        }

        // This is an exact match; any other value keeps the layout's default texts.
        if(edit == "edit")
        {
            findViewById<AppCompatTextView>(R.id.text1).text ="Item updated!"
            findViewById<AppCompatTextView>(R.id.text3).text ="Your item is successfully updated."
        }
    }

    /**
     * Overridden without calling super, so the system back button does nothing and the user leaves
     * only through the button.
     */
    override fun onBackPressed() {
    }
}
