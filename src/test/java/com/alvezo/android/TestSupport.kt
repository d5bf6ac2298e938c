package com.alvezo.android

import android.app.Activity
import android.os.Looper
import android.widget.EditText
import backend.StandInServer
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

/** The stand-in backend, started once for all tests, with the app's address settings on it. */
object Backend {
    /**
     * Lazy, so the server starts once per test process, on first use.
     */
    val server: StandInServer by lazy { StandInServer.start(0, 0).also { it.applySettings() } }

    /** Calls the API as the app does (POST user/ with a JSON body) and returns the reply. */
    fun call(body: Map<String, String>, token: String = ""): JSONObject {
        val connection = URL(server.baseUrl() + "user/").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("HTTP_APPKEY", token)
        connection.outputStream.use { it.write(JSONObject(body).toString().toByteArray()) }
        return JSONObject(connection.inputStream.bufferedReader().readText())
    }

    /** The last OTP the server logged for this mobile number. */
    fun otpFor(mobile: String): String =
        server.log().last { it.startsWith("OTP ") && it.contains(mobile) }.substringAfterLast(": ").trim()
}

/** Runs the main looper until [done] holds (callbacks from the network arrive there), for at most 30 s. */
fun awaitMain(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (true) {
        // Network callbacks are posted to the main looper, so it must run for them to arrive.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        // The short sleep lets background threads deliver before the next check.
        Thread.sleep(10)
    }
}

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

fun Activity.click(id: Int) = findViewById<android.view.View>(id).performClick()

/**
 * Null when no toast has been shown.
 */
fun lastToast(): String? = ShadowToast.getTextOfLatestToast()
