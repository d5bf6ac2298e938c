/*
 * Opens SellProductActivity on click and copies the owner activity's product fields into the
 * intent as extras under fixed keys: images list, id, category, name, condition, price,
 * negotiability and description.
 */
package com.alvezo.android.view

import android.content.Intent
import android.view.View
import com.example.loginretrofit.activities.helper.goto
import java.io.Serializable

class SellProductClickListener(private val owner: SellerApiCallback) : View.OnClickListener {

    override fun onClick(view: View?) {
        // The cast throws ClassCastException if myarrayList is not Serializable, and the receiving
        // screen must read these exact key strings.
        goto(owner.activity, Intent(Intent(owner.activity.applicationContext, SellProductActivity::class.java))
                .putExtra("imagesarray", owner.activity.myarrayList as Serializable)
                .putExtra("productdetail", "productdetail")
                .putExtra("getItem_id", owner.activity.getItem_id)
                .putExtra("item_category", owner.activity.item_category)
                .putExtra("name_s", owner.activity.item_name_s)
                .putExtra("item_condition_s", owner.activity.item_condition_s)
                .putExtra("price_actual", owner.activity.price_actual)
                .putExtra("is_negotiable", owner.activity.is_negotiable)
                .putExtra("description_s", owner.activity.description_s))
    }
}
