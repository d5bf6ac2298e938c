/*
 * Shows one image from the URL passed in the launching intent under "image_url_chat", loaded by
 * Glide into the image view, and closes when the back image is tapped.
 */
package com.alvezo.android.view

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.alvezo.android.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

class ViewImageActivity : AppCompatActivity() {

    /**
     * DiskCacheStrategy.ALL lets Glide keep both the downloaded data and the transformed image on
     * disk.
     */
    var requestOptions: RequestOptions = RequestOptions().diskCacheStrategy(
        DiskCacheStrategy.ALL)
    var image:String=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_image)

        findViewById<ImageView>(R.id.imgBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // Without this extra the image view stays empty.
        if(intent.hasExtra("image_url_chat"))
        {
            image = intent.getStringExtra("image_url_chat")
            Glide.with(this).load(image).apply(requestOptions).centerCrop().into(findViewById<ImageView>(R.id.imgView))
        }
    }
}
