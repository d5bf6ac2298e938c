/*
 * Shows product categories as tiles with an image and a name, and opens the product list for a
 * tapped category. Each bind loads the category image through Glide with the shared request
 * options and sets the name. It also attaches a click handler that starts ProductListActivity with
 * the category name as the search term.
 */
package com.alvezo.android.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.alvezo.android.R
import com.alvezo.android.model.BrowseFragmentGridList
import com.alvezo.android.utilities.RoundRectCornerImageView
import com.alvezo.android.view.ProductListActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

class HomeCategoryAdapter(var lists:ArrayList<BrowseFragmentGridList>,var context: Context): RecyclerView.Adapter<HomeCategoryAdapter.ViewHolder>() {
    /**
     * Glide options shared by every row. The init block sets them once to cache both source and
     * transformed images on disk.
     */
    var requestOptions = RequestOptions()
    init {
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_category, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.tag = position
        // centerCrop fills the rounded image view, and the placeholder drawable is shown until the
        // image has loaded.
        Glide.with(context).load(lists[position].category_image)
            .apply(requestOptions)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .centerCrop()
            .placeholder(R.drawable.image_placeholder)
            .into(holder.itemView.findViewById<RoundRectCornerImageView>(R.id.category_image))
        holder.itemView.findViewById<AppCompatTextView>(R.id.category_name).text = lists[position].category_name

        // The handler captures this bind's position, so a tap opens the category that was bound to
        // this row.
        holder.itemView.findViewById<LinearLayout>(R.id.llCategory).setOnClickListener{
            var intent = Intent(context, ProductListActivity::class.java)
            // Passes the category name under the key search_item, so the started activity must
            // read that same key.
            intent.putExtra("search_item",lists[position].category_name)
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return lists.size
    }

    /**
     * Holds no view references, so each bind looks up the image, the name and the click area by
     * id.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
