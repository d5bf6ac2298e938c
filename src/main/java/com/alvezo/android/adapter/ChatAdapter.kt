/*
 * Binds a list of ChatBean messages to rows that all use one layout holding sender and receiver
 * bubbles, quote cards, status cards, avatars and a date header. For each row, onBindViewHolder
 * first passes every optional view to hide, then passes the ones this message needs to visible,
 * chosen by msg_type and by whether the message's s_id equals user_id. Avatars depend on whether
 * the current user is the seller: the user's own picture comes from SharedPrefManager, and the
 * other party's picture is buyer_image or seller_image. The date header and the avatars compare
 * each message with the one before it in lists, so the list order decides what shows. Tapping an
 * image bubble opens ViewImageActivity with the message url.
 */
package com.alvezo.android.adapter

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.alvezo.android.R
import com.alvezo.android.model.ChatBean
import com.alvezo.android.utilities.SharedPrefManager
import com.alvezo.android.view.SellerProfileActivity
import com.alvezo.android.view.ViewImageActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.example.loginretrofit.activities.helper.convertToCurrentTime
import com.example.loginretrofit.activities.helper.formatDateTime
import com.example.loginretrofit.activities.helper.hide
import com.example.loginretrofit.activities.helper.visible
import de.hdodenhof.circleimageview.CircleImageView
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * lists is only read, by index, and never changed here. user_id is compared with each message's
 * s_id to choose the sender or receiver side. seller_ID is compared with user_id to choose which
 * stored image belongs to the other party.
 */
class ChatAdapter(
    var context: Context,
    private var lists: List<ChatBean>,
    private var user_id: String,
    private var buyer_image: String,
    private var seller_image: String,
    private var seller_ID: String
) : RecyclerView.Adapter<ChatAdapter.ViewHolder>() {
    /**
     * Created on first access, which is the first bind, so the context passed in must still be
     * usable then.
     */
    public val prefs: SharedPrefManager by lazy { SharedPrefManager.getInstance(context) }
    /**
     * A single field shared by all rows; it is overwritten with the stored "profile_pic" value at
     * the start of every bind, and stays empty until the first bind.
     */
    var myProfile = ""
    /**
     * Shared scratch value: the seller notification text read back from the layout just before the
     * check icon span is added to it.
     */
    var originalText = ""
    var TAG = "ChatAdapter "
    /**
     * One options object reused by every Glide load in this adapter, chat images and avatars
     * alike; DiskCacheStrategy.ALL keeps both the source and the transformed image on disk.
     */
    var requestOptions: RequestOptions =
        RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)

    /**
     * Holds no view references, so every bind looks up each view again with findViewById on
     * itemView.
     */
    class ViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {}

    /**
     * Every row inflates the same layout whatever the message type; viewType is not read, and this
     * adapter does not override getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_userchat, parent, false)
        )
    }

    /**
     * Steps run in a fixed order: read the profile picture, compute the clock time, reset the
     * optional views, apply the quote branches, then text or image, then accept and reject, then
     * avatars, the date header and the image click handlers. A later branch can show a view that
     * an earlier one left hidden.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        myProfile = prefs.getString("profile_pic", "").toString()
        // The row and both bubble containers are tagged with the bind position; this method itself
        // never reads these tags back.
        holder.itemView.findViewById<RelativeLayout>(R.id.rlSender).tag = position
        holder.itemView.findViewById<RelativeLayout>(R.id.rlReceive).tag = position
        holder.itemView.tag = position
        val chatBean = this.lists[position]
        val time: String? = convertToCurrentTime(chatBean.date_added)
        // convertToCurrentTime is expected to return "date time" separated by one space, and
        // dateTimeParts[1] is the time part. A null result throws here, and a string without a
        // space throws on dateTimeParts[1].
        val dateTimeParts: List<String> = time?.split(" ")!!
        // Reformats the time part from the 24-hour pattern HH:mm:ss to hh:mm a, so 14:05:09
        // becomes 02:05 PM. The result is shared by the text and image branches below.
        val clockTime: String =
            formatDateTime(dateTimeParts[1], "HH:mm:ss", "hh:mm a")
        // Reset every optional section before any branch runs, because a recycled holder still
        // carries the visibility set for the message it showed before.
        hide(holder.itemView.findViewById<RelativeLayout>(R.id.rlReceive))
        hide(holder.itemView.findViewById<AppCompatTextView>(R.id.tvReceive))
        hide(holder.itemView.findViewById<RelativeLayout>(R.id.rlSender))
        hide(holder.itemView.findViewById<AppCompatTextView>(R.id.tvSender))
        hide(holder.itemView.findViewById<CardView>(R.id.c1_made_offer_sendoffer))
        hide(holder.itemView.findViewById<CardView>(R.id.rl_buyer_acceptquote))
        hide(holder.itemView.findViewById<CardView>(R.id.rl_seller_acceptquote))
        hide(holder.itemView.findViewById<CardView>(R.id.rl_buyer_notifiy))
        hide(holder.itemView.findViewById<CardView>(R.id.rl_seller_notifiy))
        hide(holder.itemView.findViewById<CardView>(R.id.rl_buyer_reject))
        hide(holder.itemView.findViewById<CardView>(R.id.rl_seller_reject))
        hide(holder.itemView.findViewById<CircleImageView>(R.id.imgsender))
        hide(holder.itemView.findViewById<CircleImageView>(R.id.imgreceiver))
        // Offer-edit message: if the current user sent it, the offer card and the seller
        // notification, with its check icon, are used; otherwise the buyer notification and the
        // offer card are used. Both show msg in sendQuotemsg.
        if (chatBean.msg_type.equals("edit_quote")) {

            if (chatBean.s_id.equals(user_id)) {
                visible(holder.itemView.findViewById<CardView>(R.id.c1_made_offer_sendoffer))
                holder.itemView.findViewById<TextView>(R.id.sendQuotemsg)
                    .setText(chatBean.msg)
                visible(holder.itemView.findViewById<CardView>(R.id.rl_seller_notifiy))
                // toString drops any span set on an earlier bind of this recycled view, so the
                // icon is applied to plain text and never stacks.
                originalText =
                    holder.itemView.findViewById<TextView>(R.id.rl_seller_notifiy_text).getText()
                        .toString()
                // Create a SpannableString with the original text
                val spannableString = SpannableString(originalText)

                // Load the checked drawable
                val checkedDrawable: Drawable =
                    holder.itemView.resources.getDrawable(R.drawable.checked)
                // ImageSpan sizes itself from the drawable bounds, so without this call the icon
                // would take no space; it is drawn as a 40 by 40 pixel square.
                checkedDrawable.setBounds(0, 0, 40, 40)

                // Create an ImageSpan to insert the drawable
                val imageSpan = ImageSpan(checkedDrawable)

                // Replace the character at index 7 with the imageSpan
                spannableString.setSpan(imageSpan, 7, 8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                // Set the SpannableString to the seller notification text view
                holder.itemView.findViewById<TextView>(R.id.rl_seller_notifiy_text)
                    .setText(spannableString)

            } else {

                visible(holder.itemView.findViewById<CardView>(R.id.rl_buyer_notifiy))
                visible(holder.itemView.findViewById<CardView>(R.id.c1_made_offer_sendoffer))
                holder.itemView.findViewById<TextView>(R.id.sendQuotemsg)
                    .setText(chatBean.msg)
            }


        }
        // Quote message: an empty or null price shows only the offer card on either side. With a
        // price, the sender also gets the seller notification with the check icon, and the other
        // party gets the buyer notification.
        if (chatBean.msg_type.equals("quote")) {

            if (chatBean.s_id.equals(user_id)) {
                if (chatBean.price.isNullOrEmpty()) {
                    visible(holder.itemView.findViewById<CardView>(R.id.c1_made_offer_sendoffer))
                    holder.itemView.findViewById<TextView>(R.id.sendQuotemsg)
                        .setText(chatBean.msg)
                } else {
                    visible(holder.itemView.findViewById<CardView>(R.id.c1_made_offer_sendoffer))
                    holder.itemView.findViewById<TextView>(R.id.sendQuotemsg)
                        .setText(chatBean.msg)
                    visible(holder.itemView.findViewById<CardView>(R.id.rl_seller_notifiy))
                    originalText =
                        holder.itemView.findViewById<TextView>(R.id.rl_seller_notifiy_text).getText()
                            .toString()
                    // Create a SpannableString with the original text
                    val spannableString = SpannableString(originalText)

                    // Load the checked drawable
                    val checkedDrawable: Drawable =
                        holder.itemView.resources.getDrawable(R.drawable.checked)
                    checkedDrawable.setBounds(0, 0, 40, 40)

                    // Create an ImageSpan to insert the drawable
                    val imageSpan = ImageSpan(checkedDrawable)

                    // Replace the character at index 7 with the imageSpan
                    spannableString.setSpan(imageSpan, 7, 8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                    // Set the SpannableString to the seller notification text view
                    holder.itemView.findViewById<TextView>(R.id.rl_seller_notifiy_text)
                        .setText(spannableString)

                }

            } else {

                if (chatBean.price.isNullOrEmpty()) {
                    visible(holder.itemView.findViewById<CardView>(R.id.c1_made_offer_sendoffer))
                    holder.itemView.findViewById<TextView>(R.id.sendQuotemsg)
                        .setText(chatBean.msg)
                } else {
                    visible(holder.itemView.findViewById<CardView>(R.id.rl_buyer_notifiy))
                    visible(holder.itemView.findViewById<CardView>(R.id.c1_made_offer_sendoffer))
                    holder.itemView.findViewById<TextView>(R.id.sendQuotemsg)
                        .setText(chatBean.msg)
                }
            }


        }
        // Text and image messages
        if (chatBean.s_id.equals(this.user_id)) {
            if (chatBean.msg_type.equals("text")) {
                hide(holder.itemView.findViewById<RelativeLayout>(R.id.rlReceive))
                visible(holder.itemView.findViewById<AppCompatTextView>(R.id.tvSender))
                hide(holder.itemView.findViewById<AppCompatImageView>(R.id.ivSender))
                visible(holder.itemView.findViewById<RelativeLayout>(R.id.rlSender))
                visible(holder.itemView.findViewById<AppCompatTextView>(R.id.tvSender))
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvSender)
                    .setText(chatBean.msg)
                // The clock time goes in the sender's time label; for image messages it is set
                // only when a url is present.
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvTimeSender).text = clockTime
            } else if (chatBean.msg_type.equals("image")) {
                hide(holder.itemView.findViewById<AppCompatTextView>(R.id.tvSender))
                visible(holder.itemView.findViewById<AppCompatImageView>(R.id.ivSender))
                visible(holder.itemView.findViewById<RelativeLayout>(R.id.rlSender))
                hide(holder.itemView.findViewById<RelativeLayout>(R.id.rlReceive))
                // With an empty or null url, no image load is started and the time label is not
                // written on this bind.
                if (!chatBean.url.isNullOrEmpty()) {

                    visible(holder.itemView.findViewById<AppCompatImageView>(R.id.ivSender))
                    visible(holder.itemView.findViewById<AppCompatTextView>(R.id.tvTimeSender))

                    Glide.with(holder.itemView.context).load(chatBean.url)
                        .apply(requestOptions).centerCrop()
                        .into(holder.itemView.findViewById<AppCompatImageView>(R.id.ivSender))
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tvTimeSender).text = clockTime

                }
            }
        } else if (chatBean.msg_type.equals("text")) {
            visible(holder.itemView.findViewById<AppCompatTextView>(R.id.tvReceive))
            hide(holder.itemView.findViewById<AppCompatImageView>(R.id.ivReceive))

            hide(holder.itemView.findViewById<RelativeLayout>(R.id.rlSender))
            visible(holder.itemView.findViewById<RelativeLayout>(R.id.rlReceive))
            holder.itemView.findViewById<AppCompatTextView>(R.id.tvReceive)
                .setText(chatBean.msg)
            holder.itemView.findViewById<AppCompatTextView>(R.id.tvTimeReceive).text = clockTime
        } else if (chatBean.msg_type.equals("image")) {
            hide(holder.itemView.findViewById<AppCompatTextView>(R.id.tvReceive))
            visible(holder.itemView.findViewById<AppCompatImageView>(R.id.ivReceive))
            hide(holder.itemView.findViewById<RelativeLayout>(R.id.rlSender))
            visible(holder.itemView.findViewById<RelativeLayout>(R.id.rlReceive))
            // Receive-side image: the same url guard as the sender side; the image is loaded
            // centre-cropped into ivReceive.
            if (!chatBean.url.isNullOrEmpty()) {
                hide(holder.itemView.findViewById<AppCompatImageView>(R.id.ivSender))
                visible(holder.itemView.findViewById<AppCompatImageView>(R.id.ivReceive))
                visible(holder.itemView.findViewById<AppCompatTextView>(R.id.tvTimeReceive))
                Glide.with(holder.itemView.context).load(chatBean.url).apply((requestOptions))
                    .centerCrop()
                    .into(holder.itemView.findViewById<AppCompatImageView>(R.id.ivReceive))
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvTimeReceive).text = clockTime
            }

        }
        //Accept quote
        if (chatBean.msg_type.equals("accept_quote") && chatBean.s_id.equals(this.user_id)) {
            visible(holder.itemView.findViewById<CardView>(R.id.rl_seller_acceptquote))
            visible(holder.itemView.findViewById<CardView>(R.id.r1_s1_acceptOffer))
            holder.itemView.findViewById<TextView>(R.id.tvOfferAccept)
                .setText(chatBean.msg)
        }
        if (chatBean.msg_type.equals("accept_quote") && !chatBean.s_id.equals(this.user_id)) {
            visible(holder.itemView.findViewById<CardView>(R.id.rl_buyer_acceptquote))
            visible(holder.itemView.findViewById<CardView>(R.id.r1_s1_acceptOffer))
            holder.itemView.findViewById<TextView>(R.id.tvOfferAccept)
                .setText(chatBean.msg)
        }
        //reject quote

        if (chatBean.msg_type.equals("reject_quote") && !chatBean.s_id.equals(this.user_id)) {
            visible(holder.itemView.findViewById<CardView>(R.id.rl_buyer_reject))
            holder.itemView.findViewById<TextView>(R.id.tvOfferRejected)
                .setText(chatBean.msg)
        }
        if (chatBean.msg_type.equals("reject_quote") && chatBean.s_id.equals(this.user_id)) {
            visible(holder.itemView.findViewById<CardView>(R.id.rl_seller_reject))
            holder.itemView.findViewById<TextView>(R.id.tvOfferRejected)
                .setText(chatBean.msg)
        }
        // True when the current user is the listing's seller.
        if (seller_ID.equals(user_id)) {

            // The current user's own message gets their stored profile picture in imgreceiver.
            if (user_id.equals(chatBean.s_id)) {
                Glide.with(holder.itemView.context).load(myProfile)
                    .centerCrop().apply((requestOptions))
                    .placeholder(R.drawable.placeholder_profiles)
                    .into(holder.itemView.findViewById<CircleImageView>(R.id.imgreceiver))
                // An avatar becomes visible only when the sender differs from the previous
                // message, so for s_id values A, A, B only the third row shows one. Row 0 never
                // shows an avatar, here or in the branches below.
                if (position != 0 && lists[position].s_id != lists[position - 1].s_id) {
                    visible(holder.itemView.findViewById<CircleImageView>(R.id.imgreceiver))
                }
            } else {


                // The current user is the seller, so the other party's avatar is buyer_image.
                Glide.with(holder.itemView.context).load(buyer_image)
                    .centerCrop().apply((requestOptions))
                    .placeholder(R.drawable.placeholder_profiles)
                    .into(holder.itemView.findViewById<CircleImageView>(R.id.imgsender))
                if (position == 0) {
                } else if (lists[position].s_id != lists[position - 1].s_id) {
                    visible(holder.itemView.findViewById<CircleImageView>(R.id.imgsender))
                }

                // A tap opens SellerProfileActivity with this message's s_id under "seller_id".
                // The listener is attached only in this branch.
                holder.itemView.findViewById<CircleImageView>(R.id.imgsender).setOnClickListener {
                    val i = Intent(
                        holder.itemView.context,
                        SellerProfileActivity::class.java
                    )
                    // NEW_TASK is required because the activity is started from the application
                    // context, which is not an Activity.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    i.putExtra("seller_id", chatBean.s_id)
                    holder.itemView.context.applicationContext.startActivity(i)
                }
            }

        } else {

            // The current user is not the seller, so the other party's avatar is seller_image and
            // the user's own messages use the stored picture.
            if (user_id.equals(chatBean.s_id)) {
                Glide.with(holder.itemView.context).load(myProfile)
                    .centerCrop().apply((requestOptions))
                    .placeholder(R.drawable.placeholder_profiles)
                    .into(holder.itemView.findViewById<CircleImageView>(R.id.imgreceiver))
                if (position == 0) {

                } else if (lists[position].s_id != lists[position - 1].s_id) {
                    visible(holder.itemView.findViewById<CircleImageView>(R.id.imgreceiver))
                }

            } else {
                Glide.with(holder.itemView.context).load(seller_image)
                    .centerCrop().apply((requestOptions))
                    .placeholder(R.drawable.placeholder_profiles)
                    .into(holder.itemView.findViewById<CircleImageView>(R.id.imgsender))
                if (position == 0) {
                } else if (lists[position].s_id != lists[position - 1].s_id) {
                    visible(holder.itemView.findViewById<CircleImageView>(R.id.imgsender))
                }
            }
        }

        // Date header: shown only when this message's date part, the text before the first space
        // in date_added, differs from the previous message's. It is also shown on row 0 and when
        // the list has a single message.
        if (chatBean.date_added != "") {
            try {
                if (lists.size > 1) {
                    if (position != 0) {
                        val date = lists[position].date_added.split(" ")
                        val pDate = lists[position - 1].date_added.split(" ")
                        // Only the date part is compared, so two messages at different times on
                        // the same day share one header.
                        if (pDate[0].equals(date[0])) {
                            holder.itemView.findViewById<RelativeLayout>(R.id.rlTime).visibility =
                                View.GONE
                        } else {
                            holder.itemView.findViewById<RelativeLayout>(R.id.rlTime).visibility =
                                View.VISIBLE
                        }
                    } else
                        holder.itemView.findViewById<RelativeLayout>(R.id.rlTime).visibility =
                            View.VISIBLE
                } else
                    holder.itemView.findViewById<RelativeLayout>(R.id.rlTime).visibility =
                        View.VISIBLE

                // Reformats the full timestamp to the day-level pattern dd MMM yyyy, for example
                // 14 Mar 2021. It is then compared as a string with today and yesterday formatted
                // the same way.
                val messageDate: String = formatDateTime(
                    chatBean.date_added, "yyyy-MM-dd HH:mm:ss",
                    "dd MMM yyyy"
                )
                val cal = Calendar.getInstance()
                val cal2 =
                    Calendar.getInstance()
                // Calendar subtracts one day across month and year boundaries, so on the 1st of a
                // month yesterday is the last day of the previous month.
                cal2.add(Calendar.DATE, -1)
                val format =
                    SimpleDateFormat("dd MMM yyyy")
                //Compare with current date and yesterday date
                val currentDate = format.format(cal.time)
                val yesterday = format.format(cal2.time)
                if (messageDate.equals(currentDate)) {
                    //Show Today
                    holder.itemView.findViewById<TextView>(R.id.tvtime).text =
                        holder.itemView.context.getString(R.string.today)
                } else if (messageDate.equals(yesterday)) {
                    //Show Yesterday
                    holder.itemView.findViewById<TextView>(R.id.tvtime).text =
                        holder.itemView.context.getString(R.string.yesterday)
                } else
                    holder.itemView.findViewById<TextView>(R.id.tvtime).text = messageDate
            } catch (ex: Exception) {
                // Any failure in this block, such as a parse error or a date without a space, is
                // only printed, and the header text keeps whatever value it had before.
                ex.printStackTrace()
            }
        }

        // The listeners are set again on every bind and read lists at the position captured for
        // this bind, so each tap passes that message's url to ViewImageActivity.
        holder.itemView.findViewById<AppCompatImageView>(R.id.ivSender).setOnClickListener {
            val i = Intent(context, ViewImageActivity::class.java)
            i.putExtra("image_url_chat", lists[position].url)
            context.startActivity(i)
        }
        holder.itemView.findViewById<AppCompatImageView>(R.id.ivReceive).setOnClickListener {
            val i = Intent(context, ViewImageActivity::class.java)
            i.putExtra("image_url_chat", lists[position].url)
            context.startActivity(i)
        }
    }

    /**
     * One row per message, with no extra header or footer rows.
     */
    override fun getItemCount(): Int {
        return this.lists.size
    }


}
