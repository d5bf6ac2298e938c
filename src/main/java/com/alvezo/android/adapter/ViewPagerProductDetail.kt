/*
 * Pages through a list of product images in a ViewPager. For each page it inflates a layout, loads
 * that position's image into it with Glide and returns the view as the page key. destroyItem
 * removes the view again, and isViewFromObject matches pages by identity. A shared companion field
 * keeps an image URL that other code can read.
 */
package com.alvezo.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.alvezo.android.R
import com.alvezo.android.model.DataModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

class ViewPagerProductDetail(context: Context, imageList: ArrayList<DataModel>) : PagerAdapter() {
    private val context: Context
    private val imageList: ArrayList<DataModel>
    override fun getCount(): Int {
        return imageList.size
    }

    /**
     * Glide caches every form of the image on disk, and the page view goes into the container
     * before it is returned.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.item_view_pager_product_detail, container, false)
        Glide.with(context).load(imageList[position].image)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.image_placeholder)
            .into(view.findViewById<ImageView>(R.id.image_view))
        // Every call writes the first list image, whatever the position, so the list must not be
        // empty.
        item_image=imageList[0].image
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * This works because instantiateItem returns the page view itself as its key.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    /**
     * Shared by all instances, and it keeps its last value after the adapter is gone.
     */
    companion object {
        var item_image = ""
    }

    init {
        this.context = context
        this.imageList = imageList
    }
}
