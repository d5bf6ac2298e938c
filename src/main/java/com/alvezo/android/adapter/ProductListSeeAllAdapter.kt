/*
 * Binds a list of product models to RecyclerView rows that show an image, seller picture, listing
 * age, formatted price, name, category, condition badge and wishlist heart. Tapping a row logs a
 * viewed-content event and opens the product detail screen with the item's id, name and position.
 * Tapping the heart flips the model's wishlist flag in place, reports the new state and position
 * to the listener, then redraws every row. The adapter changes the caller's own list, so the
 * caller sees the flipped flags.
 */
package com.alvezo.android.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alvezo.android.R
import com.alvezo.android.listeners.ItemClickLisitener
import com.alvezo.android.model.ProductListSeeAll_Model
import com.alvezo.android.utilities.FbEventUtils
import com.alvezo.android.utilities.SharedPrefManager
import com.alvezo.android.view.ProductDetailActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.example.loginretrofit.activities.helper.setImageGlide1
import java.math.BigDecimal
import java.text.DecimalFormat

class ProductListSeeAllAdapter(
        private val mContext: Context,
        private val arrayList: ArrayList<ProductListSeeAll_Model>,
        private val listener: ItemClickLisitener
) : RecyclerView.Adapter<ProductListSeeAllAdapter.ViewHolder>() {

    /**
     * Holds the wishlist value most recently sent to the listener; all rows share it, and it is
     * set just before each listener call.
     */
    private var status = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(mContext).inflate(R.layout.item_productlist, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }


    /**
     * Each field is read from the model at position i; seller_image, day_ago, price and item_id
     * are dereferenced with !!, so a null in any of them throws while binding or on tap.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {

        Glide.with(mContext)
                .load(arrayList[i].pimage)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.image_placeholder)
                .into(viewHolder.img_product)

        mContext.setImageGlide1(viewHolder.img_profile, arrayList[i].seller_image!!)


        // day_ago is a day count held as text: "0" shows "Today", "1" shows "1 day ago", and any
        // other value, such as "5", shows "5 days ago".
        if (arrayList[i].day_ago == "0") {
            viewHolder.tv_day_ago.text = "Today"
        } else if (arrayList[i].day_ago == "1") {
            viewHolder.tv_day_ago.text = arrayList[i].day_ago!! + " day ago"
        } else {
            viewHolder.tv_day_ago.text = arrayList[i].day_ago!! + " days ago"
        }

        val df: DecimalFormat
        // A price containing a dot is shown with grouping and two decimals, so "1234.5" becomes
        // "1,234.50"; a whole price such as "1500" becomes "1,500". Both are prefixed with the
        // stored currency setting and a space.
        if (arrayList[i].price!!.contains(".")) {
            df = DecimalFormat("#####,###.00")
            viewHolder.tv_price.text = SharedPrefManager.getInstance(mContext).getString("currency", "") + " " + df.format(if (arrayList[i].price != null) BigDecimal(arrayList[i].price) else null)
        } else {
            df = DecimalFormat("#####,###")
            viewHolder.tv_price.text = SharedPrefManager.getInstance(mContext).getString("currency", "") + " " + df.format(if (arrayList[i].price != null) arrayList[i].price!!.toLong() else null)
        }

        viewHolder.tv_name.text = arrayList[i].name
        viewHolder.tv_item_category.text = arrayList[i].item_name

        // Only the exact strings "Pre-Owned" and "New" set the badge visibility; any other value
        // leaves the visibility the recycled view already had.
        if (arrayList[i].item_condition == "Pre-Owned") {
            viewHolder.btn_pre_owned.visibility = View.VISIBLE
            viewHolder.tv_new.visibility = View.GONE
        } else if (arrayList[i].item_condition == "New") {
            viewHolder.tv_new.visibility = View.VISIBLE
            viewHolder.btn_pre_owned.visibility = View.GONE
        }

        viewHolder.rl_product_list.setOnClickListener {
            FbEventUtils.logViewedContentEvent(
                    item_category = arrayList[i].item_name,
                    item_id = arrayList[i].item_id,
                    currency = "SGD",
                    value = arrayList[i].price!!.toDouble(),
                    context = mContext)
            // The activity is started from the application context rather than an activity, which
            // is why FLAG_ACTIVITY_NEW_TASK is added; the position travels as a string extra.
            val intent = Intent(mContext.applicationContext, ProductDetailActivity::class.java)
            intent.putExtra("getItem_id", arrayList[i].item_id)
            intent.putExtra("getName", arrayList[i].name)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("position_removed1", "" + i)
            mContext.applicationContext.startActivity(intent)
        }

        // As with condition, only "1" and "0" change the heart drawable.
        if (arrayList[i].wishlist == "1") {
            viewHolder.img_heart.setBackgroundResource(R.drawable.heart_filled)
        } else if (arrayList[i].wishlist == "0") {
            viewHolder.img_heart.setBackgroundResource(R.drawable.heart_outline)
        }

        viewHolder.ll_heart.setOnClickListener {
            // Any value other than "1" counts as not wishlisted, so the tap sets it to "1" and
            // also logs an added-to-wishlist event; removing an item logs nothing.
            if (arrayList[i].wishlist == "1") {

                arrayList[i].wishlist = "0"
                status = "0"

                listener.onItemClickwishlist(arrayList[i].item_id!!, status, i)


            } else {

                arrayList[i].wishlist = "1"
                status = "1"

                listener.onItemClickwishlist(arrayList[i].item_id!!, status, i)

                FbEventUtils.logAddedToWishlistEvent(
                        item_id = arrayList[i].item_id,
                        item_category = arrayList[i].item_name,
                        currency = "sgd",
                        value = arrayList[i].price!!.toDouble(),
                        context = mContext)
            }

            // Rebinding all rows re-reads the flipped flag, which is how the heart drawable
            // changes after a tap.
            notifyDataSetChanged()
        }

    }

    /**
     * Finds each row view once when the holder is created, so binding does not search the layout
     * again for every item.
     */
    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        var img_product: ImageView = v.findViewById(R.id.img_product)
        var tv_day_ago: TextView = v.findViewById(R.id.tv_day_ago)
        var tv_price: TextView = v.findViewById(R.id.tv_price)
        var tv_item_category: TextView = v.findViewById(R.id.tv_item_category)
        var btn_pre_owned: Button = v.findViewById(R.id.btn_pre_owned)
        var img_heart: ImageView = v.findViewById(R.id.img_heart)
        var tv_new: Button = v.findViewById(R.id.tv_new)
        var img_profile: ImageView = v.findViewById(R.id.img_profile)
        var tv_name: TextView = v.findViewById(R.id.tv_name)
        var ll_heart: LinearLayout = v.findViewById(R.id.ll_heart)
        var rl_product_list: RelativeLayout = v.findViewById(R.id.rl_product_list)

    }


}
