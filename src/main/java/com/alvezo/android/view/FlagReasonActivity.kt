/*
 * Shows a fixed list of reasons for flagging an item and returns the one the user taps. onCreate
 * fills the list before initializeRecycler first touches the lazy adapter, so the adapter sees all
 * five reasons. The row click handler finds the reason by the index stored in the view's tag,
 * returns it as "flag_reason" with result code 101 and finishes.
 */
package com.alvezo.android.view

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.alvezo.android.R
import com.alvezo.android.adapter.FlagReasonAdapter
import com.alvezo.android.model.FlagReasonModel
import kotlinx.android.synthetic.main.activity_flag_reason.*

import java.util.ArrayList

class FlagReasonActivity : AppCompatActivity() {
    private lateinit var linearLayoutManager: LinearLayoutManager
    var list: ArrayList<FlagReasonModel> =ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flag_reason)
        addData("Irrelevant or inappropriate keywords")
        addData("Unrealistic price")
        addData("Wrongly categorized")
        addData("Duplicated Item")
        addData("Prohibited item")
        initializeRecycler()
        back_button.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }
    /**
     * Clicks from any view other than llFlagReason are ignored, and the tag must hold an Int index
     * into list.
     */
    private val adapter by lazy {
        FlagReasonAdapter(list, this, View.OnClickListener {
            // The tag holds the row index; a tap on the row returns its reason.
            val position = it.tag as Int
            if (it.id == R.id.llFlagReason) {
                val item = list.get(position)
                val intent= Intent()
                intent.putExtra("flag_reason",item.reason)
                setResult(101,intent)
                finish()

            }
        })
    }
    private fun initializeRecycler() {
        linearLayoutManager = LinearLayoutManager(this)
        rvFlagReason.layoutManager = linearLayoutManager
        rvFlagReason.adapter = adapter
    }


    /**
     * Rows appear in the order of these calls in onCreate.
     */
    private fun addData( option: String) {
        val reasonModel = FlagReasonModel()
        reasonModel.reason=option
        list.add(reasonModel)
    }
}
