/*
 * Shows a list of countries, one row each with its name and code. Taps on a row's llCountry layout
 * go to one shared click listener. The row position is stored as the tag on both the item view and
 * llCountry, so the listener can read the tag to find which entry in the list was chosen.
 */
package com.alvezo.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alvezo.android.R
import com.alvezo.android.model.LocationModel
import kotlinx.android.synthetic.main.item_country_picker.view.*

class CountryPickerAdapter(
    private val lists: List<LocationModel>,
    var context: Context,
    private val clickListener: View.OnClickListener
) : RecyclerView.Adapter<CountryPickerAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_country_picker, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Tags are rewritten on every bind because recycled rows are reused at new positions.
        holder.itemView.tag = position
        holder.itemView.llCountry.tag = position

        holder.itemView.llCountry.setOnClickListener(clickListener)

        holder.itemView.tv_countryName.text = lists[position].country
        holder.itemView.tv_countryCode.text = lists[position].country_code

    }

    override fun getItemCount(): Int {
        return lists.size
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
