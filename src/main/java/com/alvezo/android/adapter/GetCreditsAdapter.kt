/*
 * Shows credit packages as cards with a coin count, a formatted price and, for the first four
 * rows, a coin image. Tapping a card passes that package's id, coin count and amount to the
 * CreditsInterface. The RecyclerView inflates item_getcredits rows in onCreateViewHolder and fills
 * them in onBindViewHolder from the list it was given.
 */
package com.alvezo.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.alvezo.android.R
import com.alvezo.android.listeners.CreditsInterface
import com.alvezo.android.model.GetCreditsModel

import java.text.DecimalFormat

class GetCreditsAdapter(
    private val mContext: Context,
    private val arrayList: ArrayList<GetCreditsModel>,
    private val listener: CreditsInterface
) : RecyclerView.Adapter<GetCreditsAdapter.ViewHolder>() {

    /**
     * Finds the row's views once, so each bind reuses them instead of searching the layout again.
     */
    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var txtamountfirst: TextView = v.findViewById(R.id.txtamountfirst)
        var txtamountsecond: Button = v.findViewById(R.id.txtamountsecond)
        var card: CardView = v.findViewById(R.id.card)
        var coins: ImageView = v.findViewById(R.id.coins)
    }

    // Create new views (invoked by the layout manager)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // create a new view
        val rowList = LayoutInflater.from(mContext).inflate(R.layout.item_getcredits, parent, false)

        // create ViewHolder

        return ViewHolder(rowList)
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        // The pattern groups digits by thousands and shows no fraction digits, so an amount of
        // 2500.0 is shown as 2,500.
        val format = DecimalFormat("####,###")

        viewHolder.txtamountfirst.text = arrayList[position].no_of_coins
        val amount = arrayList[position].amount?.toFloatOrNull()
        viewHolder.txtamountsecond.text = "S$" + format.format(amount)
        // The image depends on the row's position, not on the package data, and rows from position
        // 4 onward get no image here.
        if (position==0)
            viewHolder.coins.setImageResource(R.drawable.coins250)
        else if (position==1)
            viewHolder.coins.setImageResource(R.drawable.coins350)
        else if (position==2)
            viewHolder.coins.setImageResource(R.drawable.coins500)
        else if (position==3)
            viewHolder.coins.setImageResource(R.drawable.coins1000)

        // The handler reads the list at the bound position when tapped. At that point credits_id,
        // no_of_coins and amount must be non-null, because !! throws otherwise.
        viewHolder.card.setOnClickListener {
            listener.onItemClick(
                arrayList[position].credits_id!!,
                arrayList[position].no_of_coins!!,
                arrayList[position].amount!!
            )

        }

    }
}
