/*
 * Robolectric tests for product detail, the wishlist, the reviews list, the seller profile, splash
 * deep links, session expiry and empty lists, run against the backend behind Backend.server.
 * Helpers sign users up, post listings and profile pictures as multipart calls, and write login
 * values into shared preferences before screens are opened with their intent extras. deal() builds
 * a seller with a picture, a two-image listing, an accepted offer and a 4-star review, which the
 * detail, profile and review tests read back. Assertions use laid-out rows, drawable resource ids
 * read through shadows, Glide request models, logged app events and the activities each screen
 * starts. Share links are followed back through the splash screen.
 */
package com.alvezo.android

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.SharedPrefManager
import com.alvezo.android.view.AllCategoriesActivity
import com.alvezo.android.view.HomeScreenActivity
import com.alvezo.android.view.ProductDetailActivity
import com.alvezo.android.view.ProductListActivity
import com.alvezo.android.view.ReviewRatingActivity
import com.alvezo.android.view.SellerProfileActivity
import com.alvezo.android.view.SignUp
import com.alvezo.android.view.SplashScreenActivity
import com.alvezo.android.view.WishListActivity
import com.bumptech.glide.R as GlideR
import com.bumptech.glide.request.SingleRequest
import com.sun.net.httpserver.HttpServer
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class DetailJobsTest {
    /**
     * id and token come from the signup reply; name is the value sent, which the screens are
     * expected to show unchanged.
     */
    private class User(val id: String, val token: String, val name: String)

    /**
     * Only email and mobile number carry the nanoTime suffix, so names stay exactly as given and
     * can be asserted as typed.
     */
    private fun signUp(name: String): User {
        val n = System.nanoTime().toString().takeLast(9)
        val r = Backend.call(mapOf("method" to "signup", "name" to name, "email" to "d$n@example.com", "mobile_number" to "8$n",
            "country_code" to "+65", "password" to "secret1", "confirm_password" to "secret1", "location" to "Central, Singapore"))
            .getJSONObject("result")
        return User(r.getString("user_id"), r.getString("auth_token"), name)
    }

    /**
     * Stores the session as strings; unlike the chat tests, no profile picture is set.
     */
    private fun logIn(u: User) = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).run {
        mapOf("user_id" to u.id, "auth_token" to u.token, "isLogin" to "true", "name" to u.name, "currency" to "S$",
            "location" to "Central, Singapore").forEach { (k, v) -> setString(k, v) }
    }

    /**
     * user_id is put first, so a kv pair with the same key would replace it.
     */
    private fun api(u: User, vararg kv: Pair<String, String>) = Backend.call(mapOf("user_id" to u.id, *kv), u.token)

    /**
     * Fills a 4x4 image with one colour: index i sets pixel (i % 4, i / 4), so i = 5 sets (1, 1).
     */
    private fun png(rgb: Int) = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB).apply { for (i in 0..15) setRGB(i % 4, i / 4, rgb) }, "png", it)
    }.toByteArray()

    /** Posts a multipart call as the sell and edit-profile screens do; returns the reply. */
    private fun multipart(u: User, fields: Map<String, String>, file: String, images: Int): JSONObject {
        // user_id comes first in the form, followed by the given fields and then the files.
        val b = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("user_id", u.id)
        fields.forEach { (k, v) -> b.addFormDataPart(k, v) }
        // Each image gets a colour offset by its index, so the files of one upload differ.
        repeat(images) { b.addFormDataPart(file, "p$it.png", RequestBody.create(MediaType.parse("image/png"), png(0x2E7D32 + it))) }
        val req = Request.Builder().url(Backend.server.baseUrl() + "user/").header("HTTP_APPKEY", u.token).post(b.build()).build()
        // use closes the response once its body is read.
        return OkHttpClient().newCall(req).execute().use { JSONObject(it.body()!!.string()) }
    }

    /**
     * Returns the new item id from "result".
     */
    private fun sell(u: User, name: String, price: String, condition: String, images: Int = 1) = multipart(u, mapOf(
        "method" to "addproduct", "item_category" to "Home & Living", "location" to "Central, Singapore", "item_name" to name,
        "item_condition" to condition, "price" to price, "negotiable" to "1", "description" to "$name, works", "cover_image" to "0"),
        "images[]", images).getString("result")

    /** A seller with a picture and a finished deal: [buyer] bought [item] and rated the seller 4. */
    private class Deal(val seller: User, val buyer: User, val item: String, val avatar: String)

    /**
     * Used by several tests, so each call makes new users and a new listing.
     */
    private fun deal(): Deal {
        val seller = signUp("Sam Seller")
        // The profile update returns the stored picture's URL in result.image; it is kept as
        // avatar for the profile card checks.
        val avatar = multipart(seller, mapOf("method" to "update_profile", "name" to seller.name,
            "email" to "s${seller.id}x${System.nanoTime()}@example.com", "location" to "Central, Singapore"), "profile_image", 1)
            .getJSONObject("result").getString("image")
        val buyer = signUp("Bea Buyer")
        val item = sell(seller, "Desk lamp", "1250.5", "Pre-Owned", 2)
        // The offer is at the asking price.
        api(buyer, "method" to "sendquote", "item_id" to item, "price" to "1250.5")
        api(seller, "method" to "acceptquote", "item_id" to item, "quote_id" to "", "quote_status" to "2", "is_available" to "1")
        // The buyer's 4-star review is the one the detail, profile and review screens show.
        api(buyer, "method" to "addreview", "seller_id" to seller.id, "item_id" to item, "rating" to "4", "review" to "Great seller")
        return Deal(seller, buyer, item, avatar)
    }

    /**
     * The ids of every item on the user's wishlist, as a set so order does not matter.
     */
    private fun wished(u: User) = api(u, "method" to "getwishlist").getJSONArray("result").let { a ->
        (0 until a.length()).map { a.getJSONObject(it).getString("item_id") }.toSet()
    }

    /**
     * setClass lets callers pass either a bare intent or one that the splash or a screen produced.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get()

    /**
     * Reads a TextView's text as a String for direct comparison.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The resource id the image or background drawable was created from, used to tell which heart
     * or wish icon is shown.
     */
    private fun drawn(v: View, background: Boolean = false) =
        shadowOf(if (background) v.background else (v as ImageView).drawable).createdFromResId

    /** The laid-out rows of a list, once it shows [n] of them. */
    private fun rows(rv: RecyclerView, n: Int): List<View> {
        // Each poll advances the main looper by 50 ms and requires both the laid-out child count
        // and the adapter count to equal n, so every row can be read.
        awaitMain { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); rv.childCount == n && rv.adapter?.itemCount == n }
        return (0 until n).map { rv.getChildAt(it) }
    }

    private fun sharedLink(a: Activity): String {
        a.click(R.id.imgShare)
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        return Regex("https://links\\.example/\\S+").find(text)!!.value
    }

    /** The screen the splash opens for this link (its data), after the splash delay. */
    private fun splashOpens(link: String): Intent {
        // The link is given as the data of a VIEW intent, as the system delivers an opened link.
        val splash = open(SplashScreenActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        // Four seconds of main-looper time to let the splash delay run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        return shadowOf(splash).nextStartedActivity
    }

    @Test
    fun job13_productDetailShowsTheItemTogglesWishlistSharesAndOpensTheSeller() {
        // Only the access matters; the value is dropped.
        Backend.server
        val d = deal()
        logIn(d.buyer)
        // Wishlisted beforehand, so the icon starts in its yellow state.
        api(d.buyer, "method" to "wishlist", "item_id" to d.item, "status" to "1")
        // Cleared so the app-event check below sees only what this screen logged.
        ShadowLog.clear()
        val a = open(ProductDetailActivity::class.java, Intent().putExtra("getItem_id", d.item).putExtra("getName", "Desk lamp"))
        awaitMain { a.text(R.id.item_name) == "Desk lamp" }
        // 1250.5 is shown with grouping and two decimals.
        assertEquals("S$ 1,250.50", a.text(R.id.price))
        assertEquals("Sam Seller", a.text(R.id.name))
        assertEquals("4.0 ", a.text(R.id.avr_rating))
        assertEquals(4f, a.findViewById<RatingBar>(R.id.ratingbar).rating)
        assertEquals("1 (Review)", a.text(R.id.reviews_number))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.pre_owned).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.neww).visibility)
        // The listing was posted with two images, so the pager holds two pages and starts at
        // "1/2".
        assertEquals(2, a.findViewById<ViewPager>(R.id.viewpager).adapter!!.count)
        assertEquals("1/2", a.text(R.id.view_pager_position))
        assertEquals(R.drawable.wish_yellow, drawn(a.findViewById(R.id.wishlist)))

        // The first tap removes the item from the wishlist and turns the icon black; the second
        // adds it back.
        a.click(R.id.wishlist)
        awaitMain { d.item !in wished(d.buyer) }
        assertEquals(R.drawable.wish_black, drawn(a.findViewById(R.id.wishlist)))
        a.click(R.id.wishlist)
        awaitMain { ShadowLog.getLogsForTag("AppEvents").any { it.msg.startsWith("fb_mobile_add_to_wishlist") } }
        assertTrue(d.item in wished(d.buyer))
        // The logged add-to-wishlist event carries the item's price as its value.
        assertTrue(ShadowLog.getLogsForTag("AppEvents").any { it.msg.startsWith("fb_mobile_add_to_wishlist value=1250.5 ") })

        // The shared link, opened through the splash, leads back to this item's detail.
        val shared = splashOpens(sharedLink(a))
        assertEquals(ProductDetailActivity::class.java.name, shared.component!!.className)
        assertEquals(d.item, shared.getStringExtra("getItem_id"))

        // The seller block opens the profile with the seller's id.
        a.click(R.id.llsellerprofile)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(SellerProfileActivity::class.java.name, next.component!!.className)
        assertEquals(d.seller.id, next.getStringExtra("seller_id"))
    }

    @Test
    fun job19_wishlistListsTheItemsAndTheCrossRemovesOne() {
        Backend.server
        val seller = signUp("Wes Seller")
        val buyer = signUp("Wyn Buyer")
        val chair = sell(seller, "Chair", "40", "New")
        val table = sell(seller, "Table", "120.5", "Pre-Owned")
        api(buyer, "method" to "wishlist", "item_id" to chair, "status" to "1")
        api(buyer, "method" to "wishlist", "item_id" to table, "status" to "1")
        logIn(buyer)
        val a = open(WishListActivity::class.java, Intent())
        // Rows are matched by name because their order is not asserted.
        val tableRow = rows(a.findViewById(R.id.rvwishist), 2).first { it.findViewById<TextView>(R.id.tv2).text == "Table" }
        assertEquals("S$ 120.50", tableRow.findViewById<TextView>(R.id.tv3).text.toString())
        // The item was listed during this test, so its date reads "Today".
        assertEquals("Today", tableRow.findViewById<TextView>(R.id.tv4).text.toString())
        // The cross removes one row, leaving only the chair on screen and on the server.
        tableRow.findViewById<View>(R.id.img_cross).performClick()
        val left = rows(a.findViewById(R.id.rvwishist), 1)
        assertEquals("Chair", left[0].findViewById<TextView>(R.id.tv2).text.toString())
        assertEquals(setOf(chair), wished(buyer))
    }

    @Test
    fun job27_reviewsListShowsTheSellersReviews() {
        Backend.server
        val d = deal()
        logIn(d.buyer)
        val a = open(ReviewRatingActivity::class.java, Intent().putExtra("seller_id", d.seller.id))
        val row = rows(a.findViewById(R.id.recyclerview), 1)[0]
        assertEquals("Bea Buyer", row.findViewById<TextView>(R.id.tv1).text.toString())
        assertEquals("Great seller", row.findViewById<TextView>(R.id.tv_description).text.toString())
        assertEquals(4f, row.findViewById<RatingBar>(R.id.ratingbar).rating)
        // The review time shows as hours and minutes with an AM/PM marker.
        assertTrue(row.findViewById<TextView>(R.id.tv_dayago).text.matches(Regex("\\d\\d:\\d\\d [AaPp][Mm]")))
        assertEquals(View.GONE, a.findViewById<View>(R.id.no_items).visibility)
    }

    @Test
    fun job28_sellerProfileShowsTheSellerAndTogglesEachHeart() {
        Backend.server
        val d = deal()
        val stool = sell(d.seller, "Stool", "15", "New")
        api(d.buyer, "method" to "wishlist", "item_id" to d.item, "status" to "1")
        logIn(d.buyer)
        val a = open(SellerProfileActivity::class.java, Intent().putExtra("seller_id", d.seller.id))
        val cards = rows(a.findViewById(R.id.rv_seller), 2)
        assertEquals("Sam Seller", a.text(R.id.tv_name))
        assertEquals("Central, Singapore", a.text(R.id.tv_location))
        // The review count is shown with a leading space.
        assertEquals(" 1", a.text(R.id.review_count))
        assertEquals(4f, a.findViewById<RatingBar>(R.id.ratingbar).rating)
        val lamp = cards.first { it.findViewById<TextView>(R.id.tv_category_name).text == "Desk lamp" }
        val stoolCard = cards.first { it.findViewById<TextView>(R.id.tv_category_name).text == "Stool" }
        assertEquals("S$ 1,250.50", lamp.findViewById<TextView>(R.id.tv_price).text.toString())
        val model = SingleRequest::class.java.getDeclaredField("model").apply { isAccessible = true }
        // Every card's seller picture must load the avatar URL returned by the profile update.
        cards.forEach { assertEquals(d.avatar, model.get(it.findViewById<View>(R.id.img_profilepic).getTag(GlideR.id.glide_custom_view_target_tag))) }

        // The lamp is on the wishlist, so its heart starts filled.
        assertEquals(R.drawable.heart_filled, drawn(lamp.findViewById(R.id.heart), true))
        lamp.findViewById<View>(R.id.ll_heart).performClick()
        awaitMain { d.item !in wished(d.buyer) }
        stoolCard.findViewById<View>(R.id.ll_heart).performClick()
        awaitMain { stool in wished(d.buyer) }
        // After both taps, the stool is the only item on the wishlist.
        assertEquals(setOf(stool), wished(d.buyer))
        assertEquals(R.drawable.heart_outline, drawn(lamp.findViewById(R.id.heart), true))
        assertEquals(R.drawable.heart_filled, drawn(stoolCard.findViewById(R.id.heart), true))

        // FileProvider keeps the first app's folders for good; each test's app has its own
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        a.click(R.id.imgShare)
        // The shared image is offered through the app's FileProvider authority.
        val icon = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content://com.alvezo.android.fileprovider", "${icon.scheme}://${icon.authority}")
        // The profile link, opened through the splash, returns to this seller.
        val shared = splashOpens(sharedLink(a))
        assertEquals(SellerProfileActivity::class.java.name, shared.component!!.className)
        assertEquals(d.seller.id, shared.getStringExtra("seller_id"))
        // The reviews block opens the reviews list for the same seller.
        a.click(R.id.llreviewandrating)
        val reviews = shadowOf(a).nextStartedActivity
        assertEquals(ReviewRatingActivity::class.java.name, reviews.component!!.className)
        assertEquals(d.seller.id, reviews.getStringExtra("seller_id"))
    }

    @Test
    fun job33_deepLinksOpenTheirScreenWhenLoggedInAndTheWelcomeWhenNot() {
        Backend.server
        val seller = signUp("Lin Seller")
        val item = sell(seller, "Kettle", "30", "New")
        val links = mapOf("type=product&item_id=$item" to ProductDetailActivity::class.java,
            "type=SellerProfile&seller_id=${seller.id}" to SellerProfileActivity::class.java,
            "type=categoryProduct&search_item=Books" to ProductListActivity::class.java,
            "type=category&category=all" to AllCategoriesActivity::class.java,
            "type=app&id=0" to HomeScreenActivity::class.java)
        // Without a login, every link leads to the sign-up screen.
        links.keys.forEach { assertEquals(SignUp::class.java.name, splashOpens("https://shop.example/?$it").component!!.className) }
        logIn(seller)
        // Once logged in, each link type opens its own screen, marked with from_deep_link
        // "deeplink".
        links.forEach { (query, screen) ->
            val next = splashOpens("https://shop.example/?$query")
            assertEquals(screen.name, next.component!!.className)
            assertEquals("deeplink", next.getStringExtra("from_deep_link"))
        }
        val product = splashOpens("https://shop.example/?type=product&item_id=$item")
        assertEquals(item, product.getStringExtra("getItem_id"))
        val detail = open(ProductDetailActivity::class.java, product)
        awaitMain { detail.text(R.id.item_name) == "Kettle" }
        assertEquals("Books", splashOpens("https://shop.example/?type=categoryProduct&search_item=Books").getStringExtra("search_item"))
        val profile = open(SellerProfileActivity::class.java, splashOpens("https://shop.example/?type=SellerProfile&seller_id=${seller.id}"))
        // nextStartedActivity removes what it returns, so this loop empties the queue and the read
        // after onBackPressed sees only what the back press started.
        while (shadowOf(profile).nextStartedActivity != null) continue
        profile.onBackPressed()
        assertEquals(HomeScreenActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
        // Back from a deep-linked profile starts home and finishes the profile.
        assertTrue(profile.isFinishing)
    }

    @Test
    fun anExpiredSessionLogsOutOfTheProductAndLeavesNoProgressOnTheSellerProfile() {
        Backend.server
        logIn(signUp("Eve Expired"))
        // The same 402 body answers every call to the stub.
        val body = """{"error_code":402,"error_string":"Session expired, please login again"}""".toByteArray()
        val expired = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(402, body.size.toLong()); it.responseBody.use { o -> o.write(body) } }
            start()
        }
        // Saved so the finally block can put the real API address back.
        val api = System.getProperty("alvezo.api.url")
        System.setProperty("alvezo.api.url", "http://127.0.0.1:${expired.address.port}/")
        try {
            open(SellerProfileActivity::class.java, Intent().putExtra("seller_id", "1"))
            // The profile call fails, and the progress dialog must not be left showing.
            awaitMain { KtUtils.dialog?.isShowing != true }
            val a = open(ProductDetailActivity::class.java, Intent().putExtra("getItem_id", "1"))
            // On the product screen the failure logs out: the activity finishes, sign-up starts
            // and the stored token is emptied.
            awaitMain { a.isFinishing }
            assertEquals(SignUp::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
            assertEquals("", SharedPrefManager.getInstance(a).getString("auth_token", ""))
        } finally {
            System.setProperty("alvezo.api.url", api)
            expired.stop(0)
        }
    }

    @Test
    fun linksTheSplashCannotMatchStartTheAppAsUsual() {
        Backend.server
        // Only isLogin is set; these links need no session data beyond it.
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).setString("isLogin", "true")
        // A link of type app without an id, and an unmatched type, both fall back to home.
        for (link in listOf("https://shop.example/?type=app", "https://shop.example/?type=offer&id=3"))
            assertEquals(HomeScreenActivity::class.java.name, splashOpens(link).component!!.className)
    }

    @Test
    fun emptyListsShowTheirNoDataLabels() {
        Backend.server
        val u = signUp("Nia Newcomer")
        logIn(u)
        val wishes = open(WishListActivity::class.java, Intent())
        // A new user has nothing wishlisted: the no-data label shows and the list is hidden.
        awaitMain { wishes.findViewById<View>(R.id.no_data).visibility == View.VISIBLE }
        assertEquals(View.GONE, wishes.findViewById<View>(R.id.rvwishist).visibility)
        val reviews = open(ReviewRatingActivity::class.java, Intent().putExtra("seller_id", u.id))
        // No reviews, so the reviews screen shows its no-items label.
        awaitMain { reviews.findViewById<View>(R.id.no_items).visibility == View.VISIBLE }
        val profile = open(SellerProfileActivity::class.java, Intent().putExtra("seller_id", u.id))
        // The profile still shows the user's name once loaded, while the empty item list is hidden
        // behind its label.
        awaitMain { profile.text(R.id.tv_name) == "Nia Newcomer" }
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.no_items).visibility)
        assertEquals(View.GONE, profile.findViewById<View>(R.id.rv_seller).visibility)
    }
}
