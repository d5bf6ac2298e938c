/*
 * Shows a seller's listings in a RecyclerView grid, with one item_seller row per SellerProfileGrid
 * element and the seller's SellerProfile picture on every row. onBindViewHolder turns the raw item
 * fields into an age label, a formatted price, a wishlist heart and at most one condition badge,
 * then sets two click handlers. The heart handler flips the item's wishlist flag inside the
 * backing list and reports the new state to the ItemClickLisitener. The row handler opens
 * ProductDetailActivity for that item. The list is kept by reference, so a later bind sees any
 * change made through it.
 */
package com.alvezo.android.adapter

import android.content.Context
import android.content.Intent
import android.util.Log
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
import com.alvezo.android.model.SellerProfile
import com.alvezo.android.model.SellerProfileGrid
import com.alvezo.android.view.ProductDetailActivity
import com.bumptech.glide.Glide
import com.example.loginretrofit.activities.helper.setImageGlide1

import java.math.BigDecimal
import java.text.DecimalFormat

class SellerProfileGridAdapter(mContext: Context, arrayList: ArrayList<SellerProfileGrid>,
                               itemClickLisitener: ItemClickLisitener, profileData: SellerProfile) :
    RecyclerView.Adapter<SellerProfileGridAdapter.ViewHolder>() {
    /**
     * Kept by reference. Heart clicks write new wishlist values back into these elements.
     */
    private val arrayList: ArrayList<SellerProfileGrid>
    private val listener: ItemClickLisitener
    private val mContext: Context
    /**
     * Holds the last wishlist state sent by a heart click, "0" or "1". staus_s is set to the same
     * value just before the listener call.
     */
    private var status = ""
    private var staus_s = ""
    /**
     * Gives the single profile picture that every row shows.
     */
    private val profileData: SellerProfile


    /**
     * Looks up each view of a row once, when the holder is built, so binding only assigns values.
     */
    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tv_name: TextView
        var img_category: ImageView
        var tv_category_name: TextView
        var tv_day_ago: TextView
        var tv_price: TextView
        var img_profilepic: ImageView
        var rl_product_list: RelativeLayout
        var ll_heart: LinearLayout
        var btn_sold: Button
        var btn_pre_owned: Button
        var btn_neww: Button
        var heart: ImageView

        init {
            img_category = v.findViewById<ImageView>(R.id.img_category)
            tv_category_name = v.findViewById<TextView>(R.id.tv_category_name)
            tv_day_ago = v.findViewById<TextView>(R.id.tv_day_ago)
            tv_price = v.findViewById<TextView>(R.id.tv_price)
            img_profilepic = v.findViewById<ImageView>(R.id.img_profilepic)
            rl_product_list = v.findViewById<RelativeLayout>(R.id.rl_product_list)
            ll_heart = v.findViewById<LinearLayout>(R.id.ll_heart)
            btn_sold = v.findViewById<Button>(R.id.btn_sold)
            btn_pre_owned = v.findViewById<Button>(R.id.btn_pre_owned)
            btn_neww = v.findViewById<Button>(R.id.btn_neww)
            heart = v.findViewById<ImageView>(R.id.heart)
            tv_name = v.findViewById<TextView>(R.id.tv_name)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SellerProfileGridAdapter.ViewHolder {

        // With attachToRoot false, the RecyclerView attaches the row itself. The parent is still
        // passed so the row gets layout params from it.
        val v: View = LayoutInflater.from(mContext).inflate(R.layout.item_seller, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    override fun onBindViewHolder(viewHolder: SellerProfileGridAdapter.ViewHolder, position: Int) {

        viewHolder.tv_name.text = arrayList.get(position).name
        // The seller picture is not set when the profile has no image.
        profileData.image?.let {
            setImageGlide1(
                mContext, viewHolder.img_profilepic,
                it
            )
        }
        // Glide shows the placeholder until the product image has loaded, then center-crops it
        // into the view.
        Glide.with(mContext).load(arrayList.get(position).pimage).centerCrop()
            .placeholder(R.drawable.image_placeholder)
            .into(viewHolder.img_category);
        viewHolder.tv_category_name.text = arrayList.get(position).item_name

        // "0" shows "Today", "1" shows "1 Day Ago", and any other value such as "5" shows "5 Days
        // Ago".
        if (arrayList.get(position).day_ago.equals("0")) {
            viewHolder.tv_day_ago.text = "Today"

        } else if (arrayList.get(position).day_ago.equals("1")) {
            viewHolder.tv_day_ago.text = arrayList.get(position).day_ago!! + " Day Ago"

        } else {
            viewHolder.tv_day_ago.text = arrayList.get(position).day_ago!! + " Days Ago"

        }

        // The price must not be null. A dot picks the two-decimal pattern, so "1234.5" goes
        // through BigDecimal and shows as "S$ 1,234.50".
        var str_value = arrayList.get(position).price
        if (str_value!!.contains(".")) {
            val ft = DecimalFormat("#####,###.00")

            viewHolder.tv_price.text = "S$ " + ft.format(arrayList.get(position).price?.let {
                BigDecimal(
                    it
                )
            })
        } else {
            // Prices without a dot are read as Long, so "1500" shows as "S$ 1,500".
            val ft = DecimalFormat("#####,###")
            viewHolder.tv_price.text = "S$ " + ft.format(arrayList.get(position).price?.toLong())
        }



        // Only "1" gives a filled heart. Any other value, null included, gives the outline.
        if (arrayList.get(position).wishlist.equals("1")) {
            Log.e("getWishlist", arrayList.get(position).wishlist)
            viewHolder.heart.setBackgroundResource(R.drawable.heart_filled)
        } else {
            viewHolder.heart.setBackgroundResource(R.drawable.heart_outline)
            Log.e("getWishlist", arrayList.get(position).wishlist)
        }

        Log.e("profileitem_condition  ", arrayList.get(position).item_condition)

        // Status "3" always shows only the sold badge. For status "1" the badge follows
        // item_condition; any other combination shows no badge.
        if (arrayList.get(position).status.equals("3")) {
            viewHolder.btn_neww.setVisibility(View.GONE)
            viewHolder.btn_pre_owned.setVisibility(View.GONE)
            viewHolder.btn_sold.setVisibility(View.VISIBLE)
        } else if (arrayList.get(position)
                .status.equals("1") && arrayList.get(position).item_condition == "Pre-Owned"
        ) {


            viewHolder.btn_pre_owned.setVisibility(View.VISIBLE)
            viewHolder.btn_neww.setVisibility(View.GONE)
            viewHolder.btn_sold.setVisibility(View.GONE)
        } else if (arrayList.get(position)
                .status.equals("1") && arrayList.get(position).item_condition == "New"
        ) {


            viewHolder.btn_pre_owned.setVisibility(View.GONE)
            viewHolder.btn_neww.setVisibility(View.VISIBLE)
            viewHolder.btn_sold.setVisibility(View.GONE)
        } else {
            viewHolder.btn_pre_owned.setVisibility(View.GONE)
            viewHolder.btn_neww.setVisibility(View.GONE)
            viewHolder.btn_sold.setVisibility(View.GONE)
        }


        // Toggles the item's wishlist flag in the list, changes the icon to match, then tells the
        // listener the item id, the new state and the position captured at bind time.
        viewHolder.ll_heart.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {


                viewHolder.heart.setBackgroundResource(R.drawable.heart_filled)

                if (arrayList[position].wishlist == "1") {
                    arrayList[position].wishlist = "0"
                    viewHolder.heart.setBackgroundResource(R.drawable.heart_outline)
                    status = "0"
                    staus_s = status
                    // The listener is called only when item_id is non-null. The flag and icon
                    // change either way.
                    arrayList.get(position).item_id?.let {
                        listener.onItemClickwishlist(
                            it, staus_s, position)
                    }


                } else {
                    arrayList[position].wishlist = "1"
                    viewHolder.heart.setBackgroundResource(R.drawable.heart_filled)
                    status = "1"
                    staus_s = status
                    arrayList.get(position).item_id?.let {
                        listener.onItemClickwishlist(
                            it, staus_s, position)
                    }


                }

            }
        })




        // Opens the product detail screen with the item id and a page tag of "profilefragment".
        viewHolder.rl_product_list.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                val intent: Intent = Intent(
                    mContext.applicationContext,
                    ProductDetailActivity::class.java
                )

                intent.putExtra("getItem_id", arrayList.get(position).item_id)
                intent.putExtra("page", "profilefragment")
                // The activity is started from the application context, which is not an Activity,
                // so Android requires the new-task flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.applicationContext.startActivity(intent);

            }
        })

    }

    /**
     * Stores the constructor arguments in the fields that binding reads.
     */
    init {
        this.mContext = mContext
        this.arrayList = arrayList
        listener = itemClickLisitener
        this.profileData = profileData
    }
}
