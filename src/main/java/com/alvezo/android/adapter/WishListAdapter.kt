/*
 * Binds wish-list entries to card rows in a RecyclerView. Each row shows the product image loaded
 * by Glide, the category, the name, a price prefixed with the stored currency, and an age label.
 * Tapping the cross passes the item id and bound position to the ItemClickLisitener. Tapping the
 * card opens ProductDetailActivity with the item id and name. The adapter reads arrayList
 * directly, so whoever changes that list must notify the adapter.
 */
package com.alvezo.android.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.alvezo.android.R
import com.alvezo.android.listeners.ItemClickLisitener
import com.alvezo.android.model.WishListModel
import com.alvezo.android.utilities.SharedPrefManager
import com.alvezo.android.view.ProductDetailActivity
import com.bumptech.glide.Glide
import java.math.BigDecimal
import java.text.DecimalFormat

class WishListAdapter(
    private val mContext: Context,
    private val arrayList: ArrayList<WishListModel>,
    private val listener: ItemClickLisitener
) : RecyclerView.Adapter<WishListAdapter.ViewHolder>() {

    /**
     * attachToRoot is false because the RecyclerView attaches each row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WishListAdapter.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_wishlist, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    /**
     * Every view is rewritten on each bind because recycled holders still carry the previous row's
     * text and listeners.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        Glide.with(mContext)
            .load(arrayList[position].pimage)
            .centerCrop()
            .placeholder(R.drawable.image_placeholder)
            .into(viewHolder.img_product)

        viewHolder.tv1.text = arrayList[position].item_category
        viewHolder.tv2.text = arrayList[position].item_name

        // Prices with a decimal point keep two fraction digits, whole prices none
        if (arrayList[position].price!!
                .contains(".")
        ) {
            val formatter = DecimalFormat("#####,###.00")
            viewHolder.tv3.text =
                mContext.run {
                    // The currency is read from preferences on each bind. It falls back to an
                    // empty prefix when none is stored.
                    SharedPrefManager.getInstance(this)
                        .getString("currency", "") + " " + formatter.format(BigDecimal(arrayList[position].price))
                }
        } else {
            val formatter = DecimalFormat("#####,###")
            viewHolder.tv3.text =
                mContext.run {
                    SharedPrefManager.getInstance(this)
                        .getString("currency", "") + " " + formatter.format(arrayList[position].price?.toLong())
                }
        }

        // Maps "0" to "Today" and "1" to "1 day ago". Any other value, such as "3", becomes "3
        // days ago".
        if (arrayList[position].day_ago == "0") {
            viewHolder.tv4.text = "Today"

        } else if (arrayList[position].day_ago == "1") {
            viewHolder.tv4.text = arrayList[position].day_ago!! + " day ago"

        } else {
            viewHolder.tv4.text = arrayList[position].day_ago!! + " days ago"
        }

        viewHolder.img_cross.setOnClickListener {
            // The position is the one captured when this row was bound.
            listener.onItemClick(arrayList[position].item_id!!, position)
        }

        viewHolder.cardview.setOnClickListener {
            val intent = Intent(mContext.applicationContext, ProductDetailActivity::class.java)
            intent.putExtra("getItem_id", arrayList[position].item_id)
            intent.putExtra("getName", arrayList[position].name)
            // The activity is started from the application context rather than an activity, and
            // Android requires FLAG_ACTIVITY_NEW_TASK in that case.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext.applicationContext.startActivity(intent)
        }
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding does not search the
     * layout again.
     */
    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tv1: TextView = v.findViewById(R.id.tv1)
        var tv2: TextView = v.findViewById(R.id.tv2)
        var tv3: TextView = v.findViewById(R.id.tv3)
        var tv4: TextView = v.findViewById(R.id.tv4)
        var img_product: ImageView = v.findViewById(R.id.img_product)
        var img_cross: ImageView = v.findViewById(R.id.img_cross)
        var cardview: CardView = v.findViewById(R.id.cardview)
    }
}
