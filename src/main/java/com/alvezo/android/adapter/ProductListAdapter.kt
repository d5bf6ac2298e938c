/*
 * Binds a list of browse products into RecyclerView rows inflated from item_product, loading the
 * product and seller images with Glide and filling in the listing age, price, name and condition.
 * The adapter keeps the list reference it is given and changes each item's wishlist flag in place
 * when the heart is tapped, then reports the new state to the listener and redraws the rows.
 * Tapping a row logs a view event and opens the product detail screen with the item's id and name.
 * The currency prefix for prices is read from shared preferences on every bind.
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
import com.alvezo.android.model.BrowseFragmentProductist
import com.alvezo.android.utilities.FbEventUtils
import com.alvezo.android.utilities.SharedPrefManager
import com.alvezo.android.view.ProductDetailActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import java.math.BigDecimal
import java.text.DecimalFormat

class ProductListAdapter(mContext: Context, arrayList: ArrayList<BrowseFragmentProductist>, listener: ItemClickLisitener) :
    RecyclerView.Adapter<ProductListAdapter.ViewHolder>() {
    private val mContext: Context = mContext
    private val arrayList: ArrayList<BrowseFragmentProductist> = arrayList
    /**
     * Holds the last wishlist state sent to the listener; one value is shared by all rows and
     * overwritten on every heart tap.
     */
    private var status: String = ""
    private val listener: ItemClickLisitener = listener
    /**
     * Shared by both Glide loads below, so product and seller images use the same disk caching.
     */
    var requestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View = LayoutInflater.from(mContext).inflate(R.layout.item_product, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int = arrayList.size

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var img_product: ImageView = v.findViewById(R.id.img_product)
        var tv_day_ago: TextView = v.findViewById(R.id.tv_day_ago)
        var tv_price: TextView = v.findViewById(R.id.tv_price)
        var tv_item_category: TextView = v.findViewById(R.id.tv_item_category)
        var img_heart: ImageView = v.findViewById(R.id.img_heart)
        var rl_product: RelativeLayout = v.findViewById(R.id.rl_product)
        var btn_pre_owned: Button = v.findViewById(R.id.btn_pre_owned)
        var ll_heart: LinearLayout = v.findViewById(R.id.ll_heart)
        var btn_new: Button = v.findViewById(R.id.btn_new)
        var img_profile: ImageView = v.findViewById(R.id.img_profile)
        var tv_name: TextView = v.findViewById(R.id.tv_name)


    }

    /**
     * Both click listeners capture this bind's position; because every heart tap calls
     * notifyDataSetChanged, all rows are rebound and get fresh listeners.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        Glide.with(mContext).load(arrayList[position].pimage).apply(requestOptions)
            .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
            .placeholder(R.drawable.image_placeholder)
            .into(viewHolder.img_product)

        // seller_image must be non-null; a null item fails here with a NullPointerException before
        // the row is drawn.
        Glide.with(mContext).load(arrayList[position].seller_image!!)
            .apply(requestOptions)
            .centerCrop()
            .placeholder(R.drawable.placeholder_profiles)
            .into(viewHolder.img_profile)

        // day_ago is compared as text: "0" shows Today, "1" takes the singular, and any other
        // value such as "5" becomes "5 days ago".
        if (arrayList[position].day_ago == "0") {
            viewHolder.tv_day_ago.text = "Today"
        } else if (arrayList[position].day_ago == "1") {
            viewHolder.tv_day_ago.text = "${arrayList[position].day_ago!!} day ago"
        } else {
            viewHolder.tv_day_ago.text = "${arrayList[position].day_ago!!} days ago"
        }

        // Prices with a decimal point keep two decimals, whole prices none
        var cusNumberFormat: DecimalFormat
        var price = arrayList[position].price!!
        // For example, "1234.5" goes through BigDecimal and shows as "<currency> 1,234.50"; the
        // optional # digits mean "0.5" shows as ".50".
        if (price.contains(".")) {
            cusNumberFormat = DecimalFormat("#####,###.00")
            var priceNumber: BigDecimal? = arrayList[position].price?.let { BigDecimal(it) }
            viewHolder.tv_price.text = "${SharedPrefManager.getInstance(mContext).getString("currency", "")} ${cusNumberFormat.format(priceNumber)}"
        } else {
            cusNumberFormat = DecimalFormat("#####,###")
            // The whole string is parsed as a Long, so "2500" shows as "2,500"; a value that is
            // not a plain integer throws NumberFormatException.
            var priceNumber: Number? = arrayList[position].price?.toLong()
            viewHolder.tv_price.text = "${SharedPrefManager.getInstance(mContext).getString("currency", "")} ${cusNumberFormat.format(priceNumber)}"
        }




        viewHolder.tv_item_category.text = arrayList[position].item_name

        viewHolder.tv_name.text = arrayList[position].name


        // Values other than "1" or "0" leave the background that the recycled row already had.
        if (arrayList[position].wishlist == "1") {
            viewHolder.img_heart.setBackgroundResource(R.drawable.heart_filled)
        } else if (arrayList[position].wishlist == "0") {
            viewHolder.img_heart.setBackgroundResource(R.drawable.heart_outline)
        }




        viewHolder.ll_heart.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {


                // The model flag is flipped before the redraw, so the heart drawn at rebind
                // matches the new state; any value other than "1" is treated as not wishlisted and
                // becomes "1".
                if (arrayList[position].wishlist == "1") {
                    arrayList[position].wishlist = "0"
                    status = "0"
                    listener.onItemClickwishlist(arrayList[position].item_id!!, status, position)
                } else {
                    arrayList[position].wishlist = "1"
                    status = "1"
                    listener.onItemClickwishlist(arrayList[position].item_id!!, status, position)
                    // Only adding to the wishlist logs an event, sending the price parsed as a
                    // Double with a fixed currency code.
                    FbEventUtils.logAddedToWishlistEvent(
                        arrayList[position].item_id,
                        arrayList[position].item_name,
                        "sgd",
                        arrayList[position].price!!.toDouble(),
                        mContext
                    )
                }


                // Redraws every row, not just this one, so the heart icon is reloaded from the
                // changed flag.
                notifyDataSetChanged()
            }
        })




        // Conditions other than these two leave both buttons as the recycled row last set them.
        if (arrayList[position].item_condition == "Pre-Owned") {
            viewHolder.btn_pre_owned.visibility = View.VISIBLE
            viewHolder.btn_new.visibility = View.GONE
        } else if (arrayList[position].item_condition == "New") {
            viewHolder.btn_new.visibility = View.VISIBLE
            viewHolder.btn_pre_owned.visibility = View.GONE
        }

        viewHolder.rl_product.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                FbEventUtils.logViewedContentEvent(arrayList[position].item_name, arrayList[position].item_id, "SGD",arrayList[position].price!!.toDouble(), mContext)


                // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK,
                // which is added below.
                val intent = Intent(mContext.applicationContext, ProductDetailActivity::class.java)
                // ProductDetailActivity reads these extras by key, so the keys and the
                // "browsefragment" page value must match what it expects.
                intent.putExtra("getItem_id", arrayList[position].item_id)
                intent.putExtra("getName", arrayList[position].name)
                intent.putExtra("page", "browsefragment")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                mContext.applicationContext.startActivity(
                    intent
                )
            }
        })
    }
}
