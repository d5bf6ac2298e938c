/*
 * Shows a list of flag reasons, one reason text per row. Taps on a row's llFlagReason layout go to
 * one shared click listener. The row position is stored as a tag on both the item view and
 * llFlagReason, so the listener can map the clicked view back to its entry in the list.
 */
package com.alvezo.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alvezo.android.R
import com.alvezo.android.model.FlagReasonModel
import kotlinx.android.synthetic.main.item_flag_reason.view.*

class FlagReasonAdapter(
    private val lists: List<FlagReasonModel>,
    var context: Context,
    private val clickListener: View.OnClickListener
) : RecyclerView.Adapter<FlagReasonAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_flag_reason, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.tag = position
        // The listener receives llFlagReason as the clicked view, so this tag is the one it reads
        // to get the index.
        holder.itemView.llFlagReason.tag = position

        holder.itemView.llFlagReason.setOnClickListener(clickListener)

        holder.itemView.txtOption.text = lists[position].reason

    }

    override fun getItemCount(): Int {
        return lists.size
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
