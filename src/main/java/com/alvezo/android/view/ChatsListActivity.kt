/*
 * Shows a list of conversations and, for the seller of one item, that item's quote list instead.
 * The Intent extras fill the item and seller fields, and the signed-in user id from
 * SharedPrefManager is compared with seller_id to pick one of two requests. Both requests go
 * through the same endpoint with the shared hashmap_chat and refill the same arraylist that the
 * adapter holds. The first load happens in onCreate, and later reloads come from swipe-to-refresh
 * and local "Message" broadcasts. A tap on a row calls onItemClick, which opens ChatScreenActivity
 * with that row's ids and images.
 */
package com.alvezo.android.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.alvezo.android.Api.APIService
import com.alvezo.android.R
import com.alvezo.android.adapter.ChatListAdapter
import com.alvezo.android.listeners.ChatsInterface
import com.alvezo.android.model.BaseRes
import com.alvezo.android.model.ChatScreenUserModel
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.SharedPrefManager
import com.example.loginretrofit.activities.Api.RetrofitUtility
import com.example.loginretrofit.activities.helper.goto
import kotlinx.android.synthetic.main.activity_chats.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChatsListActivity : AppCompatActivity(), ChatsInterface {
    var getItem_id = ""
    var user_id = ""
    var seller_id = ""
    var item_category = ""
    var price_actual = ""
    /**
     * The two requests reuse this map, so a key set by one request, such as item_id, stays in it
     * for later requests.
     */
    var hashmap_chat = HashMap<String, String>()
    /**
     * Created on first access, which happens in onCreate when the adapter is built.
     */
    val prefs: SharedPrefManager by lazy {
        SharedPrefManager.getInstance(applicationContext)
    }

    companion object {
        /**
         * Held in the companion object, so it is shared by every instance of this activity. Each
         * successful load sets it to "1".
         */
        var chat_dot = ""
    }

    var auth_token = ""
    lateinit var chatsAdapter: ChatListAdapter
    /**
     * The adapter is given this same list object. Each load clears and refills it in place and
     * does not replace it.
     */
    internal var arraylist = ArrayList<ChatScreenUserModel>()
    /**
     * After a non-empty quote load this holds the last row's pimage. For example, with three rows
     * it holds the third row's image.
     */
    var senderimage = ""

    val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.e("onReceive", "onReceive")
            // A broadcast reloads the list this screen shows: the seller's quote list or the chat list.
            if (prefs.getString("user_id", "").toString() == seller_id) {
                chatScreenquoteApi()
            } else {
                chatScreenApi()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chats)
        chatsAdapter = ChatListAdapter(
            applicationContext,
            arraylist,
            this,
            prefs.getString("user_id", "").toString()
        )

        // A missing extra leaves the field as "". If the key is present but mapped to null, the !!
        // throws.
        user_id = if (intent.hasExtra("user_id")) intent.getStringExtra("user_id")!! else ""
        seller_id = if (intent.hasExtra("seller_id")) intent.getStringExtra("seller_id")!! else ""
        getItem_id = if (intent.hasExtra("getItem_id")) intent.getStringExtra("getItem_id")!! else ""
        // The extra is read under the key "price_input".
        price_actual = if (intent.hasExtra("price_input")) intent.getStringExtra("price_input")!! else ""
        item_category = if (intent.hasExtra("item_category")) intent.getStringExtra("item_category")!! else ""

        // Registered here and unregistered in onDestroy, so any local "Message" broadcast reloads the
        // list for the whole life of the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter("Message"))

        back_button.setOnClickListener {
            finish()
        }

        // The seller of the item sees its quote list, everyone else their chat list
        if (prefs.getString("user_id", "").toString() == seller_id) {
            chatScreenquoteApi()
        } else {
            chatScreenApi()
        }

        swiperefresh.setOnRefreshListener {
            if (prefs.getString("user_id", "").toString() == seller_id) {
                chatScreenquoteApi()
            } else {
                chatScreenApi()
            }
        }
    }

    /**
     * Requests the quote list for getItem_id as the current user. It shows a progress dialog
     * first, and the callback hides it on both success and failure.
     */
    private fun chatScreenquoteApi() {
        KtUtils.showProgress(this@ChatsListActivity)
        val service = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
        hashmap_chat["method"] = "get_pruduct_quotelist"
        hashmap_chat["user_id"] = prefs.getString("user_id", "").toString()
        hashmap_chat["item_id"] = getItem_id
        auth_token = prefs.getString("auth_token", "").toString()
        service.chatUserApi(auth_token, hashmap_chat).enqueue(object : Callback<BaseRes<ArrayList<ChatScreenUserModel>>> {
            override fun onResponse(
                call: Call<BaseRes<ArrayList<ChatScreenUserModel>>>,
                response: Response<BaseRes<ArrayList<ChatScreenUserModel>>>
            ) {
                KtUtils.hideProgress()
                swiperefresh.isRefreshing = false
                if (response.isSuccessful) {
                    // Rows are only refreshed for HTTP 200 here. Any other 2xx response leaves the
                    // list unchanged and shows no toast.
                    if (response.code() == 200) {
                        arraylist.clear()
                        chat_dot = "1"
                        // A successful response with no body makes the !! throw.
                        arraylist.addAll(response.body()!!.result)

                        // An empty result shows the no_data view and hides the list.
                        if (arraylist.size == 0) {
                            no_data.visibility = View.VISIBLE
                            rv_chatlist.visibility = View.GONE
                        } else {
                            for (itemdata in arraylist) {
                                senderimage = itemdata.pimage.toString()
                            }
                            no_data.visibility = View.GONE
                            rv_chatlist.visibility = View.VISIBLE
                            // Re-attaching the adapter on each non-empty load makes the
                            // RecyclerView bind again from the refilled arraylist.
                            rv_chatlist.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)
                            rv_chatlist.setHasFixedSize(true)
                            rv_chatlist.adapter = chatsAdapter
                        }
                    }
                } else {
                    KtUtils.showToast(this@ChatsListActivity, response.message())
                }
            }

            // Only the progress dialog is hidden, so the list keeps the rows from the previous
            // load.
            override fun onFailure(call: Call<BaseRes<ArrayList<ChatScreenUserModel>>>, t: Throwable) {
                KtUtils.hideProgress()
            }
        })
    }

    /**
     * Fetches the user's chat list. Unlike the quote request, it accepts any successful status
     * code and does not set item_id.
     */
    fun chatScreenApi() {
        KtUtils.showProgress(this@ChatsListActivity)
        val service = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
        hashmap_chat["method"] = "get_chatlist"
        hashmap_chat["user_id"] = prefs.getString("user_id", "").toString()
        auth_token = prefs.getString("auth_token", "").toString()
        service.chatUserApi(auth_token, hashmap_chat).enqueue(object : Callback<BaseRes<ArrayList<ChatScreenUserModel>>> {
            override fun onResponse(
                call: Call<BaseRes<ArrayList<ChatScreenUserModel>>>,
                response: Response<BaseRes<ArrayList<ChatScreenUserModel>>>
            ) {
                KtUtils.hideProgress()
                swiperefresh.isRefreshing = false
                if (response.isSuccessful) {
                    arraylist.clear()
                    chat_dot = "1"
                    // A successful response with no body makes the !! throw.
                    arraylist.addAll(response.body()!!.result)

                    if (arraylist.size == 0) {
                        no_data.visibility = View.VISIBLE
                        rv_chatlist.visibility = View.GONE
                    } else {
                        no_data.visibility = View.GONE
                        rv_chatlist.visibility = View.VISIBLE
                        rv_chatlist.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)
                        rv_chatlist.setHasFixedSize(true)
                        rv_chatlist.adapter = chatsAdapter
                    }
                } else {
                    KtUtils.showToast(this@ChatsListActivity, response.message())
                }
            }

            // Only the progress dialog is hidden, so the list keeps the rows from the previous
            // load.
            override fun onFailure(call: Call<BaseRes<ArrayList<ChatScreenUserModel>>>, t: Throwable) {
                KtUtils.hideProgress()
            }
        })
    }

    /**
     * Called through ChatsInterface with the values of the row that was tapped.
     */
    override fun onItemClick(
        itemid: String?,
        buyerid: String?,
        sellerid: String?,
        item_name: String?,
        quote_id: String?,
        piimage: String?,
        buyer_image: String?,
        seller_image: String?
    ) {
        // The piimage argument is sent under the key "sellerimage", separately from seller_image.
        val mIntent = Intent(Intent(applicationContext, ChatScreenActivity::class.java))
            .putExtra("getItem_id",itemid)
            .putExtra("seller_id", sellerid)
            .putExtra("item_name", item_name)
            .putExtra("buyer_id", buyerid)
            .putExtra("quote_id", quote_id)
            .putExtra("sellerimage", piimage)
            .putExtra("buyer_image", buyer_image)
            .putExtra("seller_image", seller_image)
        goto(this@ChatsListActivity, mIntent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in onCreate, so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
    }
}
