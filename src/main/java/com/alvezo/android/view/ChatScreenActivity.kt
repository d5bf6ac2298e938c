/*
 * Runs a one-to-one chat about a single item between its buyer and seller, using a socket for
 * messages and HTTP calls for the quote workflow. onCreate reads the item and party ids from the
 * launching intent, requests the quote, and wires up the list, send, camera and quote buttons.
 * onResume registers socket listeners and connects, and onPause disconnects. Older pages from
 * "getChatList" are inserted at the front of chatMessages and live "receiveMessage" events are
 * appended, and the adapter and date-section decoration both read that same list. An image message
 * goes through a permission request, camera or gallery pick, a crop activity, a file on external
 * storage and an upload, and ends as a socket message carrying the returned URL.
 */
package com.alvezo.android.view

import android.animation.AnimatorSet
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.icu.text.SimpleDateFormat
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alvezo.android.R
import com.alvezo.android.Api.APIService
import com.alvezo.android.Socket.SocketManager
import com.alvezo.android.adapter.ChatAdapter
import com.alvezo.android.model.BaseRes
import com.alvezo.android.model.ChatBean
import com.alvezo.android.model.ChatData
import com.alvezo.android.model.ChatImageModel
import com.alvezo.android.model.ChatUserModel
import com.alvezo.android.utilities.FbEventUtils
import com.alvezo.android.utilities.InputFilterDecimal
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.RecyclerSectionItemDecoration
import com.alvezo.android.utilities.SharedPrefManager
import com.alvezo.android.utilities.offer_accepted
import com.example.loginretrofit.activities.Api.RetrofitUtility
import com.example.loginretrofit.activities.helper.string
import com.google.gson.Gson
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.DexterError
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.PermissionRequestErrorListener
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Calendar

import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps all chat state in mutable fields, so socket callbacks, Retrofit callbacks and activity
 * results all read and write the same ids, list and image paths on the activity instance.
 */
class ChatScreenActivity : AppCompatActivity() {

    /**
     * Request code 0 sends the camera result to the branch of onActivityResult that looks for
     * temp.jpg in the external storage root.
     */
    protected var CAMERA_REQUEST = 0
    /**
     * Tracks the availability checkbox in the accept dialog. showDialog resets it to false each
     * time the dialog opens.
     */
    var isChecked: Boolean = false
    var isEdit: Boolean = false
    lateinit var cancel: TextView
    lateinit var price: Button
    lateinit var accept_btn: Button
    lateinit var give_review: Button
    internal lateinit var set: AnimatorSet
    lateinit var rating: RatingBar
    lateinit var description: EditText
    lateinit var linear_layout: LinearLayout
    lateinit var checked_img: ImageView
    var item_category = ""
    var price_input = ""
    var buyer_image = ""
    /**
     * Item id from the "getItem_id" extra. It is sent with every socket event and API request
     * here, which ties the conversation and the quote to one item.
     */
    var getItem_id = ""
    var price_Value = ""
    var json_Value = ""
    /**
     * The seller and buyer ids both come from the intent. Every outgoing payload compares the
     * logged-in user_id with seller_id: if they match, buyer_id becomes r_id, otherwise seller_id
     * does.
     */
    var seller_id = ""
    var buyer_id = ""
    var seller_image = ""
    var item_name_s = ""
    var sellerimage = ""
    var price_s = ""
    /**
     * Quote id from the intent, sent by both the accept and the reject request.
     */
    var quote_id = ""
    var quote_status = ""
    /**
     * Holds "1" or "0" depending on the checkbox in the accept dialog, and is sent as is_available
     * when a quote is accepted.
     */
    var item_available = ""
    lateinit var give_reviewdialog: Dialog
    lateinit var accept_dialog: Dialog
    lateinit var bitmap: Bitmap
    /**
     * Shared by the camera branch of onActivityResult, performCropGallery and the PIC_CROP branch.
     * It must be assigned by one of them before the PIC_CROP branch reads it, or the lateinit
     * access throws inside that branch's try.
     */
    lateinit var f: File
    /**
     * These price fields and price_input are filled from the intent or left at their defaults.
     * Only price_Value changes in response to incoming messages.
     */
    var price_inputt: Float = 0f
    var price_limit: Float = 0f
    var json_Actual: Float = 0f
    var price_Actual: Float = 0f
    var is_negotiable = ""
    /**
     * Each request map is a field that is refilled on every call. put overwrites the same keys, so
     * a repeated call sends the latest values rather than piling up entries.
     */
    var hashmap_acceptquote: HashMap<String, String> = HashMap()
    var hashmap_addreview: HashMap<String, String> = HashMap()
    var hashmap_getquote: HashMap<String, String> = HashMap()
    var hashmap_reject: HashMap<String, String> = HashMap()
    /**
     * Read again from preferences right before every API call, so a token saved elsewhere in the
     * meantime is picked up.
     */
    var auth_token: String = ""
    val prefs: SharedPrefManager by lazy { SharedPrefManager.getInstance(applicationContext) }
    var jsonamount = ""
    private var msgId = ""
    /**
     * The one message list, oldest first. It is passed by reference to ChatAdapter and to the
     * section callback, so changes made here followed by notifyDataSetChanged are exactly what the
     * screen shows.
     */
    private var chatMessages = arrayListOf<ChatBean>()
    private var pos: Int = 0
    /**
     * false for the first page, which scrolls to the bottom. The scroll listener sets it to true
     * when it asks for an older page, and from then on replies keep the user's place instead.
     */
    private var isPagination = false
    /**
     * List size recorded just before an older page is requested. Subtracting it from the new size
     * gives the number of inserted messages.
     */
    private var previousSize = 0
    /**
     * true when the last page or list size reached 15, meaning more history may exist. The scroll
     * listener only asks for a page while it is true and clears it at once, so one request is in
     * flight at a time.
     */
    private var isLoading = true
    /**
     * Assigned in onResume. onPause reads it, which relies on onResume always having run first.
     */
    private lateinit var socketInstance: SocketManager
    protected val GALLERY_PICTURE = 1
    val PIC_CROP = 22
    /**
     * Request codes must stay distinct because onActivityResult dispatches on them.
     */
    val PIC_CROP_GALLERY = 3
    var selectedImagePath: String = ""
    var map_chatimage: HashMap<String, RequestBody> = HashMap()
    var image_url: String = ""
    var id: String = ""
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Page size for getChatList. offset starts at 0 and grows by 15 per older-page request, giving
     * 0, 15, 30 and so on.
     */
    var limit = 15
    private var offset = 0

    /**
     * Created lazily on first access, which happens in initialize after getIntentfromproductdetail
     * has filled buyer_image, seller_image and seller_id. Touching it earlier would freeze those
     * arguments at their empty defaults.
     */
    private val chatAdapter by lazy {
        ChatAdapter(
            this,
            chatMessages,
            prefs.getString("user_id", "").toString(),
            buyer_image,
            seller_image,
            seller_id
        )
    }

    /**
     * Order matters here. The intent is read first because getQuoteApi and the adapter depend on
     * its ids, and initialize must attach the list before any socket reply tries to update it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_screen_accept)

        getIntentfromproductdetail()
        // Sends buyer_id, seller_id and the item id, so it has to follow
        // getIntentfromproductdetail.
        getQuoteApi()

        findViewById<AppCompatTextView>(R.id.header_text).setText(item_name_s);
        findViewById<AppCompatImageView>(R.id.back_button).setOnClickListener {
            finish()
        }

        findViewById<AppCompatImageView>(R.id.reject).setOnClickListener {
            rejectdialog()
        }

        findViewById<AppCompatImageView>(R.id.accept).setOnClickListener {
            showDialog()
        }

        initialize()


        // Sends the trimmed text as a "text" message only when validation passes. Otherwise
        // nothing happens and the text stays in the field.
        findViewById<AppCompatImageView>(R.id.sendTv).setOnClickListener {
            if (validation()) {
                onSend(findViewById<AppCompatEditText>(R.id.msgEt).text.toString().trim(), "text", "")
            }
        }

        // The camera button only asks for permissions. The picker dialog opens from the permission
        // callback once every permission is granted.
        findViewById<AppCompatImageView>(R.id.camera).setOnClickListener {
            requestStoragePermission();
        }

        // The price field's filter is rebuilt on every text change.
        findViewById<AppCompatEditText>(R.id.ed_price).addTextChangedListener(object:TextWatcher{
            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {

            }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
                val maxLengthofEditText = 7
                var cursorPosition = 2
                // Assigning filters replaces the whole filter array, so the field ends up with
                // exactly one InputFilterDecimal built from 7 and 2 and keeps no filters set
                // elsewhere.
                findViewById<AppCompatEditText>(R.id.ed_price).filters = arrayOf<InputFilter>(
                    InputFilterDecimal(maxLengthofEditText, cursorPosition))
            }

            override fun afterTextChanged(p0: Editable?) {

            }

        })
    }

    /**
     * Checks run in order and the first failure returns false. A blank message fails at once. The
     * whole field is then checked with KtUtils.isValidEmailChat, and each space-separated word
     * with isValidEmailChatStr; "hi there", for example, is checked as "hi" and "there".
     */
    private fun validation(): Boolean {
        val msgEt = findViewById<AppCompatEditText>(R.id.msgEt)
        if (msgEt.text.toString().isBlank()) {
            return false
        } else if (!KtUtils.isValidEmailChat(this, msgEt)) {
            return false
        } else {
            val arrWords = msgEt.string().split(" ")
            arrWords.forEach {
                if (!KtUtils.isValidEmailChatStr(this, it)) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Listeners are registered before connect, so the onConnected handler is in place when the
     * connection comes up. An already connected socket is not reconnected.
     */
    override fun onResume() {
        super.onResume()
        socketInstance = SocketManager.getInstance(this)
        onAddListeners()
        if (socketInstance.isConnected.not()) {
            socketInstance.connect()
        }
    }

    /**
     * Registers the connection handler and the two message listeners this screen uses:
     * "getChatList" replies and "receiveMessage" events.
     */
    private fun onAddListeners() {

        socketInstance.initialize(object : SocketManager.SocketListener {
            override fun onConnected() {
                // initChat tells the server who is talking to whom about which item, using the
                // same seller_id rule as every other payload.
                val initChat = JSONObject()
                initChat.accumulate("s_id", prefs.getString("user_id", ""))
                if (prefs.getString("user_id", "").equals(seller_id)) {
                    initChat.accumulate("r_id", buyer_id)
                } else {
                    initChat.accumulate("r_id", seller_id)
                }
                initChat.accumulate("item_id", getItem_id)
                socketInstance.sendMsg("initChat", initChat)

                // The first page is requested only while the list is empty. A reconnect after
                // onResume therefore does not fetch history that is already on screen.
                if (chatMessages.size == 0) {
                    val request = JSONObject()
                    try {
                        request.accumulate("s_id", prefs.getString("user_id", ""))
                        if (prefs.getString("user_id", "").equals(seller_id)) {
                            request.accumulate("r_id", buyer_id)
                        } else {
                            request.accumulate("r_id", seller_id)
                        }
                        request.accumulate("limit", limit)
                        request.accumulate("offset", offset)
                        request.accumulate("item_id", getItem_id)
                        socketInstance.sendMsg("getChatList", request)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onDisConnected() {
                // Reconnects as soon as the socket reports a disconnect.
                socketInstance.connect()
            }
        })


        socketInstance.addListener(
            "getChatList",
            object : SocketManager.SocketMessageListener {
                override fun onMessage(vararg args: Any) {
                    try {
                        // The reply text is parsed with Gson into ChatData. A full page of 15 or
                        // more results keeps paging enabled, while a shorter page such as 9 ends
                        // it.
                        val data = Gson().fromJson(args[0].toString(), ChatData::class.java)
                        isLoading = data.result.size >= 15

                        // Both branches reverse the page and insert it at index 0, so the page's
                        // last element becomes the first row and the existing messages shift down.
                        if (isPagination) {
                            val arrayList = arrayListOf<ChatBean>()
                            arrayList.addAll(data.result)
                            arrayList.reverse()
                            chatMessages.addAll(
                                0,
                                arrayList
                            )
                            // size - previousSize is the number of rows just inserted, which is
                            // also the new index of the message that was on top before. For
                            // example, previousSize 15 plus 15 new rows gives size 30, and the
                            // list scrolls to 15.
                            findViewById<RecyclerView>(R.id.rv_chat).scrollToPosition(chatMessages.size - previousSize)
                        } else {
                            val arrayList = arrayListOf<ChatBean>()
                            arrayList.addAll(data.result)
                            arrayList.reverse()
                            chatMessages.addAll(
                                0,
                                arrayList
                            )
                            // After the first page the list jumps to the newest message at the
                            // bottom.
                            findViewById<RecyclerView>(R.id.rv_chat).scrollToPosition(chatMessages.size - 1)
                        }
                        // A full refresh is used because inserting at index 0 shifts every
                        // position. Any parse failure is swallowed by the empty catch below.
                        chatAdapter.notifyDataSetChanged()
                        KtUtils.hideProgress()
                    } catch (e: Exception) {

                    }
                }
            })

        socketInstance.addListener(
            "receiveMessage",
            object : SocketManager.SocketMessageListener {
                override fun onMessage(vararg args: Any) {
                    try {
                        // The event must be a JSONObject with a "result" object, and any missing
                        // key becomes an empty string.
                        val payload = args[0] as JSONObject
                        val jsonObject = payload.getJSONObject("result")

                        val s_id_ = if (jsonObject.has("s_id")) jsonObject.getString(
                            "s_id") else ""
                        // price and id are written to activity fields, not locals, so a message
                        // without a "price" or "id" reuses the last value seen.
                        if (jsonObject.has("price")){
                            price_Value = jsonObject.getString("price")
                        }
                        if (jsonObject.has("id")){
                            id = jsonObject.getString("id")
                        }

                        val r_id = if (jsonObject.has("r_id")) jsonObject.getString(
                            "r_id"
                        ) else ""
                        val message =
                            if (jsonObject.has("message")) jsonObject.getString("message") else ""
                        val date =
                            if (jsonObject.has("date_added")) jsonObject.getString("date_added") else ""
                        val img_url =
                            if (jsonObject.has("image_url")) jsonObject.getString(
                                "image_url"
                            ) else ""
                        val accept_quote =
                            if (jsonObject.has("accept_quote")) jsonObject.getString(
                                "accept_quote"
                            ) else ""

                        // Only the listed msg_type values are appended. A missing msg_type or any
                        // other value leaves the list unchanged.
                        if (jsonObject.has("msg_type")) {
                            val msg_type = jsonObject.getString("msg_type")
                            if (msg_type == "text") {
                                appendNewMessage(
                                    message,
                                    id,
                                    s_id_,
                                    r_id,
                                    msg_type,
                                    date,
                                    img_url,
                                    accept_quote,
                                    price_Value
                                )
                            } else if (msg_type == "image") {
                                appendNewMessage(
                                    message,
                                    id,
                                    s_id_,
                                    r_id,
                                    msg_type,
                                    date,
                                    img_url,
                                    accept_quote,
                                    price_Value
                                )

                            }

                            else if (msg_type == "quote") {
                                // A "quote" message also copies the price into the price field and
                                // sets the header to "Offered Amount: " plus the stored currency
                                // and the price. With currency "$" and price "12.50" the header
                                // reads "Offered Amount: $12.50".
                                findViewById<AppCompatEditText>(R.id.ed_price).setText(price_Value)
                                findViewById<AppCompatTextView>(R.id.yellow_header).setText("Offered Amount: " + SharedPrefManager.getInstance(this@ChatScreenActivity).getString("currency","") + price_Value)
                                appendNewMessage(
                                    message,
                                    id,
                                    s_id_,
                                    r_id,
                                    msg_type,
                                    date,
                                    img_url,
                                    accept_quote,
                                    price_Value
                                )
                                if (price_Value.equals("price_Value")) {


                                }
                            }
                            else if (msg_type == "accept_quote") {
                                appendNewMessage(message, id, s_id_, r_id, msg_type, date,img_url, accept_quote,price_Value)
                            }
                            else if (msg_type == "reject_quote") {
                                appendNewMessage(message, id, s_id_, r_id, msg_type, date,img_url, accept_quote,price_Value)
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception while reading the event drops that event without further
                        // handling.
                        return
                    }
                }
            })
    }


    /**
     * Adds one message to the end of the list and scrolls to it. The stored id is taken from the
     * activity field id, which the receiveMessage listener sets just before calling here, so it
     * equals the id argument in every call shown.
     */
    private fun appendNewMessage(
        msg: String,
        id: String,
        s_id_: String,
        r_id: String,
        type: String,
        time: String,
        image_url: String,
        accept_quote: String,
        price_Value: String
    ) {

        val msgModel = ChatBean().apply {
            this.msg = msg
            this.id = this@ChatScreenActivity.id
            this.s_id = s_id_
            this.r_id = r_id
            this.msg_type = type
            this.date_added = time
            this.url = image_url
            this.accept_quote = accept_quote
            this.price = price_Value
        }

        // Live messages are appended at the end, which keeps the list oldest first behind pages
        // inserted at the front.
        chatMessages.add(msgModel)

        if (chatMessages.size == 0) {
            KtUtils.showToast(this, "No messages found")
        }

        chatAdapter.notifyDataSetChanged()
        findViewById<RecyclerView>(R.id.rv_chat).scrollToPosition(chatMessages.size - 1)
        // Recomputed from the whole list, so reaching 15 messages turns paging on. For example, 14
        // messages plus one new one gives 15, and isLoading becomes true.
        isLoading = chatMessages.size >= 15
    }

    /**
     * Emits "sendMessage" only while the socket is connected. Otherwise it starts a connect and
     * drops this message, leaving the typed text in the field because the field is cleared only on
     * the connected path.
     */
    private fun onSend(msg: String, msg_type: String, image_url: String) {
        if (SocketManager.getSocket().connected()) {
            val message = JSONObject()

            message.accumulate("s_id", prefs.getString("user_id", ""))

            // The recipient is the other party: buyer_id when the current user is the seller,
            // seller_id otherwise.
            if (prefs.getString("user_id", "").equals(seller_id)) {
                message.accumulate("r_id", buyer_id)
            } else {
                message.accumulate("r_id", seller_id)
            }

            message.accumulate("message", msg)
            message.accumulate("msg_type", msg_type)
            // image_url is empty for text and quote messages and holds the uploaded URL for
            // "image" messages.
            message.accumulate("image_url", image_url)
            message.accumulate("item_id", getItem_id)
            socketInstance.sendMsg("sendMessage", message)

            Log.e("msg_type--->",msg_type)
            // The input box is cleared after every send, including image messages and the accept
            // or reject notices.
            findViewById<AppCompatEditText>(R.id.msgEt).setText("")
        } else {
            socketInstance.connect()
        }
    }

    /**
     * Disconnecting here and reconnecting in onResume means the socket is only open while the chat
     * is in the foreground.
     */
    override fun onPause() {
        super.onPause()
        if (socketInstance.isConnected) {
            socketInstance.disConnect()
        }
        Log.d("onPause", "PauseChat")
    }

    /**
     * Only YES calls rejectApi. Cancel just closes the dialog.
     */
    fun rejectdialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("Are you sure you want to decline this offer?")
        builder.setPositiveButton("YES") { di: DialogInterface, i: Int ->
            rejectApi()
        }
        builder.setNeutralButton("Cancel") { di: DialogInterface, i: Int ->

        }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Uses the same endpoint and "acceptquote" method as acceptQuoteApi. The two differ in
     * quote_status, "1" here and "2" there, and here is_available is fixed at "0".
     */
    private fun rejectApi() {
        KtUtils.showProgress(this)
        val service =
            RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
        hashmap_reject.put("method", "acceptquote")
        hashmap_reject.put("user_id", prefs.getString("user_id", "").toString())
        hashmap_reject.put("is_available", "0")
        hashmap_reject.put("quote_id", quote_id)
        hashmap_reject.put("quote_status", "1")
        hashmap_reject.put("item_id", getItem_id)
        auth_token = prefs.getString("auth_token", "").toString()
        service.chatUserAceept(auth_token, hashmap_reject).enqueue(object :
            Callback<BaseRes<ChatUserModel>> {
            // A network failure only hides the progress indicator, leaving the quote panels
            // visible.
            override fun onFailure(call: Call<BaseRes<ChatUserModel>>, t: Throwable) {
                KtUtils.hideProgress()
            }

            override fun onResponse(
                call: Call<BaseRes<ChatUserModel>>,
                response: Response<BaseRes<ChatUserModel>>
            ) {
                KtUtils.hideProgress()
                // Only a 200 response hides both quote panels and posts a "reject_quote" message.
                // That message includes price_Value, which is the last price seen on
                // receiveMessage or its initial empty value.
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        findViewById<RelativeLayout>(R.id.rl_quote_accepted).setVisibility(View.GONE)
                        findViewById<RelativeLayout>(R.id.rl_quote).setVisibility(View.GONE)

                        onSend("Rejected Offer: "+SharedPrefManager.getInstance(this@ChatScreenActivity).getString("currency","") + price_Value, "reject_quote", "")
                        Log.e("onSend---","Rejected Offer")

                    }
                }
            }

        })
    }

    /**
     * Opens a full-screen dialog that cannot be cancelled and closes only through cancel or a
     * successful accept. It shows the currency and price_Value on the price button.
     */
    private fun showDialog() {
        accept_dialog = Dialog(this, R.style.CustomAlertDialog)
        accept_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        accept_dialog.setCancelable(false);
        accept_dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        accept_dialog.setContentView(R.layout.confirm_quote)
        accept_dialog.setCanceledOnTouchOutside(false)
        cancel = accept_dialog.findViewById(R.id.cancel)
        price = accept_dialog.findViewById(R.id.price)
        accept_btn = accept_dialog.findViewById(R.id.accept_btn)
        checked_img = accept_dialog.findViewById(R.id.checked)

        price.setText(SharedPrefManager.getInstance(this).getString("currency","") +" "+price_Value)
        cancel.setOnClickListener {
            accept_dialog.dismiss()
        }

        // Every time the dialog opens, the checkbox and item_available are reset, so a new accept
        // starts unchecked with "0".
        checked_img.setBackgroundResource(R.drawable.checked_outline)
        item_available = "0"
        isChecked = false

        // Each tap flips isChecked and sets item_available to match: a checked box gives "1" and
        // an unchecked box gives "0".
        checked_img.setOnClickListener {
            checked_img.setBackgroundResource(R.drawable.checked_outline)
            if (!isChecked) {
                this.isChecked = !isChecked

                checked_img.setBackgroundResource(R.drawable.checked)

                item_available = "1"
            } else {
                this.isChecked = !isChecked
                checked_img.setBackgroundResource(R.drawable.checked_outline)
                item_available = "0"
            }
        }

        accept_btn.setOnClickListener {
            acceptQuoteApi()
        }
        accept_dialog.show()
    }

    /**
     * Sends quote_status "2" and the checkbox value as is_available. On 200 it closes the accept
     * dialog, opens the rating dialog, shows a toast and posts an "accept_quote" message.
     */
    fun acceptQuoteApi() {
        KtUtils.showProgress(this)
        val service =
            RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
        hashmap_acceptquote.put("method", "acceptquote")
        hashmap_acceptquote.put("user_id", prefs.getString("user_id", "").toString())
        hashmap_acceptquote.put("is_available", item_available)
        hashmap_acceptquote.put("quote_id", quote_id)
        hashmap_acceptquote.put("quote_status", "2")
        hashmap_acceptquote.put("item_id", getItem_id)
        auth_token = prefs.getString("auth_token", "").toString()
        service.chatUserAceept(auth_token, hashmap_acceptquote).enqueue(object :
            Callback<BaseRes<ChatUserModel>> {
            override fun onFailure(call: Call<BaseRes<ChatUserModel>>, t: Throwable) {
                KtUtils.hideProgress()
            }

            override fun onResponse(
                call: Call<BaseRes<ChatUserModel>>,
                response: Response<BaseRes<ChatUserModel>>
            ) {
                KtUtils.hideProgress()
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        accept_dialog.dismiss()
                        rate_buyerDialog()
                        KtUtils.showToast(this@ChatScreenActivity, offer_accepted)

                        onSend("Accepted Offer: "+SharedPrefManager.getInstance(this@ChatScreenActivity).getString("currency","") + price_Value, "accept_quote", "")
                        Log.e("onSend---","Accepted Offer")

                    } else {
                        // Any other successful 2xx code shows the body's error_string. Non-2xx
                        // responses change nothing on screen except hiding the progress indicator.
                        KtUtils.showToast(this@ChatScreenActivity,response.body()!!.error_string)
                    }
                }
            }

        })
    }

    /**
     * Opened only after a successful accept, so the dialog's fields are assigned before
     * addReviewApi reads them. The rating starts at 5 stars.
     */
    private fun rate_buyerDialog() {
        give_reviewdialog = Dialog(this, R.style.CustomAlertDialog)
        give_reviewdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        give_reviewdialog.setCancelable(false);


        give_reviewdialog.setContentView(R.layout.rate_buyer)
        give_reviewdialog.setCanceledOnTouchOutside(false)

        linear_layout = give_reviewdialog.findViewById(R.id.linear_layout)
        rating = give_reviewdialog.findViewById(R.id.rating)
        description = give_reviewdialog.findViewById(R.id.description)
        give_review = give_reviewdialog.findViewById(R.id.give_review)

        rating.rating = 5f

        // Submitting the dialog sends the review through addReviewApi.
        give_review.setOnClickListener {
            rating.getRating()
            description.getText()
            if (!rating.getRating().equals("")) {
                addReviewApi()
            }
        }

        rating.setOnRatingBarChangeListener { ratingBar, rating_num, fromUser ->

        }
        give_reviewdialog.show()
    }

    /**
     * Sends seller_id as user_id and buyer_id under the "seller_id" key, along with the
     * description text and the star value as a string such as "4.5".
     */
    private fun addReviewApi() {
        KtUtils.showProgress(this)
        val service =
            RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
        hashmap_addreview.put("method", "addreview")
        hashmap_addreview.put("user_id", seller_id)
        hashmap_addreview.put("seller_id", (buyer_id))
        hashmap_addreview.put("item_id", getItem_id)
        hashmap_addreview.put("review", (description.getText().toString()))
        hashmap_addreview.put("rating", (rating.getRating().toString()))
        auth_token = prefs.getString("auth_token", "").toString()
        service.chatUserAceept(auth_token, hashmap_addreview).enqueue(object :
            Callback<BaseRes<ChatUserModel>> {
            override fun onFailure(call: Call<BaseRes<ChatUserModel>>, t: Throwable) {
                KtUtils.hideProgress()
            }

            override fun onResponse(
                call: Call<BaseRes<ChatUserModel>>,
                response: Response<BaseRes<ChatUserModel>>
            ) {
                KtUtils.hideProgress()
                if (response.isSuccessful) {
                    // On 200 it closes the dialog, logs a rate event with 5 and the chosen rating,
                    // and hides the accepted-quote panel.
                    if (response.code() == 200) {
                        give_reviewdialog.dismiss()
                        FbEventUtils.logRateEvent(item_name_s,getItem_id,5,rating.getRating(),this@ChatScreenActivity)
                        findViewById<RelativeLayout>(R.id.rl_quote_accepted).setVisibility(View.GONE)

                    } else {
                        KtUtils.showToast(this@ChatScreenActivity,response.message())
                    }
                }
            }

        })
    }

    /**
     * Sends the buyer, seller and item ids. The reply is handled by GetQuoteCallback, which is
     * given this activity.
     */
    fun getQuoteApi() {
        KtUtils.showProgress(this)
        val service =
            RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
        hashmap_getquote.put("method", "getquote")
        hashmap_getquote.put("user_id", prefs.getString("user_id", "").toString())
        hashmap_getquote.put("buyer_id", buyer_id)
        hashmap_getquote.put("seller_id", seller_id)
        hashmap_getquote.put("item_id", getItem_id)
        auth_token = prefs.getString("auth_token", "").toString()
        service.chatUserAceept(auth_token, hashmap_getquote).enqueue(GetQuoteCallback(this))
    }

    /**
     * Clears the list, attaches the layout manager and adapter, and then adds the date-section
     * decoration and the scroll listener. The layout manager must be set first because the scroll
     * listener reads it.
     */
    private fun initialize() {
        chatMessages.clear()
        linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_chat).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.rv_chat).adapter = chatAdapter
        // The decoration is built with a 0dp dimension and true, and its callback reads the same
        // chatMessages list the adapter shows.
        val sectionItemDecoration = RecyclerSectionItemDecoration(
            resources.getDimensionPixelSize(R.dimen._0dp),
            true,
            getSectionCallback(chatMessages)
        )

        findViewById<RecyclerView>(R.id.rv_chat).addItemDecoration(sectionItemDecoration)
        addOnScrollListener()
    }

    private fun addOnScrollListener() {
        findViewById<RecyclerView>(R.id.rv_chat).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val (visibleItemCount, totalItemCount, pastVisibleItems) = Triple(
                    linearLayoutManager.childCount,
                    linearLayoutManager.itemCount,
                    linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                )

                // Load the next older page once the top of the list is reached
                if (pastVisibleItems == 0) {
                    // isLoading is cleared before the request goes out, so more scroll events at
                    // the top cannot send a second page request. The next getChatList reply sets
                    // it again.
                    if (isLoading) {
                        KtUtils.showProgress(this@ChatScreenActivity)
                        isLoading = false
                        isPagination = true
                        // Moves one page further back, for example from offset 0 to 15, before
                        // building the request.
                        offset += 15
                        val request = JSONObject()
                        try {
                            request.accumulate("s_id", prefs.getString("user_id", ""))
                            if (prefs.getString("user_id", "").equals(seller_id)) {
                                request.accumulate("r_id", buyer_id)
                            } else {
                                request.accumulate("r_id", seller_id)
                            }
                            request.accumulate("offset", offset)
                            request.accumulate("limit", limit)
                            request.accumulate("item_id", getItem_id)
                            // Records the size before the reply arrives so the reply handler can
                            // scroll to the first message the user was already looking at.
                            previousSize = chatMessages.size
                            socketInstance.sendMsg("getChatList", request)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        })
    }

    /**
     * Requests storage and camera permissions together. The picker opens only when all are
     * granted, a rationale request simply continues the prompt, and an error shows a toast.
     */
    private fun requestStoragePermission() {
        Dexter.withActivity(this)
            .withPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA
            ).withListener(object : MultiplePermissionsListener {
                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest>?,
                    token: PermissionToken?
                ) {
                    token?.continuePermissionRequest();
                }

                override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                    if (report != null && report.areAllPermissionsGranted()) {
                        selectImage();
                    }
                    if (report != null && report.isAnyPermissionPermanentlyDenied) {

                    }
                }
            }).withErrorListener(object : PermissionRequestErrorListener {
                override fun onError(error: DexterError?) {
                    Toast.makeText(
                        applicationContext,
                        "Error occurred! ",
                        Toast.LENGTH_SHORT
                    ).show();
                }
            })
            .onSameThread()
            .check()
    }

    /**
     * Offers two sources. Gallery starts ACTION_PICK on external images with GALLERY_PICTURE, and
     * Camera starts ACTION_IMAGE_CAPTURE with CAMERA_REQUEST, writing to temp.jpg in the external
     * storage root.
     */
    private fun selectImage() {
        val builder = android.app.AlertDialog.Builder(this)
        builder.setTitle("Upload Pictures Option")
        builder.setMessage("How do you want to set your picture?")
        builder.setPositiveButton(
            "Gallery",
            { dialog, which ->

                val policy = StrictMode.VmPolicy.Builder()
                    .build()
                StrictMode.setVmPolicy(policy)

                val photopickerIntent = Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                )
                startActivityForResult(
                    photopickerIntent,
                    GALLERY_PICTURE
                )
            })
        builder.setNegativeButton("Camera", { dialog, which ->
            val policy = StrictMode.VmPolicy.Builder()
                .build()
            StrictMode.setVmPolicy(policy)

            // The capture app writes the full image to temp.jpg, and the camera branch of
            // onActivityResult later looks for that file by name.
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(
                    File(
                        Environment
                            .getExternalStorageDirectory(), "temp.jpg"
                    )
                )
            )
            startActivityForResult(intent, CAMERA_REQUEST)
        })
        builder.show()
    }

    /**
     * Launches the CROP action for a square 1024 by 1024 JPEG written back to the same Uri, with
     * the result arriving as PIC_CROP. If no activity handles the action, a toast is shown
     * instead.
     */
    private fun performCrop(picUri: Uri) {
        try {
            // Read and write access to the Uri is granted to the com.android.camera package first,
            // so that package can open and overwrite the file.
            grantUriPermission(
                "com.android.camera", picUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
            val cropIntent = Intent("com.android.camera.action.CROP")
            cropIntent.setDataAndType(picUri, "image/*")
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

            cropIntent.putExtra("crop", "true")
            cropIntent.putExtra("aspectX", 1)
            cropIntent.putExtra("aspectY", 1)

            cropIntent.putExtra("outputX", 1024)
            cropIntent.putExtra("outputY", 1024)

            cropIntent.putExtra("outputFormat", "JPEG")

            cropIntent.putExtra("noFaceDetection", true)

            cropIntent.putExtra("return-data", true)

            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri)
            startActivityForResult(cropIntent, PIC_CROP)
        } catch (anfe: ActivityNotFoundException) {
            val errorMessage = "Whoops - your device doesn't support the crop action!"
            val toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT)
            toast.show()
        }

    }

    /**
     * Looks up the DATA column for the Uri through managedQuery and returns the first row's value.
     */
    fun getRealPathFromURI(contentUri: Uri): String? {
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = managedQuery(contentUri, proj, null, null, null)
        val column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
        cursor.moveToFirst()
        return cursor.getString(column_index)
    }

    /**
     * Launches the CROP action with a 2 by 2 aspect and 1024 by 1024 output, writing into
     * temporary_holder1.jpg in the external storage root. The given returnType is used as the
     * request code.
     */
    private fun performCropGallery(picUri: Uri, returnType: Int) {
        try {
            try {
                val cropIntent = Intent("com.android.camera.action.CROP")
                cropIntent.setDataAndType(picUri, "image/*")
                cropIntent.putExtra("crop", "true")
                cropIntent.putExtra("aspectX", 2)
                cropIntent.putExtra("aspectY", 2)
                cropIntent.putExtra("outputX", 1024)
                cropIntent.putExtra("outputY", 1024)
                // The holder file is deleted and created again empty, so the file read after
                // cropping contains only this crop's output and not an earlier pick.
                File(Environment.getExternalStorageDirectory(), "/temporary_holder1.jpg").delete()
                f = File(Environment.getExternalStorageDirectory(), "/temporary_holder1.jpg")
                try {
                    f.createNewFile()
                } catch (e: IOException) {
                }
                cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f))

                startActivityForResult(cropIntent, returnType)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: ActivityNotFoundException) {
            val errorMessage = "Your device doesn't support the crop action!"
            val toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * Writes the bitmap as a PNG into app/ideals.jpg under external storage, replacing any earlier
     * file. It then points selectedImagePath at the file and uploads it, and it returns the path,
     * which keeps its previous value if writing fails.
     */
    private fun storeImageTosdCard(processedBitmap: Bitmap): String{

            try {
                val sdcard = Environment.getExternalStorageDirectory()
                val dir = File(sdcard.absolutePath + "/app/")

                dir.mkdirs()
                val file = File(dir, "ideals.jpg")
                if (file.exists()) {
                    file.delete()
                    file.createNewFile()
                } else {
                    file.createNewFile()
                }
                try {
                    val out: OutputStream = FileOutputStream(file)
                    // The quality value of 100 has no effect on PNG output, because PNG
                    // compression is lossless.
                    processedBitmap.compress(
                        Bitmap.CompressFormat.PNG,
                        100,
                        out
                    )
                    out.flush()
                    out.close()

                    // Logs the size in whole kilobytes, for example 204800 bytes as 200.
                    System.out.println("size ===>>> " + Integer.parseInt((file.length() / 1024).toString()))
                    println("file.length() ===>>> " + file.length())

                    selectedImagePath = file.absolutePath.toString()

                    chatImageApi()

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        return selectedImagePath
    }

    /**
     * Sends each result to the branch for its request code. The camera and gallery branches only
     * start a crop, and the two crop branches produce the file that chatImageApi uploads.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (resultCode == Activity.RESULT_OK
                && requestCode == CAMERA_REQUEST
            ) {
                 // f first points to the storage root directory and is replaced by temp.jpg when
                 // the listing contains that name. The crop is started only for the file found.
                 val sdcard = Environment.getExternalStorageDirectory().toString()
                 f = File(sdcard)
                 val files: Array<File> = f.listFiles()
                 for (file in files) {
                     if (file.name == "temp.jpg") {
                         f = file
                         val outputFileUri: Uri = Uri.fromFile(f.getAbsoluteFile())
                         performCrop(outputFileUri)
                         break
                     }
                 }

                 if (!f.exists()) {
                     KtUtils.showToast(this, "Error while capturing image")
                 }
             }
            else if (resultCode == Activity.RESULT_OK
                && requestCode == GALLERY_PICTURE
            ) {
                // A null data Intent means nothing was picked, and a "Cancelled" toast is shown.
                if (data != null) {
                    val selectedImageUri: Uri? = data.data
                    // This local selectedImagePath hides the field of the same name, so the
                    // gallery path found here is passed to the crop but does not change the field.
                    val selectedImagePath: String?
                    if (selectedImageUri.toString().startsWith("content://")) {
                        Log.d("", "URI = $selectedImageUri")
                        val filemanagerstring: String?
                        val uritemp: Uri
                        // For content Uris, the DATA column of the first row gives a file path,
                        // and that file is cropped through a file Uri.
                        if (selectedImageUri != null && "content" == selectedImageUri.scheme) {
                            val cursor: Cursor? =
                                this@ChatScreenActivity.contentResolver.query(
                                    selectedImageUri,
                                    arrayOf(MediaStore.Images.ImageColumns.DATA),
                                    null,
                                    null,
                                    null
                                )
                            cursor!!.moveToFirst()
                            filemanagerstring = cursor!!.getString(0)
                            cursor!!.close()
                            selectedImagePath = filemanagerstring
                        } else {
                            filemanagerstring = selectedImageUri!!.getPath()!!
                            selectedImagePath = filemanagerstring
                        }

                        if (selectedImagePath != null) {
                            performCropGallery(Uri.fromFile(File(selectedImagePath)), PIC_CROP_GALLERY)
                        } else if (selectedImageUri != null) {
                            var f: File
                            val realPath = getRealPathFromURI(selectedImageUri)
                            if (realPath != null) {
                                f = File(realPath)
                                uritemp = Uri.fromFile(f)
                                performCropGallery(selectedImageUri, PIC_CROP_GALLERY)
                            } else {
                                lateinit var inputStream: InputStream
                                try {
                                    inputStream =
                                        contentResolver.openInputStream(selectedImageUri)
                                            ?: throw NullPointerException()
                                } catch (e: FileNotFoundException) {
                                    e.printStackTrace()
                                }
                                val bitMap1 = BitmapFactory.decodeStream(inputStream)
                                val blob = ByteArrayOutputStream()
                                bitMap1.compress(Bitmap.CompressFormat.JPEG, 100, blob)
                                val path =
                                    MediaStore.Images.Media.insertImage(
                                        contentResolver,
                                        bitMap1,
                                        "Title",
                                        null
                                    )
                                uritemp = Uri.parse(path)
                                performCropGallery(uritemp, PIC_CROP_GALLERY)
                            }
                        }

                    } else if (selectedImageUri != null) {
                        // Uris that are not content Uris are passed to the crop unchanged.
                        performCropGallery(selectedImageUri, PIC_CROP_GALLERY)
                    }
                } else {
                    KtUtils.showToast(this, "Cancelled")
                }

            }
            else if (requestCode == PIC_CROP && resultCode == Activity.RESULT_OK) {
                try {
                    // Loads the cropped camera image from f, the temp.jpg file found earlier, and
                    // scales it to 400 by 400 before rotating.
                    bitmap = BitmapFactory.decodeFile(f.getAbsolutePath())
                    bitmap = Bitmap.createScaledBitmap(bitmap, 400, 400, true)

                    // The angle stays 0 when the EXIF data is missing, unreadable or has any other
                    // orientation. ORIENTATION_ROTATE_90 gives 90, and because the bitmap is
                    // square the rotated result is still 400 by 400.
                    var ang = 0.0f
                    try {
                        val ei = ExifInterface(f.absolutePath)
                        val orientation = ei.getAttributeInt(
                            ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL
                        )

                        when (orientation) {
                            ExifInterface.ORIENTATION_ROTATE_90 -> {
                                ang = 90f
                            }
                            ExifInterface.ORIENTATION_ROTATE_180 -> {
                                ang = 180f
                            }
                            ExifInterface.ORIENTATION_ROTATE_270 -> {
                                ang = 270f
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    val mat = Matrix()
                    mat.postRotate(ang)

                    bitmap = Bitmap.createBitmap(
                        bitmap,
                        0,
                        0,
                        bitmap.getWidth(),
                        bitmap.getHeight(),
                        mat,
                        true
                    )
                    // Stores the rotated bitmap, and storeImageTosdCard then starts the upload.
                    storeImageTosdCard(bitmap)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else if (requestCode == PIC_CROP_GALLERY) {
                // Reads the holder file written by the gallery crop. If decoding returns null,
                // createScaledBitmap throws, the catch logs it, and nothing is uploaded.
                val sdcard = Environment.getExternalStorageDirectory().toString()
                val image_holder = "$sdcard/temporary_holder1.jpg"
                val options = BitmapFactory.Options()

                options.inPreferredConfig = Bitmap.Config.ARGB_8888
                try {
                    val bm = BitmapFactory.decodeFile(image_holder, options)
                    val IMAGE_WIDTH = 400
                    val IMAGE_HEIGHT = 400
                    val pbm =
                        Bitmap.createScaledBitmap(bm, IMAGE_WIDTH, IMAGE_HEIGHT, false)

                    // The upload sends the holder file at this path.
                    selectedImagePath = image_holder

                    chatImageApi()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }catch (e:Exception){

        }
    }

    /**
     * Uploads the file at selectedImagePath as multipart part "chat_image", with method
     * "chat_image" and the user id. On 200 it sends an "image" message carrying the returned URL
     * and any text in the message box as its caption.
     */
    private  fun chatImageApi() {
        KtUtils.showProgress(this)
        val service =
            RetrofitUtility.getRetrofitInstance().create(APIService::class.java)

        val fileImg = File(selectedImagePath)

        // map_chatimage is a field, so these two entries are overwritten on every upload and no
        // extra entries build up.
        map_chatimage.put("method", KtUtils.getRequestBody("chat_image"))
        map_chatimage.put(
            "user_id",
            KtUtils.getRequestBody(prefs.getString("user_id", "").toString())
        )

        auth_token = prefs.getString("auth_token", "").toString()

        service.chatImageApi(
            auth_token,
            map_chatimage,
            KtUtils.getMultipartData(File(selectedImagePath), "chat_image")
        )
            .enqueue(object : Callback<BaseRes<ChatImageModel>> {
                override fun onFailure(call: Call<BaseRes<ChatImageModel>>, t: Throwable) {
                    KtUtils.hideProgress()
                }

                override fun onResponse(
                    call: Call<BaseRes<ChatImageModel>>,
                    response: Response<BaseRes<ChatImageModel>>
                ) {
                    KtUtils.hideProgress()
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            // The URL is kept in the image_url field before onSend reads it from
                            // there.
                            image_url = response.body()!!.result.image_url.toString()
                            onSend(findViewById<AppCompatEditText>(R.id.msgEt).text.toString().trim(),"image",this@ChatScreenActivity.image_url)
                        } else {
                            KtUtils.showToast(this@ChatScreenActivity, response.message())
                        }
                    }
                }

            })
    }

    /**
     * Position 0 always starts a section. Any later row starts one when KtUtils.compareDates
     * returns true for its date_added and the previous row's, and the header text comes from
     * KtUtils.setDate.
     */
    private fun getSectionCallback(messages: List<ChatBean>): RecyclerSectionItemDecoration.SectionCallback {
        return object : RecyclerSectionItemDecoration.SectionCallback {

            override fun isSection(position: Int): Boolean {
                return position == 0
                        || KtUtils.compareDates(
                    chatMessages[position].date_added,
                    chatMessages[position - 1].date_added
                )
            }

            override fun getSectionHeader(position: Int): CharSequence? {
                return KtUtils.setDate(messages[position].date_added)
            }
        }
    }

    /**
     * Each value falls back to an empty string when its extra is absent. The "item_name" extra
     * fills item_name_s, which becomes the screen title.
     */
    private fun getIntentfromproductdetail() {
        item_category =
            if (intent.hasExtra("item_category")) intent.getStringExtra("item_category") else ""
        price_input =
            if (intent.hasExtra("price_input")) intent.getStringExtra("price_input") else ""
        getItem_id = if (intent.hasExtra("getItem_id")) intent.getStringExtra("getItem_id") else ""
        quote_id = if (intent.hasExtra("quote_id")) intent.getStringExtra("quote_id") else ""
        sellerimage =
            if (intent.hasExtra("sellerimage")) intent.getStringExtra("sellerimage") else ""
        buyer_id = if (intent.hasExtra("buyer_id")) intent.getStringExtra("buyer_id") else ""
        seller_id = if (intent.hasExtra("seller_id")) intent.getStringExtra("seller_id") else ""
        item_name_s = if (intent.hasExtra("item_name")) intent.getStringExtra("item_name") else ""
        quote_status =
            if (intent.hasExtra("quote_status")) intent.getStringExtra("quote_status") else ""
        buyer_image =
            if (intent.hasExtra("buyer_image")) intent.getStringExtra("buyer_image") else ""

        seller_image =
            if (intent.hasExtra("seller_image")) intent.getStringExtra("seller_image") else ""

    }

    /**
     * The updateQuote event is built and sent only when the current user is not the seller. For
     * the seller, only s_id and r_id are put into a message that is never sent. The price is
     * normalised by withTwoDecimals, so "12.5" goes out as "12.50" with the message "Edited Offer:
     * " plus currency plus "12.50".
     */
    @Throws(JSONException::class)
    public fun updateQuotePrice(chat_id: String, price: String) {
        val  msg = JSONObject()
        msg.accumulate("s_id", prefs.getString("user_id", ""))

        if (prefs.getString("user_id", "").equals(seller_id)) {
            msg.accumulate("r_id", buyer_id)
        } else {
            msg.accumulate("r_id", seller_id)
            val correctedValue=withTwoDecimals(price);
            msg.accumulate("price", correctedValue)
            msg.accumulate("msg_type", "quote")
            msg.accumulate("item_id", getItem_id)
            msg.accumulate("chat_id", chat_id)
            val c = Calendar.getInstance()
            // The timestamp uses the device's current local time in the pattern yyyy-MM-dd
            // HH:mm:ss.
            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val formattedDate = df.format(c.time)

            msg.accumulate("date_added", formattedDate)
            msg.accumulate("itemName", item_name_s)
            msg.accumulate("message","Edited Offer: " + SharedPrefManager.getInstance(this).getString("currency","") +correctedValue)

            socketInstance.sendMsg("updateQuote", msg)
        }
    }

    // Pads the decimal part of a price to two digits; unsupported formats give ""
    private fun withTwoDecimals(number:String):String{
        // Worked cases: "12" has no dot and is returned as is, "12.50" is unchanged, "12.5"
        // becomes "12.50", and "12." splits to just "12" and becomes "12.00". "12.500" and "1.2.3"
        // match no case and return "".
        val mStringBuilder = StringBuilder()
        var result=number;
        if (number.contains(".")) {
            // dropLastWhile removes empty trailing pieces, so "12." splits into one piece and is
            // handled by the single-piece branch.
            val stringList = number.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            if (stringList.size == 2) {
                if (stringList[1].length == 2) {
                    return number
                } else if (stringList[1].length == 1) {
                    // Either way a single decimal digit gets one "0" appended, so "3.0" becomes
                    // "3.00" and "3.7" becomes "3.70".
                    if (stringList[1].substring(0) == "0") {
                        return stringList[0] + "." + mStringBuilder.append(stringList[1].substring(0)).append("0").toString()
                    } else {
                        return stringList[0] + "." + mStringBuilder.append(stringList[1].substring(0)).append("0").toString()
                    }
                } else if (stringList[1] == "") {
                    return number + ".00"
                }
            } else if (stringList.size == 1) {
                return stringList[0] + ".00"
            }
            result= ""
        }
        return result
    }
}
