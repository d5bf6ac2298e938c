/*
 * Shows the crop layout and stores the launching intent's crop_uri extra in cropUrl, or an empty
 * string when it is absent.
 */
package com.alvezo.android.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.alvezo.android.R

class CropActivity : AppCompatActivity() {
    var cropUrl:String=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crop)
        cropUrl = intent.getStringExtra("crop_uri") ?: ""
    }
}
