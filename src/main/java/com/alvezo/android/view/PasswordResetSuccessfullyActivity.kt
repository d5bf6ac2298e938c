/*
 * Final screen of the password reset flow, with one button that opens the login screen. The
 * button's intent clears the existing task, so login becomes the only activity left on the stack,
 * and finish() also ends this screen. Because back presses are ignored, the button is the only way
 * forward.
 */
package com.alvezo.android.view

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

import com.alvezo.android.R

class PasswordResetSuccessfullyActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password_reset_successfully)

        findViewById<AppCompatButton>(R.id.btn_loginnow).setOnClickListener(this)

    }

    override fun onClick(view: View) {
        // This activity is the click listener for the button, so the clicked view is compared with
        // the button to filter out any other view.
        if (view == findViewById<AppCompatButton>(R.id.btn_loginnow)) {
            // NEW_TASK combined with CLEAR_TASK empties the existing task before LoginActivity
            // starts, so pressing back from login cannot return to this screen or to earlier ones.
            startActivity(
                Intent(
                    applicationContext,
                    LoginActivity::class.java
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                ).addFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
                ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
            finish()
        }
    }

    // Back navigation is disabled on this screen.
    override fun onBackPressed() {
    }

}
