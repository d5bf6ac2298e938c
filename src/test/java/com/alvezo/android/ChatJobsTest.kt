/*
 * End-to-end Robolectric tests for the chat screen, the chat lists, the notification page and push
 * handling, run against the backend reached through Backend.server. Each test signs up fresh users
 * over the API, lists an item with a multipart upload and places an offer. It then writes login
 * values into shared preferences, so that activities built by Robolectric act as that user. A Peer
 * opens its own Socket.IO connection as the other party to send and record messages. answering
 * swaps the API base URL for a local stub server so the app meets error and late replies.
 * Assertions read laid-out RecyclerView rows, shown dialogs, posted notifications and the Glide
 * request model stored on image views.
 */
package com.alvezo.android

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alvezo.android.PushNotification.MyFirebaseMessegingService
import com.alvezo.android.adapter.ChatAdapter
import com.alvezo.android.model.ChatBean
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.SharedPrefManager
import com.alvezo.android.utilities.getQuoteAmountlessthan
import com.alvezo.android.view.ChatScreenActivity
import com.alvezo.android.view.ChatsListActivity
import com.alvezo.android.view.HomeScreenActivity
import com.alvezo.android.view.ViewImageActivity
import com.google.firebase.iid.FirebaseInstanceId
import com.sun.net.httpserver.HttpServer
import io.socket.client.IO
import io.socket.client.Socket
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboCursor
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ChatJobsTest {
    /**
     * id and token come from the signup reply; name and image are the values that were sent, so
     * later assertions can compare against them.
     */
    private class User(val id: String, val token: String, val name: String, val image: String)

    /**
     * A getter, not a stored value, so every use reads the application Robolectric made for the
     * running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = SharedPrefManager.getInstance(app)

    /**
     * n is the last nine digits of System.nanoTime, which keeps name, email and mobile number
     * distinct across the several signups in one test. With deviceToken false an empty device
     * token is sent, so the token seen later must come from the app's messaging service.
     */
    private fun signUp(name: String, deviceToken: Boolean = true): User {
        val n = System.nanoTime().toString().takeLast(9)
        val image = Backend.server.baseUrl().substringBefore("/api") + "/uploads/$name$n.png"
        val r = Backend.call(mapOf("method" to "signup", "name" to "$name $n", "email" to "$name$n@mail.example",
            "mobile_number" to "8$n", "country_code" to "+65", "password" to "secret1", "account_type" to "normal",
            "location" to "Central, Singapore", "image" to image, "device_token" to if (deviceToken) "tok$n" else "")).getJSONObject("result")
        return User(r.getString("user_id"), r.getString("auth_token"), "$name $n", image)
    }

    /**
     * Every value is stored as a string through SharedPrefManager. "S$" is the currency the
     * asserted labels such as "Offered Amount: S$90.00" start with.
     */
    private fun login(u: User) = mapOf("user_id" to u.id, "auth_token" to u.token, "isLogin" to "true", "name" to u.name,
        "currency" to "S$", "location" to "Central, Singapore", "profile_pic" to u.image).forEach { (k, v) -> prefs.setString(k, v) }

    /**
     * BufferedImage pixels start at zero, so this is an 8x8 black PNG, used wherever an upload or
     * a picked file needs real image bytes.
     */
    private fun png(): ByteArray =
        ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()

    /**
     * Posts addproduct as multipart form data to baseUrl + "user/", with the seller's token in the
     * HTTP_APPKEY header and one PNG under "images[]". The reply's "result" string is returned as
     * the item id.
     */
    private fun addItem(seller: User): String {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).apply {
            mapOf("method" to "addproduct", "user_id" to seller.id, "item_category" to "Books", "item_name" to "Atlas",
                "item_condition" to "New", "price" to "100", "negotiable" to "1", "description" to "Old maps",
                "location" to "Central, Singapore", "cover_image" to "0").forEach { (k, v) -> addFormDataPart(k, v) }
            addFormDataPart("images[]", "a.png", RequestBody.create(MediaType.parse("image/png"), png()))
        }.build()
        val req = Request.Builder().url(Backend.server.baseUrl() + "user/").header("HTTP_APPKEY", seller.token).post(body).build()
        return JSONObject(OkHttpClient().newCall(req).execute().body()!!.string()).getString("result")
    }

    /**
     * user_id goes in first and kv after it, so a kv pair with the key "user_id" would replace it,
     * because mapOf keeps the last value for a duplicate key.
     */
    private fun api(u: User, vararg kv: Pair<String, String>) = Backend.call(mapOf("user_id" to u.id, *kv), u.token)

    /**
     * Asserting error_code 200 here makes a refused offer stop the test at its cause, not later in
     * the UI.
     */
    private fun offer(buyer: User, item: String, price: String) =
        assertEquals(200, api(buyer, "method" to "sendquote", "item_id" to item, "price" to price).getInt("error_code"))

    /**
     * Returns the result array as JSON text; callers either search it with contains or strip the
     * brackets to parse a single review.
     */
    private fun reviewsOf(u: User) = api(u, "method" to "getreview_list", "seller_id" to u.id).getJSONArray("result").toString()

    /** The other party's own Socket.IO client, joined to the chat; keeps what it receives. */
    private class Peer(val me: User, val other: User, val item: String) {
        // Socket.IO delivers events on its own threads while the test polls from the main thread,
        // so a copy-on-write list is used.
        val got = CopyOnWriteArrayList<JSONObject>()
        // Set by the initChat acknowledgement on a socket thread and read by awaitMain, hence
        // @Volatile.
        @Volatile var joined = false
        // forceNew gives this peer a connection of its own instead of sharing a manager with any
        // other socket to the same URL in this JVM.
        val socket: Socket = IO.socket(Backend.server.socketUrl(), IO.Options().apply { forceNew = true })

        init {
            // Only the "result" object of each receiveMessage payload is kept, which is what saw
            // and the image test inspect.
            socket.on("receiveMessage") { got.add((it[0] as JSONObject).getJSONObject("result")) }
            // Both handlers are registered before connect, so the connect event cannot be missed.
            // initChat is sent with an acknowledgement, and joined flips only when the server
            // answers.
            socket.on(Socket.EVENT_CONNECT) { socket.emit("initChat", arrayOf<Any>(ids())) { joined = true } }
            socket.connect()
            // The constructor blocks until the join is acknowledged, so a message sent straight
            // after construction reaches a joined room.
            awaitMain { joined }
        }

        // s_id is this peer and r_id the other party. A new object is built on each call, so the
        // fields say adds never carry over into later calls.
        fun ids() = JSONObject().put("s_id", me.id).put("r_id", other.id).put("item_id", item)
        fun say(text: String) = socket.emit("sendMessage", ids().put("message", text).put("msg_type", "text").put("image_url", ""))
        // An exact match on the "message" field of any received result.
        fun saw(text: String) = got.any { it.getString("message") == text }
    }

    /** The extras product detail passes after an offer (buyer) or a push passes (seller). */
    private fun chatIntent(seller: User, buyer: User, item: String) = Intent(app, ChatScreenActivity::class.java)
        .putExtra("seller_id", seller.id).putExtra("buyer_id", buyer.id).putExtra("getItem_id", item)
        .putExtra("item_name", "Atlas").putExtra("seller_image", seller.image).putExtra("buyer_image", buyer.image)

    /**
     * setup() drives the activity through create, start and resume before it is returned.
     */
    private fun openChat(intent: Intent): ActivityController<ChatScreenActivity> =
        Robolectric.buildActivity(ChatScreenActivity::class.java, intent).setup()

    /**
     * Finds the list fresh on each call, so the helpers below always see the current activity's
     * view.
     */
    private fun rv(a: Activity, id: Int) = a.findViewById<RecyclerView>(id)
    /**
     * Gives 0 while the list has no adapter, so awaitMain conditions can poll before the first
     * load arrives.
     */
    private fun rows(a: Activity, id: Int = R.id.rv_chat) = rv(a, id).adapter?.itemCount ?: 0

    /** The laid-out row at [pos], scrolled into view. */
    private fun row(a: Activity, pos: Int, id: Int = R.id.rv_chat): View {
        // A ViewHolder exists only for laid-out positions, so the list is scrolled first and the
        // lookup is polled until the holder appears.
        rv(a, id).scrollToPosition(pos)
        awaitMain { rv(a, id).findViewHolderForAdapterPosition(pos) != null }
        return rv(a, id).findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    /**
     * Checks only the view's own visibility flag, not whether a parent is hidden.
     */
    private fun shown(a: Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE
    /** What Glide was last asked to load into [v]. */
    private fun assertLoads(v: View, url: String) = assertEquals(url, v.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)
        .let { r -> r.javaClass.getDeclaredField("model").also { it.isAccessible = true }.get(r) })

    /**
     * Polls until some shown dialog contains the view. If several match, last picks the most
     * recently shown one.
     */
    private fun dialogWith(id: Int): Dialog {
        awaitMain { ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(id) != null } }
        return ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }
    }

    /**
     * The quote is read as user u; the result object carries at least "id", "price" and
     * "quote_status", which the tests read.
     */
    private fun quote(u: User, seller: User, buyer: User, item: String) =
        api(u, "method" to "getquote", "buyer_id" to buyer.id, "seller_id" to seller.id, "item_id" to item).getJSONObject("result")

    /** The device's messaging service as it starts with the app; it makes the device token. */
    private fun messaging() = Robolectric.buildService(MyFirebaseMessegingService::class.java).create().get()

    /** Hands a data message to the app's messaging service as the push network does. */
    private fun deliver(vararg data: Pair<String, String>) =
        Robolectric.buildService(MyFirebaseMessegingService::class.java, Intent().apply { data.forEach { putExtra(it.first, it.second) } })
            .create().startCommand(0, 1)

    /** Delivers a data message, taps its notification and returns the notification's intent. */
    private fun push(vararg data: Pair<String, String>): Intent {
        // Clearing first lets notification() use single() on just this push's notification.
        app.getSystemService(NotificationManager::class.java).cancelAll()
        deliver(*data)
        // The intent inside the PendingIntent is captured before send() fires it, as tapping the
        // notification would.
        return notification().contentIntent.let { shadowOf(it).savedIntent.also { _ -> it.send() } }
    }

    /**
     * single() throws if no notification, or more than one, is posted.
     */
    private fun notification() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()

    /** Points the app at a one-off API server answering every call with [body] (once [go] opens) while [block] runs,
     *  then runs the main looper until those answers are handled. */
    private fun answering(body: String, go: CountDownLatch = CountDownLatch(0), block: () -> Unit) {
        // Counts replies the stub has finished writing, so the wait below does not end before the
        // app has asked anything.
        val answered = AtomicInteger()
        // Port 0 lets the system pick a free port, read back through stub.address.port.
        val stub = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Every path gets the same reply. The handler first waits on go; the default latch has
        // count 0 and passes at once. A length of 0 in sendResponseHeaders sends the body chunked.
        stub.createContext("/") { go.await(); it.sendResponseHeaders(200, 0); it.responseBody.use { o -> o.write(body.toByteArray()) }; answered.incrementAndGet() }
        stub.start()
        // The app reads its API base URL from this property, so calls made inside block go to the
        // stub.
        System.setProperty("alvezo.api.url", "http://127.0.0.1:${stub.address.port}/")
        try {
            block()
            // OkHttp names its thread after the call's address until the reply is handed to the main looper.
            awaitMain { answered.get() > 0 && Thread.getAllStackTraces().keys.none { it.name.contains(":${stub.address.port}/") } }
            // One more pass of the main looper, so UI work posted while the reply was handled also
            // runs before the assertions that follow.
            awaitMain { true }
        } finally {
            // In finally, so even a failing block leaves the API setting to Backend.server and
            // frees the stub's port.
            Backend.server.applySettings()
            stub.stop(0)
        }
    }

    @Test
    fun job23_offerOpensChatMessagesGoBothWaysReopenPagesAndSellerAcceptsAndRatesBuyer() {
        val seller = signUp("seller")
        val buyer = signUp("buyer")
        val item = addItem(seller)
        // The offer exists before the chat opens, so the chat starts with exactly one row: the
        // offer message.
        offer(buyer, item, "90.00")
        login(buyer)
        var chat = openChat(chatIntent(seller, buyer, item))
        var a = chat.get()
        // As the buyer, the rl_quote panel is shown and the price field is prefilled with the
        // offered amount.
        awaitMain { rows(a) == 1 && shown(a, R.id.rl_quote) }
        assertEquals("Offered Amount: S$90.00", text(row(a, 0), R.id.sendQuotemsg))
        assertEquals("90.00", a.findViewById<EditText>(R.id.ed_price).text.toString())
        // The seller's side of the same chat, used to prove that messages travel both ways.
        val peer = Peer(seller, buyer, item)
        a.type(R.id.msgEt, "Is it still there?")
        a.click(R.id.sendTv)
        awaitMain { peer.saw("Is it still there?") }
        // One offer row, plus the buyer's message, plus 16 replies gives the 18 rows awaited next.
        repeat(16) { peer.say("Yes $it") }
        awaitMain { rows(a) == 18 }
        // Row 2 is the first reply. Its avatar must load the image URL the seller signed up with.
        val reply = row(a, 2)
        assertEquals("Yes 0", text(reply, R.id.tvReceive))
        assertLoads(reply.findViewById(R.id.imgsender), seller.image)
        // The buyer's screen and the peer socket are closed before the session is switched to the
        // seller.
        chat.pause().stop().destroy()
        peer.socket.close()

        login(seller)
        chat = openChat(chatIntent(seller, buyer, item))
        a = chat.get()
        // The scroll is inside the condition so it is repeated while history loads, keeping the
        // list at its top. The history comes from the server, so the order is offer, then the
        // buyer's message, then "Yes 0" to "Yes 15".
        awaitMain { rv(a, R.id.rv_chat).scrollToPosition(0); rows(a) == 18 }
        assertEquals("Offered Amount: S$90.00", text(row(a, 0), R.id.sendQuotemsg))
        assertEquals("Is it still there?", text(row(a, 1), R.id.tvReceive))
        assertEquals("Yes 15", text(row(a, 17), R.id.tvSender))
        // The seller sees the accept/reject panel, whose yellow header repeats the offered amount.
        awaitMain { shown(a, R.id.rl_quote_accepted) }
        assertEquals("Offered Amount: S$90.00", text(a.window.decorView, R.id.yellow_header))
        // Accept opens a confirm dialog; confirming it leads to the rating dialog for the buyer.
        a.click(R.id.accept)
        dialogWith(R.id.accept_btn).findViewById<View>(R.id.accept_btn).performClick()
        val rate = dialogWith(R.id.give_review)
        assertEquals("Offer accepted successfully", lastToast())
        rate.findViewById<RatingBar>(R.id.rating).rating = 4f
        rate.findViewById<EditText>(R.id.description).setText("Quick and polite")
        rate.findViewById<View>(R.id.give_review).performClick()
        awaitMain { !rate.isShowing }
        assertTrue(reviewsOf(buyer).contains("Quick and polite"))
        // Accepting appends one accepted-offer message: 18 + 1 = 19 rows, the new one at index 18.
        awaitMain { rows(a) == 19 }
        assertEquals("Accepted Offer: S$90.00", text(row(a, 18), R.id.tvOfferAccept))
        // "2" is the quote_status the accept step leaves on the quote.
        assertEquals("2", quote(seller, seller, buyer, item).getString("quote_status"))
        chat.pause().stop().destroy()
    }

    @Test
    fun job22_sellerListsOpenTheChatAndReloadWhenAMessageArrives() {
        val seller = signUp("seller")
        val first = signUp("buyer")
        val second = signUp("buyer")
        val item = addItem(seller)
        offer(first, item, "90.00")
        login(seller)
        // Opened with only user_id, the list shows every chat of the seller: one so far.
        val all = Robolectric.buildActivity(ChatsListActivity::class.java, Intent().putExtra("user_id", seller.id)).setup().get()
        awaitMain { rows(all, R.id.rv_chatlist) == 1 }
        offer(second, item, "95.00")
        // The push makes the open list reload; the returned intent is not needed here.
        push("type" to "send_quote", "s_id" to second.id, "r_id" to seller.id, "item_id" to item, "item_name" to "Atlas",
            "user_image" to second.image, "title" to "New offer", "body" to "An offer")
        awaitMain { rows(all, R.id.rv_chatlist) == 2 }

        // Opened with seller_id, item id and an empty buyer_id, the list shows the offers on that
        // one item.
        val quotes = Robolectric.buildActivity(ChatsListActivity::class.java, Intent().putExtra("seller_id", seller.id)
            .putExtra("getItem_id", item).putExtra("buyer_id", "").putExtra("item_name", "Atlas")).setup().get()
        awaitMain { rows(quotes, R.id.rv_chatlist) == 2 }
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("Message")) // both lists reload at once
        // Both reloads show a progress dialog; the rows are read only after all dialogs have
        // closed.
        awaitMain { ShadowDialog.getShownDialogs().none { it.isShowing } }
        val top = row(quotes, 0, R.id.rv_chatlist)
        // tv2 holds the label and tv3 the buyer's name. The top row is the second buyer, the one
        // who offered last.
        assertEquals("Buyer Name", text(top, R.id.tv2))
        assertEquals(second.name, text(top, R.id.tv3))
        top.findViewById<View>(R.id.ll).performClick()
        // Tapping the row starts the chat with the id of that buyer's quote among its extras.
        val next = shadowOf(quotes).nextStartedActivity
        assertEquals(quote(seller, seller, second, item).getString("id"), next.getStringExtra("quote_id"))
        val chat = openChat(next)
        awaitMain { rows(chat.get()) == 1 }
        assertEquals("Offered Amount: S$95.00", text(row(chat.get(), 0), R.id.sendQuotemsg))
        chat.pause().stop().destroy()

        val third = signUp("buyer")
        offer(third, item, "99.00")
        // The third buyer offers on this item and on a new item. The all-chats list grows by two
        // to 4 and this item's list by one to 3.
        offer(third, addItem(seller), "99.00")
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("Message"))
        awaitMain { rows(all, R.id.rv_chatlist) == 4 && rows(quotes, R.id.rv_chatlist) == 3 }

        // A token the server will not accept, so the list call is refused with an "Unauthorized"
        // toast and no progress dialog is left showing.
        prefs.setString("auth_token", "expired")
        Robolectric.buildActivity(ChatsListActivity::class.java, Intent().putExtra("user_id", seller.id)).setup()
        awaitMain { lastToast() == "Unauthorized" }
        assertFalse(KtUtils.dialog?.isShowing == true)
    }

    @Test
    fun job24_acceptedOfferPushOpensRateSellerOnHomeAndTheReviewReachesTheSeller() {
        val seller = signUp("seller")
        val buyer = signUp("buyer")
        val item = addItem(seller)
        offer(buyer, item, "90.00")
        // The seller accepts through the API first, so the push below describes an offer that is
        // already accepted.
        assertEquals(200, api(seller, "method" to "acceptquote", "quote_id" to quote(seller, seller, buyer, item).getString("id"),
            "quote_status" to "2", "is_available" to "1", "item_id" to item).getInt("error_code"))
        login(buyer)
        val opened = push("type" to "accept_quote", "s_id" to buyer.id, "r_id" to seller.id, "item_id" to item,
            "item_name" to "Atlas", "title" to "Offer accepted", "body" to "Your offer was accepted")
        // Home is started with the intent the accept_quote notification carries, which makes it
        // open the rate-seller dialog.
        Robolectric.buildActivity(HomeScreenActivity::class.java, opened).setup()
        val rate = dialogWith(R.id.give_review)
        rate.findViewById<RatingBar>(R.id.rating).rating = 3f
        rate.findViewById<EditText>(R.id.description).setText("Fair seller")
        rate.findViewById<View>(R.id.give_review).performClick()
        awaitMain { !rate.isShowing }
        // The seller is fresh, so the list holds one review and stripping the brackets leaves a
        // single JSON object.
        val review = JSONObject(reviewsOf(seller).removeSurrounding("[", "]"))
        assertEquals(listOf(buyer.name, "3.0", "Fair seller"), listOf("name", "rating", "review").map { review.getString(it) })
    }

    @Test
    fun job25_notificationsAreListedMarkedReadAndDeleted() {
        val seller = signUp("seller")
        val buyer = signUp("buyer")
        val item = addItem(seller)
        offer(buyer, item, "90.00")
        login(seller)
        // The buyer's offer is the one unread notification the seller has.
        assertEquals("1", unread(seller))
        // Created as at app start, before the home screen that follows.
        messaging()
        // The "notification" extra opens home on its notifications page.
        val controller = Robolectric.buildActivity(HomeScreenActivity::class.java, Intent().putExtra("notification", "notification")).setup()
        val home = controller.get()
        awaitMain { rows(home, R.id.rv_notification) == 1 }
        val note = row(home, 0, R.id.rv_notification)
        assertEquals("New offer", text(note, R.id.tv1))
        assertEquals("${buyer.name} offered S$90.00 for Atlas", text(note, R.id.tv2))
        // Showing the list marks it read on the server: the count drops from 1 to 0.
        awaitMain { unread(seller) == "0" }
        // Confirms whatever alert dialog was shown last, the delete confirmation here.
        val yes = { (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        // The stub refuses the delete with 400, so the row must stay.
        answering("""{"error_code":400,"error_string":"Try again","result":[]}""") { home.click(R.id.img_delete); yes() }
        assertEquals(1, rows(home, R.id.rv_notification))
        val pager = home.findViewById<ViewPager>(R.id.viewPager)
        pager.currentItem = 0
        // Moving to page 1 reloads the list. The stub answers with an empty result, so the no-data
        // label shows and the list hides.
        answering("""{"error_code":200,"result":[]}""") { pager.currentItem = 1; awaitMain { shown(home, R.id.no_items) } }
        assertFalse(shown(home, R.id.rv_notification))
        pager.currentItem = 0
        // Leaving and returning reloads from the real backend, where the notification still
        // exists.
        pager.currentItem = 1
        awaitMain { shown(home, R.id.rv_notification) }
        home.click(R.id.img_delete)
        yes()
        awaitMain { shown(home, R.id.no_items) }
        // A real delete empties both the screen and the server's list.
        assertEquals(0, api(seller, "method" to "notification_list").getJSONArray("result").length())

        offer(signUp("buyer"), item, "95.00")
        pager.currentItem = 0
        pager.currentItem = 1
        awaitMain { shown(home, R.id.rv_notification) }
        // The latch holds the stub's reply until after the activity is destroyed. With no
        // assertion after the block, this checks that a delete reply arriving after destroy is
        // handled without an exception.
        val late = CountDownLatch(1)
        answering("""{"error_code":200,"result":[]}""", late) {
            home.click(R.id.img_delete)
            yes()
            // Runs the click's pending main-thread work first, so the delete request is already
            // waiting on the latch when the activity is torn down.
            shadowOf(Looper.getMainLooper()).idle()
            controller.pause().stop().destroy()
            late.countDown()
        }
    }

    /**
     * unread_noti from the home call, the count the seller's notifications are checked against.
     */
    private fun unread(u: User) = api(u, "method" to "gethome", "location" to "Singapore").getJSONObject("result").getString("unread_noti")

    @Test
    fun job34_newTokenReachesTheServerAndEachPushTypeOpensItsScreenAndBroadcasts() {
        // No device token at signup, so the stored token can only come from the messaging service.
        val user = signUp("seller", deviceToken = false)
        val buyer = signUp("buyer")
        val item = addItem(user)
        login(user)
        val service = messaging()
        // Creating the service stores the FirebaseInstanceId token under "device_token".
        assertEquals(FirebaseInstanceId.getInstance().token, prefs.getString("device_token", ""))
        Robolectric.buildActivity(HomeScreenActivity::class.java).setup()
        val peer = Peer(buyer, user, item)
        // A ping is resent on each poll, 50 ms apart, until the backend log records a push of type
        // Message to this user. A message sent before the app is ready therefore cannot stall the
        // test.
        awaitMain { peer.say("ping"); Thread.sleep(50); Backend.server.log().any { it.startsWith("PUSH ${user.id} Message") } }
        peer.socket.close()
        // A rotated token replaces the stored one.
        service.onNewToken("rotated-token")
        assertEquals("rotated-token", prefs.getString("device_token", ""))

        val heard = CopyOnWriteArrayList<String>()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { heard.add(i.action!!) }
        }
        // One receiver on the local broadcast manager hears both actions, in the order they are
        // sent.
        LocalBroadcastManager.getInstance(app).run { listOf("MessageNot", "Message").forEach { registerReceiver(receiver, IntentFilter(it)) } }
        // check clears what was heard, posts and taps a push, and runs the main looper once. It
        // then compares the broadcast actions and the class the notification opens; a null target
        // means the intent names no component.
        fun check(type: String, target: Class<*>?, vararg actions: String): Intent {
            heard.clear()
            val i = push("type" to type, "s_id" to "11", "r_id" to "12", "item_id" to "13", "item_name" to "Atlas",
                "user_image" to "u.png", "title" to "T $type", "body" to "B")
            awaitMain { true }
            assertEquals(actions.toList(), heard)
            assertEquals(target?.name, i.component?.className)
            return i
        }
        // Order matches the expected values below: s_id becomes buyer_id, r_id becomes seller_id,
        // item_id becomes getItem_id, quote_status is always "0", and user_image becomes
        // buyer_image.
        val chatKeys = listOf("buyer_id", "seller_id", "getItem_id", "quote_status", "item_name", "buyer_image")
        for (type in listOf("send_quote", "Message", "Chat")) {
            // All three chat types open the chat and broadcast "Message"; send_quote broadcasts
            // "MessageNot" first.
            val i = check(type, ChatScreenActivity::class.java, *(if (type == "send_quote") arrayOf("MessageNot", "Message") else arrayOf("Message")))
            assertEquals(listOf("11", "12", "13", "0", "Atlas", "u.png"), chatKeys.map { i.getStringExtra(it) })
        }
        // A review push broadcasts "MessageNot" only, and its notification names no screen.
        check("send_review", null, "MessageNot")
        val accepted = check("accept_quote", HomeScreenActivity::class.java, "MessageNot")
        // The accept_quote extra carries the push type itself, and the ids map as for chat pushes.
        assertEquals(listOf("accept_quote", "11", "12", "13"), listOf("accept_quote", "buyer_id", "seller_id", "getItem_id").map { accepted.getStringExtra(it) })
        // A boost push opens home on its notifications page, broadcasts nothing, and takes its
        // title from the payload.
        assertEquals("notification", check("boost", HomeScreenActivity::class.java).getStringExtra("notification"))
        assertEquals("T boost", notification().extras.getString(Notification.EXTRA_TITLE))

        app.getSystemService(NotificationManager::class.java).cancelAll()
        listOf("21", "22").forEach { deliver("type" to "Message", "s_id" to "11", "r_id" to "12", "item_id" to it) }
        // Two Message pushes for different items must leave two notifications, each keeping its
        // own item id. They are sorted because the order in which notifications are listed is not
        // fixed.
        assertEquals(listOf("21", "22"), shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .map { shadowOf(it.contentIntent).savedIntent.getStringExtra("getItem_id") }.sorted())
    }

    @Test
    fun job35_chatImageIsPickedCroppedUploadedShownAndOpensFullScreen() {
        val seller = signUp("seller")
        val buyer = signUp("buyer")
        val item = addItem(seller)
        offer(buyer, item, "90.00")
        login(buyer)
        // Granted up front so the camera and gallery paths run without permission prompts.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA)
        val chat = openChat(chatIntent(seller, buyer, item))
        val a = chat.get()
        awaitMain { rows(a) == 1 }
        val peer = Peer(seller, buyer, item)
        // The camera app's answer (request 0) to a photo taken into temp.jpg; the crop is then cancelled.
        File(Environment.getExternalStorageDirectory(), "temp.jpg").apply { parentFile!!.mkdirs() }.writeBytes(png())
        // Request code 0 with temp.jpg present starts a crop of that photo. Cancelling the crop
        // must leave no cropped file behind.
        shadowOf(a).callOnActivityResult(0, Activity.RESULT_OK, null)
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertFalse(File(Environment.getExternalStorageDirectory(), "app/ideals.jpg").exists())
        a.click(R.id.camera)
        // Confirming the camera button's dialog leads to a gallery pick.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitMain { true }
        val pick = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        // A picked file URI starts a crop request whose EXTRA_OUTPUT names the file the upload
        // reads.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(app.cacheDir, "beach.png"))))
        val crop = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals("com.android.camera.action.CROP", crop.action)
        // Writes the cropped bytes where the crop was told to save them, as a crop app would.
        File(crop.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!).apply { parentFile!!.mkdirs() }.writeBytes(png())
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, Intent())
        // The offer row plus the image message gives 2 rows, and the peer receives an image-type
        // message.
        awaitMain { rows(a) == 2 && peer.got.any { it.getString("msg_type") == "image" } }
        val url = peer.got.first { it.getString("msg_type") == "image" }.getString("image_url")
        // The uploaded image's URL must be served by the backend.
        assertEquals(200, (java.net.URL(url).openConnection() as java.net.HttpURLConnection).responseCode)
        val bubble = row(a, 1).findViewById<View>(R.id.ivSender)
        assertTrue(bubble.isShown)
        assertLoads(bubble, url)
        // Tapping the bubble opens the full-screen viewer with the URL in "image_url_chat".
        bubble.performClick()
        val full = shadowOf(a).nextStartedActivity
        assertEquals(url, full.getStringExtra("image_url_chat"))
        val viewer = Robolectric.buildActivity(ViewImageActivity::class.java, full).setup().get()
        assertLoads(viewer.findViewById(R.id.imgView), url)
        viewer.click(R.id.imgBack)
        assertTrue(viewer.isFinishing)

        a.click(R.id.camera)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitMain { true }
        // A gallery image whose file path (the data column) is unknown: it is copied into the media store and cropped from there.
        val picked = Uri.parse("content://gallery/images/7")
        // The cursor's data column is null, so no file path can be read; the image bytes come only
        // through the registered stream.
        shadowOf(a.contentResolver).setCursor(picked, RoboCursor().apply { setColumnNames(listOf(MediaStore.Images.Media.DATA)); setResults(arrayOf(arrayOf<Any?>(null))) })
        shadowOf(a.contentResolver).registerInputStream(picked, png().inputStream())
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picked))
        val cropCopy = shadowOf(a).nextStartedActivityForResult.intent
        // The crop then reads from a media store copy, not from the gallery URI.
        assertEquals(listOf("com.android.camera.action.CROP", MediaStore.AUTHORITY), listOf(cropCopy.action, cropCopy.data?.authority))
        chat.pause().stop().destroy()
        peer.socket.close()
    }

    @Test
    fun chatRefusesMessagesCarryingAnEmailAddressOrPhoneNumber() {
        val seller = signUp("seller")
        val buyer = signUp("buyer")
        val item = addItem(seller)
        offer(buyer, item, "90.00")
        login(buyer)
        val chat = openChat(chatIntent(seller, buyer, item))
        val a = chat.get()
        awaitMain { rows(a) == 1 }
        val peer = Peer(seller, buyer, item)
        val email = app.getString(R.string.error_email_cannot_share)
        val phone = app.getString(R.string.error_phone_cannotshare)
        val field = a.findViewById<EditText>(R.id.msgEt)
        // Each refused message shows the matching error toast and stays in the field, so it is
        // neither sent nor lost.
        for ((msg, why) in listOf("me@mail.example" to email, "91234567" to phone, "write to me.b@mail.example please" to email,
                "call 6591234567 now" to phone)) {
            a.type(R.id.msgEt, msg)
            a.click(R.id.sendTv)
            assertEquals(why, lastToast())
            assertEquals(msg, field.text.toString())
        }
        // A five-digit street number and a digit group split by a space pass the check and reach
        // the peer.
        for (msg in listOf("Meet at 12345 Main St", "9123 4567")) {
            a.type(R.id.msgEt, msg)
            a.click(R.id.sendTv)
            awaitMain { peer.saw(msg) }
        }
        // Only the two allowed messages arrived, so none of the four refused ones was sent.
        assertEquals(2, peer.got.size)
        chat.pause().stop().destroy()
        peer.socket.close()
    }

    @Test
    fun offerPanelsFollowTheQuoteStateAndAnEditOrDeclineReachesTheOtherSide() {
        val seller = signUp("seller")
        val buyer = signUp("buyer")
        val other = signUp("buyer")
        val item = addItem(seller)
        offer(buyer, item, "90.00")
        // A second buyer's offer, to check that a reject changes only this buyer's quote.
        offer(other, item, "85.00")
        login(buyer)
        var chat = openChat(chatIntent(seller, buyer, item))
        var a = chat.get()
        awaitMain { rows(a) == 1 && shown(a, R.id.rl_quote) }
        assertFalse(shown(a, R.id.rl_quote_accepted))
        val price = a.findViewById<EditText>(R.id.ed_price)
        // The price is locked until the edit icon is tapped; the second tap submits.
        assertFalse(price.isEnabled)
        a.click(R.id.editicon)
        price.setText("70")
        a.click(R.id.editicon)
        // 70 is refused with the amount message, and the field locks again.
        assertEquals(getQuoteAmountlessthan(), lastToast())
        assertFalse(price.isEnabled)
        a.click(R.id.editicon)
        price.setText("95")
        a.click(R.id.editicon)
        awaitMain { rows(a) == 2 }
        // 95 is accepted, and an edited-offer row is appended showing the amount as typed, without
        // decimals.
        assertEquals("Edited Offer: S$95", text(row(a, 1), R.id.sendQuotemsg))
        assertEquals("95", quote(buyer, seller, buyer, item).getString("price"))
        chat.pause().stop().destroy()

        login(seller)
        chat = openChat(chatIntent(seller, buyer, item))
        a = chat.get()
        // As the seller, the accept/reject panel shows and the buyer's edit panel does not.
        awaitMain { rows(a) == 2 && shown(a, R.id.rl_quote_accepted) }
        assertFalse(shown(a, R.id.rl_quote))
        assertEquals("Offered Amount: S$95", text(a.window.decorView, R.id.yellow_header))
        a.click(R.id.reject)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitMain { !shown(a, R.id.rl_quote_accepted) && rows(a) == 3 }
        // After the reject, the buyer's quote reads "1" and the other buyer's stays "0".
        assertEquals(listOf("1", "0"), listOf(buyer, other).map { quote(seller, seller, it, item).getString("quote_status") })
        val own = row(a, 2)
        // The rejecting seller's row uses the seller layout; the buyer, reopening below, sees the
        // buyer layout in the same row.
        assertTrue(own.findViewById<View>(R.id.rl_seller_reject).isShown)
        assertEquals("Rejected Offer: S$95", text(own, R.id.tvOfferRejected))
        chat.pause().stop().destroy()

        login(buyer)
        chat = openChat(chatIntent(seller, buyer, item))
        a = chat.get()
        awaitMain { rows(a) == 3 }
        val declined = row(a, 2)
        assertTrue(declined.findViewById<View>(R.id.rl_buyer_reject).isShown)
        assertFalse(declined.findViewById<View>(R.id.rl_seller_reject).isShown)
        chat.pause().stop().destroy()
    }

    @Test
    fun chatRowsShowADayHeaderOnTheFirstMessageOfEachDayAndAnAvatarOnTheFirstOfARun() {
        // Milliseconds in a day: 24 × 60 × 60 × 1000.
        val day = 86_400_000L
        val now = System.currentTimeMillis()
        val at = { t: Long -> SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Date(t)) }
        // Five messages: one three days ago, two yesterday and two today.
        val texts = listOf(now - 3 * day to "old", now - day to "y1", now - day to "y2", now to "t1", now to "t2")
        // s_id alternates by index, giving 7, 8, 7, 8, 7.
        val beans = texts.mapIndexed { i, (t, m) -> ChatBean(s_id = if (i % 2 == 0) "7" else "8", msg = m, msg_type = "text", date_added = at(t)) }
        val context = ContextThemeWrapper(app, R.style.AppTheme)
        val adapter = ChatAdapter(context, beans, "7", "", "", "8")
        // Each position is bound to a new holder, so no visibility carries over between binds. The
        // header text is read only when rlTime is visible.
        val headers = beans.indices.map { pos ->
            val holder = adapter.onCreateViewHolder(FrameLayout(context), 0)
            adapter.onBindViewHolder(holder, pos)
            if (holder.itemView.findViewById<View>(R.id.rlTime).visibility == View.VISIBLE) text(holder.itemView, R.id.tvtime) else ""
        }
        // Days other than today and yesterday are shown as "dd MMM yyyy" in the default locale.
        // Only the first message of each day carries a header.
        val old = SimpleDateFormat("dd MMM yyyy").format(Date(now - 3 * day))
        assertEquals(listOf(old, "Yesterday", "", "Today", ""), headers)

        // A run of senders 7, 8, 8, bound one after another into the same holder.
        val run = ChatAdapter(context, listOf("7", "8", "8").map { ChatBean(s_id = it, msg = "m", msg_type = "text", date_added = at(now)) }, "7", "", "", "8")
        val reused = run.onCreateViewHolder(FrameLayout(context), 0)
        // Binding position 1 shows the avatar and binding position 2 hides it again, so a rebind
        // must set visibility both ways.
        val avatar = (1..2).map { run.onBindViewHolder(reused, it); reused.itemView.findViewById<View>(R.id.imgsender).visibility == View.VISIBLE }
        assertEquals(listOf(true, false), avatar)
    }
}
