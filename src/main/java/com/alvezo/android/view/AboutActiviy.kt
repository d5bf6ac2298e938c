/*
 * Shows a web page inside this screen. The address comes from one of three string extras on the
 * launching intent, the page loads with JavaScript and zoom enabled, and the back button closes
 * the screen.
 */
package com.alvezo.android.view

import android.os.Bundle
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView

import com.alvezo.android.R

class AboutActiviy : AppCompatActivity(){
    /**
     * Stays as the empty string when none of the three extras holds a value.
     */
    var webview_url = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_activiy)

        // Extras are checked in a fixed order: helpcenter, then termsofcenter, then aboutus. The
        // first one holding a non-null string supplies the address, and any later ones are
        // ignored.
        if (intent.getStringExtra("helpcenter") != null) {
            webview_url = if (intent.hasExtra("helpcenter")) {
                intent.getStringExtra("helpcenter")!!
            } else {
                ""
            }
        } else if (intent.getStringExtra("termsofcenter") != null) {
            webview_url = if (intent.hasExtra("termsofcenter")) {
                intent.getStringExtra("termsofcenter")!!
            } else {
                ""
            }
        } else if (intent.getStringExtra("aboutus") != null) {
           webview_url =  if (intent.hasExtra("aboutus")) {
                intent.getStringExtra("aboutus")!!
            } else {
                ""
            }
        }
        findViewById<WebView>(R.id.webView).settings.apply {
            javaScriptEnabled = true
        }

        findViewById<WebView>(R.id.webView).settings.setSupportZoom(true)
        findViewById<WebView>(R.id.webView).settings.builtInZoomControls = true
        findViewById<WebView>(R.id.webView).settings.displayZoomControls = true
        // Cache and history are cleared before loading, so each opening fetches the page afresh
        // and the WebView starts with no back history.
        findViewById<WebView>(R.id.webView).clearCache(true)
        findViewById<WebView>(R.id.webView).clearHistory()
        findViewById<WebView>(R.id.webView).isHorizontalScrollBarEnabled = false
        findViewById<WebView>(R.id.webView).loadUrl(webview_url)

        findViewById<AppCompatImageView>(R.id.back_button).setOnClickListener {
            finish()

        }
    }
}
