/*
 * Pages through a list of ads, loads each image with Glide and routes a tap by the ad's type
 * field. A "product" ad with no url opens the product detail screen for its item_id, and a "url"
 * ad opens its url with a view intent. Any other type opens the seller profile, using item_id as
 * the seller id. The listener hears about the tap, with position and ads_id as strings, only in
 * the first two cases. Each page's inflated view is itself the page key that the pager uses.
 */
package com.alvezo.android.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.alvezo.android.R
import com.alvezo.android.model.BrowseViewPagerList
import com.alvezo.android.view.ProductDetailActivity
import com.alvezo.android.view.SellerProfileActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

class AddViewPagerAdapter(
    private val context: Context,
    private val imageList: List<BrowseViewPagerList>,
    private val listener: AdsInterface
) : PagerAdapter() {

    /**
     * Shared by every page; DiskCacheStrategy.ALL keeps both the source and the transformed images
     * in the disk cache.
     */
    var requestOptions: RequestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)

    override fun getCount(): Int {
        return imageList.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(R.layout.item_add, container, false)

        Glide.with(context).load(imageList[position].ads_image).apply(requestOptions).centerCrop()
            .into(view.findViewById<ImageView>(R.id.image_view))

        // The view is added here because destroyItem later removes this same view from the
        // container.
        container.addView(view)

        view.findViewById<ImageView>(R.id.image_view).setOnClickListener {
            if(imageList[position].type.equals("product")) {
                // A product ad that carries a non-empty url takes no action on tap.
                if (imageList[position].url.isNullOrEmpty()) {
                    val intent =
                        Intent(context.applicationContext, ProductDetailActivity::class.java)
                    // Started from the application context, which is not an activity, so the
                    // new-task flag is required.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("getItem_id", imageList[position].item_id)
                    context.applicationContext.startActivity(intent)
                    listener.onItemClick("$position", imageList[position].ads_id.toString())
                }
            }else if(imageList[position].type.equals("url")){
                val intent = Intent(Intent.ACTION_VIEW,
                    Uri.parse(imageList[position].url))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.applicationContext.startActivity(intent)
                listener.onItemClick("$position", imageList[position].ads_id.toString())
            }else{
                // Uses the adapter's own context without the new-task flag, and the listener is
                // not notified in this branch.
                val intent = Intent(context, SellerProfileActivity::class.java)
                intent.putExtra("seller_id", imageList[position].item_id)
                context.startActivity(intent)
            }
        }
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the view itself, so a page matches its object only when they are
        // the same view.
        return view == obj
    }

    interface AdsInterface {
        fun onItemClick(position: String, ads_id: String)
    }

}
