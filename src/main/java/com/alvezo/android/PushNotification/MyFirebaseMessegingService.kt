/*
 * Receives Firebase Cloud Messaging callbacks: it stores each refreshed device token through
 * SharedPrefManager and turns each data message into a system notification. onMessageReceived
 * copies payload keys into the service's fields and then calls showNotification. showNotification
 * reads those fields, picks a target activity and extras by the type key, sends local broadcasts
 * to in-process listeners, and posts the notification. Because the two methods share these fields,
 * they must be filled before showNotification runs, and each new message overwrites the previous
 * one's values.
 */
package com.alvezo.android.PushNotification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.alvezo.android.R
import com.alvezo.android.utilities.SharedPrefManager
import com.alvezo.android.view.ChatScreenActivity
import com.alvezo.android.view.HomeScreenActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.util.Random

class MyFirebaseMessegingService : FirebaseMessagingService() {

    companion object {
        private var TAG = "MyFirebaseMsgService"
    }

    /**
     * Lazy, so getInstance(this) runs on first use, after the service's context is attached,
     * rather than during construction.
     */
    val prefs: SharedPrefManager by lazy {
        SharedPrefManager.getInstance(this)
    }
    var auth_token: String = ""
    internal var body: String? = null
    internal var data: String? = null
    internal var intent: Intent? = null
    lateinit var description: EditText
    lateinit var cancel: TextView
    lateinit var price: Button
    var b = false
    /**
     * These string fields are written by onMessageReceived and read by showNotification. seller_id
     * comes from the r_id key and buyer_id from s_id.
     */
    var buyer_id: String = ""
    var seller_id: String = ""
    var getItem_id: String = ""
    var type: String = ""
    var item_name: String = ""
    /**
     * The token is only stored locally under "device_token"; no server call is made here.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        sendRegistrationToServer(token)
        Log.e("devicetoken", "Device token refreshed")
    }

    /**
     * The double-bang throws on null, though the one caller in this class passes a non-null token.
     */
    private fun sendRegistrationToServer(token: String?) {
        val sharedPreferences = SharedPrefManager.getInstance(this)
        sharedPreferences.setString("device_token",token!!)
        Log.e("deviceid", "Device token stored")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
         Log.e(TAG, "From: " + remoteMessage.data.toString())
        // A missing key yields the four-letter string null rather than a Kotlin null, because
        // toString is called on the nullable map value. With no type key, the message falls
        // through to the final else branch.
        seller_id = remoteMessage.data.get("r_id").toString()
        buyer_id = remoteMessage.data.get("s_id").toString()
        getItem_id = remoteMessage.data.get("item_id").toString()
        type = remoteMessage.data.get("type").toString()
        Log.e("firebasetype", remoteMessage.data.toString())
        Log.e("firebasetype", type)

        item_name = remoteMessage.data.get("item_name").toString()

        // An empty data map still overwrites the fields above, but no notification is posted.
        if (remoteMessage.data.isNotEmpty()) {
            showNotification(remoteMessage)
        }
    }

    private fun showNotification(remoteMessage: RemoteMessage) {
        // The comparisons are exact and case-sensitive. send_quote, Message and Chat all open
        // ChatScreenActivity with the same extras and quote_status 0; send_quote also broadcasts
        // MessageNot before Message.
        if (type.equals("send_quote")){
            intent = Intent(this, ChatScreenActivity::class.java)
            intent!!.putExtra("buyer_id", buyer_id)
            intent!!.putExtra("seller_id", seller_id)
            intent!!.putExtra("getItem_id", getItem_id)
            intent!!.putExtra("quote_status", "0")
            intent!!.putExtra("item_name", item_name)
            intent!!.putExtra("buyer_image", remoteMessage.data.get("user_image"))

            // LocalBroadcastManager delivers only to receivers registered in this process at send
            // time, so a screen that is not listening misses the update.
            val intentNotification = Intent("MessageNot")
            LocalBroadcastManager.getInstance(this).sendBroadcast(intentNotification)

            val intentNotification1 = Intent("Message")
            LocalBroadcastManager.getInstance(this).sendBroadcast(intentNotification1)

        }else if (type.equals("Message")){
            intent = Intent(this, ChatScreenActivity::class.java)
            intent!!.putExtra("buyer_id", buyer_id)
            intent!!.putExtra("seller_id", seller_id)
            intent!!.putExtra("getItem_id", getItem_id)
            intent!!.putExtra("quote_status", "0")
            intent!!.putExtra("item_name", item_name)
            intent!!.putExtra("buyer_image", remoteMessage.data.get("user_image"))

            val intentNotification = Intent("Message")
            LocalBroadcastManager.getInstance(this).sendBroadcast(intentNotification)

        }else if (type.equals("Chat")){
            intent = Intent(this, ChatScreenActivity::class.java)
            intent!!.putExtra("buyer_id", buyer_id)
            intent!!.putExtra("seller_id", seller_id)
            intent!!.putExtra("getItem_id", getItem_id)
            intent!!.putExtra("quote_status", "0")
            intent!!.putExtra("item_name", item_name)
            intent!!.putExtra("buyer_image", remoteMessage.data.get("user_image"))

            val intentNotification = Intent("Message")
            LocalBroadcastManager.getInstance(this).sendBroadcast(intentNotification)

        }else if (type.equals("send_review")){
            val intentNotification = Intent("MessageNot")
            LocalBroadcastManager.getInstance(this).sendBroadcast(intentNotification)

            intent = Intent()

        }else if (type.equals("accept_quote")){
            intent = Intent(this, HomeScreenActivity::class.java)
            intent!!.putExtra("accept_quote", "accept_quote")
            intent!!.putExtra("buyer_id", buyer_id)
            intent!!.putExtra("seller_id", seller_id)
            intent!!.putExtra("getItem_id", getItem_id)
            val intentNotification = Intent("MessageNot")
            LocalBroadcastManager.getInstance(this).sendBroadcast(intentNotification)

        }else{
            intent = Intent(this, HomeScreenActivity::class.java)
            intent!!.putExtra("notification","notification")
            intent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // The id falls in 0 to 59999. Two messages that draw the same value share one notification
        // slot, and the later one replaces the earlier on screen.
        val notificationId = Random().nextInt(60000)
        // The notification's id is the request code, so each notification keeps its own intent and
        // extras; with FLAG_ONE_SHOT the pending intent works for one tap only.
        val pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                PendingIntent.FLAG_ONE_SHOT)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // Channels exist only from Android O. Creating a channel whose id already exists keeps its
        // current settings, so repeating this for each message adds no new channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(NotificationChannel("my_notification_channel", "Default channel", NotificationManager.IMPORTANCE_DEFAULT))
        }
        // The title and text come from the data keys title and body, not from a notification
        // payload; a missing key leaves that line empty.
        val notificationBuilder = NotificationCompat.Builder(this, "my_notification_channel")
                .setContentTitle(remoteMessage.data.get("title"))
                .setContentText(remoteMessage.data.get("body"))
                .setColor(resources.getColor(R.color.blue))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.mipmap.round_icon)
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.round_icon)
        }
        notificationManager.notify(notificationId, notificationBuilder.build())
    }

}
