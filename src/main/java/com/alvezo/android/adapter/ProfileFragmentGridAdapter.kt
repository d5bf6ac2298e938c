/*
 * Fills a RecyclerView with seller cards built from a list of profile grid items. Each card shows
 * a name, two Glide-loaded images, an age label, a price with a currency prefix, a wishlist heart
 * and status badges. Tapping the heart flips the item's wishlist flag in the same list the caller
 * passed in, reports the new flag, item id and position to the listener, and redraws every row.
 * Tapping the card logs a view event and opens the product detail screen with the item's id, name,
 * position and status.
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
import com.alvezo.android.model.ProfileData
import com.alvezo.android.model.ProfileGridList
import com.alvezo.android.utilities.FbEventUtils
import com.alvezo.android.utilities.SharedPrefManager
import com.alvezo.android.view.ProductDetailActivity
import com.bumptech.glide.Glide

import java.text.DecimalFormat
import java.util.ArrayList

class ProfileFragmentGridAdapter(
    private val mContext: Context, private val arrayList: ArrayList<ProfileGridList>,
    private val listener: ItemClickLisitener,
    private val profileData: ProfileData
) : RecyclerView.Adapter<ProfileFragmentGridAdapter.ViewHolder>() {

    /**
     * Holds the wishlist flag most recently sent to the listener; it is shared by all rows and set
     * just before each call.
     */
    private var status: String = ""
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileFragmentGridAdapter.ViewHolder {
        // Inflates item_seller for every row type, since getItemViewType is not overridden and all
        // rows share one layout.
        val v = LayoutInflater.from(mContext).inflate(R.layout.item_seller, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    override fun onBindViewHolder(holder: ProfileFragmentGridAdapter.ViewHolder, position: Int) {

        holder.tv_name.text = arrayList[position].name
        Glide.with(mContext)
            .load(arrayList[position].pimage)
            .centerCrop()
            .placeholder(R.drawable.image_placeholder)
            .into(holder.img_category)
        Glide.with(mContext)
            .load(arrayList[position].user_image)
            .centerCrop()
            .placeholder(R.drawable.placeholder_profiles)
            .into(holder.img_profilepic)

        holder.tv_category_name.text = arrayList[position].item_name
        // A day_ago of "0" shows "Today", "1" shows "1 day ago", and any other string, such as
        // "5", shows "5 days ago".
        if (arrayList[position].day_ago == "0") {
            holder.tv_day_ago.text = "Today"
        } else if (arrayList[position].day_ago == "1") {
            holder.tv_day_ago.text = arrayList[position].day_ago!! + " day ago"
        } else {
            holder.tv_day_ago.text = arrayList[position].day_ago!! + " days ago"
        }
        val prc = arrayList[position].price!!
        // A price containing a dot always gets two decimals; for example, "1234.5" becomes
        // "1,234.50", and "0.5" becomes ".50" because the pattern's integer digits are optional.
        // Without a dot, "1500" is parsed as a Long and shown as "1,500". The grouping size is
        // three, taken from the digits after the last comma. The currency preference is read fresh
        // on every bind.
        if (prc.contains(".")) {
            val formatter2 = DecimalFormat("#####,###.00")
            val value = arrayList[position].price?.toBigDecimal()
            holder.tv_price.text = SharedPrefManager.getInstance(mContext)
                .getString("currency", "") + " " + formatter2.format(value)
        } else {
            val formatter = DecimalFormat("#####,###")
            val value = arrayList[position].price?.toLong()
            holder.tv_price.text = SharedPrefManager.getInstance(mContext)
                .getString("currency", "") + " " + formatter.format(value)
        }
        if (arrayList[position].wishlist == "1") {
            holder.heart.setBackgroundResource(R.drawable.heart_filled)
        } else if (arrayList[position].wishlist == "0") {
            holder.heart.setBackgroundResource(R.drawable.heart_outline)
        }

        // The lambda captures the position from this bind. The heart click updates the list entry
        // before calling the listener, so the next bind draws the new heart.
        holder.ll_heart.setOnClickListener {

            if (arrayList[position].wishlist == "1") {
                arrayList[position].wishlist = "0"
                status = "0"
                listener.onItemClickwishlist(arrayList[position].item_id!!, status, position)
            } else {
                arrayList[position].wishlist = "1"
                status = "1"
                listener.onItemClickwishlist(arrayList[position].item_id!!, status, position)
                // Only an add to the wishlist logs an event; a removal reports to the listener
                // alone.
                FbEventUtils.logAddedToWishlistEvent(
                    arrayList[position].item_id, arrayList[position].item_name,
                    "sgd", arrayList[position].price!!.toDouble(),
                    mContext
                )
            }
            // Rebinds every row rather than only this one, so each visible heart is redrawn from
            // the updated flags.
            notifyDataSetChanged()


        }


        // Status "3" shows only the sold badge; status "1" shows the badge for its condition.
        // Other combinations hide all three, so a recycled view drops the previous item's badges.
        if (arrayList[position].status == "3") {
            holder.btn_neww.visibility = View.GONE
            holder.btn_pre_owned.visibility = View.GONE
            holder.btn_sold.visibility = View.VISIBLE
        } else if (arrayList[position].status == "1" && arrayList[position].item_condition == "Pre-Owned") {
            holder.btn_pre_owned.visibility = View.VISIBLE
            holder.btn_neww.visibility = View.GONE
            holder.btn_sold.visibility = View.GONE
        } else if (arrayList[position].status == "1" && arrayList[position].item_condition == "New") {
            holder.btn_pre_owned.visibility = View.GONE
            holder.btn_neww.visibility = View.VISIBLE
            holder.btn_sold.visibility = View.GONE
        } else {
            holder.btn_pre_owned.visibility = View.GONE
            holder.btn_neww.visibility = View.GONE
            holder.btn_sold.visibility = View.GONE
        }



        // Logs the viewed-content event with the item's name, id and price before building the
        // intent.
        holder.rl_product_list.setOnClickListener {
            FbEventUtils.logViewedContentEvent(
                arrayList[position].item_name, arrayList[position].item_id, "SGD", arrayList[position].price!!.toDouble(),
                mContext
            )
            val intent = Intent(
                mContext.applicationContext,
                ProductDetailActivity::class.java
            )
            intent.putExtra("getItem_id", arrayList[position].item_id)
            intent.putExtra("getName", arrayList[position].name)
            // The position is sent as a string under "position_removed", together with the fixed
            // page tag "profilefragment".
            intent.putExtra("position_removed",position.toString())
            intent.putExtra("page","profilefragment")
            intent.putExtra("status",arrayList[position].status)

            // The activity is started from the application context, which is not an activity, so
            // Android requires FLAG_ACTIVITY_NEW_TASK here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext.applicationContext.startActivity(intent)
        }

    }

    /**
     * Looks up every child view once when the row is inflated, so later binds reuse these
     * references instead of calling findViewById again.
     */
    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var img_category: ImageView = v.findViewById(R.id.img_category)
        var tv_category_name: TextView = v.findViewById(R.id.tv_category_name)
        var tv_day_ago: TextView = v.findViewById(R.id.tv_day_ago)
        var tv_price: TextView = v.findViewById(R.id.tv_price)
        var img_profilepic: ImageView = v.findViewById(R.id.img_profilepic)
        var rl_product_list: RelativeLayout = v.findViewById(R.id.rl_product_list)
        var ll_heart: LinearLayout = v.findViewById(R.id.ll_heart)
        var btn_pre_owned: Button = v.findViewById(R.id.btn_pre_owned)
        var btn_neww: Button = v.findViewById(R.id.btn_neww)

        var heart: ImageView = v.findViewById(R.id.heart)
        var tv_name: TextView = v.findViewById(R.id.tv_name)
        var btn_sold: Button = v.findViewById(R.id.btn_sold)

    }


}
