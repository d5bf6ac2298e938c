package com.alvezo.android

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import backend.StandInServer
import com.alvezo.android.Api.APIService
import com.alvezo.android.adapter.AddViewPagerAdapter
import com.alvezo.android.model.BrowseViewPagerList
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.SharedPrefManager
import com.alvezo.android.view.AllCategoriesActivity
import com.alvezo.android.view.BrowseFragment
import com.alvezo.android.view.FilterActivity
import com.alvezo.android.view.GetStateActivity
import com.alvezo.android.view.HomeScreenActivity
import com.alvezo.android.view.LoginActivity
import com.alvezo.android.view.ProductDetailActivity
import com.alvezo.android.view.ProductListActivity
import com.alvezo.android.view.SearchActivity
import com.alvezo.android.view.SellerProfileActivity
import com.alvezo.android.view.SettingsActivity
import com.alvezo.android.view.SortScreenActivity
import com.example.loginretrofit.activities.Api.RetrofitUtility
import com.yalantis.colormatchtabs.colormatchtabs.colortabs.ColorMatchTabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class BrowseJobsTest {
    /**
     * What signup returns, plus the location the user was made with, which logIn and later backend
     * calls reuse.
     */
    private class User(val id: String, val token: String, val location: String, val email: String)

    /**
     * A getter, so the application is read from RuntimeEnvironment on each access rather than kept
     * in a field.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The last eight digits of System.nanoTime, used to give names, emails, mobiles and locations
     * distinct values; for example, 123456789012345 gives "89012345".
     */
    private fun n() = System.nanoTime().toString().takeLast(8)

    /**
     * By default each user gets a location of its own. Tests pass the seller's location when a
     * buyer or viewer must share the seller's area.
     */
    private fun signUp(location: String = "Central, Land${n()}"): User {
        Backend.server
        /**
         * One suffix feeds the name, email and mobile number, so all three belong to the same
         * user; the mobile is "9" followed by the eight digits.
         */
        val n = n()
        val r = Backend.call(mapOf("method" to "signup", "name" to "User $n", "email" to "b$n@browse.example", "mobile_number" to "9$n",
            "country_code" to "+65", "password" to "secret1", "location" to location)).getJSONObject("result")
        /**
         * The location comes from the argument, not the response, so logIn later stores exactly
         * what signup was sent.
         */
        return User(r.getString("user_id"), r.getString("auth_token"), location, r.getString("email"))
    }

    /** The session a login leaves. */
    private fun logIn(u: User) = SharedPrefManager.getInstance(app).run {
        // Every value is stored as a string, including isLogin. The currency "S$" is the prefix
        // that the price assertions later expect, as in "S$ 20.50".
        mapOf("user_id" to u.id, "auth_token" to u.token, "isLogin" to "true", "location" to u.location, "currency" to "S$")
            .forEach { (k, v) -> setString(k, v) }
    }

    /** The push token the messaging service stores once the push service hands one over. */
    private fun pushToken() = SharedPrefManager.getInstance(app).setString("device_token", "token-${n()}")

    /** Lists an item as the sell screen does (multipart addproduct with one image); returns its id. */
    private fun sell(u: User, name: String, category: String, price: String, condition: String = "New", location: String = u.location): String {
        // A temporary image file built from a fixed inline PNG, sent as the item's single image
        // part.
        val png = File.createTempFile("item", ".png").apply {
            writeBytes(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII="))
        }
        // Each text field is turned into a request body by KtUtils.getRequestBody and collected
        // into a new HashMap, the shape sellItem takes.
        val fields = hashMapOf("method" to "addproduct", "user_id" to u.id, "item_category" to category, "location" to location,
            "item_name" to name, "item_condition" to condition, "price" to price, "negotiable" to "1", "description" to "For sale",
            "cover_image" to "0").mapValuesTo(HashMap()) { KtUtils.getRequestBody(it.value) }
        // Goes through the app's RetrofitUtility and APIService, so the request is built as the
        // app builds it. execute() runs synchronously, and the !! makes a missing body fail the
        // test at once.
        return RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
            .sellItem(u.token, fields, listOf(KtUtils.getImagepart(png, "images[]"))).execute().body()!!.result
    }

    /** Buys coins and boosts the item, which makes it an ad; returns the ad id. */
    private fun boost(u: User, itemId: String): String {
        // The payment id is the client secret cut at "_secret_"; for example, "abc_secret_xyz"
        // gives "abc".
        val secret = Backend.call(mapOf("method" to "stripeClientSecret", "user_id" to u.id, "currency" to "sgd", "amount" to "5"), u.token)
            .getJSONObject("result").getString("client_secret")
        // Credits the coins that send_boost then spends to turn the item into an ad.
        Backend.call(mapOf("method" to "get_credit_pay", "user_id" to u.id, "payment_id" to secret.substringBefore("_secret_"),
            "credits_coins" to "250", "amount" to "5"), u.token)
        Backend.call(mapOf("method" to "send_boost", "user_id" to u.id, "item_id" to itemId, "boost_name" to "Bump"), u.token)
        // Reads the first ad on the seller's home feed. That feed holds only this seller's ad when
        // the seller has a fresh location of their own, as every caller here uses.
        return Backend.call(mapOf("method" to "gethome", "user_id" to u.id, "location" to u.location), u.token)
            .getJSONObject("result").getJSONArray("ads").getJSONObject(0).getString("ads_id")
    }

    /**
     * The viewer's wishlist item ids in server order, polled by settle in the heart test.
     */
    private fun wishlist(u: User) = Backend.call(mapOf("method" to "getwishlist", "user_id" to u.id), u.token).getJSONArray("result")
        .let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("item_id") } }

    /** Idles the main looper, letting frames run, until [done] holds. */
    private fun settle(done: () -> Boolean) = awaitMain { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); done() }

    /** The latest activity started (from any context; earlier ones are dropped), checked to be a [type] when given. */
    private fun started(type: Class<*>? = null): Intent {
        // Takes the intent at the head of the queue. It then drains the rest, so the next call
        // only sees activities started after this one.
        val latest = shadowOf(app).nextStartedActivity
        // The loop body is empty on purpose: each call in the condition removes one intent.
        while (shadowOf(app).nextStartedActivity != null) continue
        return latest.also { if (type != null) assertEquals(type.name, it.component!!.className) }
    }

    /**
     * With no intent given, the activity is built from the one just started, checked to be of the
     * right type and carrying its extras. Passing an intent builds the screen directly instead.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent = started(type)): T = Robolectric.buildActivity(type, intent).setup().get()

    /** Each row the list's adapter shows, bound to its data. */
    @Suppress("UNCHECKED_CAST")
    private fun rows(rv: RecyclerView): List<View> {
        // A list with no adapter has no rows. Otherwise a fresh holder is created and bound for
        // every position, bypassing layout, so every row exists whether or not it would be on
        // screen. Clicks on these views run the listeners set during binding.
        val a = (rv.adapter ?: return emptyList()) as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until a.itemCount).map { i -> a.createViewHolder(rv, a.getItemViewType(i)).also { a.bindViewHolder(it, i) }.itemView }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The product list's cards once its request has been answered (none when it shows "no items"). */
    private fun cards(list: Activity): List<View> {
        // Waits until KtUtils.dialog is absent or hidden, taken here as the sign that the list's
        // request has been answered.
        settle { KtUtils.dialog?.isShowing != true }
        val rv = list.findViewById<RecyclerView>(R.id.product_recycler)
        // A hidden recycler counts as no cards, which is how the "no items" state reads here.
        return if (rv.visibility == View.VISIBLE) rows(rv) else emptyList()
    }

    private fun names(list: Activity) = cards(list).map { it.text(R.id.tv_item_category) }

    /**
     * Drops everything up to the first space and every comma before parsing; for example, "S$
     * 1,000.00" gives 1000.00 as a BigDecimal.
     */
    private fun prices(list: Activity) = cards(list).map { it.text(R.id.tv_price).substringAfter(" ").replace(",", "").toBigDecimal() }

    /** The home screen's feed tab once the feed has loaded. */
    private fun home(): View {
        // Builds the home screen, takes its first BrowseFragment, and waits until the feed's
        // product adapter has been set.
        val home = Robolectric.buildActivity(HomeScreenActivity::class.java).setup().get()
        val browse = home.supportFragmentManager.fragments.filterIsInstance<BrowseFragment>().first().requireView()
        settle { browse.findViewById<RecyclerView>(R.id.product_recycler).adapter != null }
        return browse
    }

    /** Opens the sort screen from the list, picks [option] and applies it. */
    private fun sort(list: ProductListActivity, option: Int) {
        list.click(R.id.sort_screen)
        val intent = started(SortScreenActivity::class.java)
        val sort = open(SortScreenActivity::class.java, intent)
        sort.click(option)
        sort.click(R.id.btn_apply)
        // The same intent that started the sort screen is passed back, so Robolectric can match it
        // to the list's request code.
        shadowOf(list).receiveResult(intent, shadowOf(sort).resultCode, shadowOf(sort).resultIntent)
    }

    /**
     * Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh on it
     * directly. This runs what a swipe would trigger, without a gesture. It depends on the library
     * keeping that field name.
     */
    private fun refresh(list: Activity) = (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        .get(list.findViewById(R.id.swiperefresh)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    /**
     * A down and an up at the same point, with no move in between, so the bar gets a tap there.
     * The point is vertically centred at the given fraction of the width; with a width of 1000 and
     * a fraction of 0.1, x is 100.
     */
    private fun drag(bar: View, fraction: Float) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, bar.width * fraction, bar.height / 2f, 0))
    }

    @Test
    fun homeShellShowsThreeTabsSendsDeviceTokenAndMarksUnread() {
        val seller = signUp()
        val buyer = signUp(seller.location)
        val first = sell(seller, "Desk lamp", "Home & Living", "40")
        val second = sell(seller, "Chair", "Home & Living", "60")
        Backend.call(mapOf("method" to "sendquote", "user_id" to buyer.id, "item_id" to first, "price" to "40"), buyer.token)
        logIn(seller)
        pushToken()
        val home = Robolectric.buildActivity(HomeScreenActivity::class.java).setup().get()
        val tabs = home.findViewById<ColorMatchTabLayout>(R.id.colorMatchTabLayout)
        awaitMain { tabs.getTabAt(2) != null }
        assertEquals(listOf("Browse", "Notifications", "Profile"), (0..2).map { tabs.getTabAt(it).text })
        // The Notifications tab starts with selectedColor 0 and only gets a colour once it is
        // clicked.
        assertEquals(0, tabs.getTabAt(1).selectedColor)
        tabs.getChildAt(1).performClick()
        assertEquals(1, home.findViewById<ViewPager>(R.id.viewPager).currentItem)
        assertTrue(tabs.getTabAt(1).selectedColor != 0)
        Backend.call(mapOf("method" to "sendquote", "user_id" to buyer.id, "item_id" to second, "price" to "60"), buyer.token)
        assertTrue(Backend.server.log().any { it.startsWith("PUSH ${seller.id} send_quote") })
    }

    @Test
    fun homeAfterLogoutAndLoginStillSendsTheDeviceToken() {
        val user = signUp()
        val buyer = signUp(user.location)
        val item = sell(user, "Lamp", "Home & Living", "50")
        logIn(user)
        pushToken()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.click(R.id.rl_logout)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle { settings.isFinishing }
        val login = open(LoginActivity::class.java, Intent(app, LoginActivity::class.java))
        login.type(R.id.ed_email, user.email)
        login.type(R.id.ed_password, "secret1")
        login.click(R.id.btn_login)
        // peekNextStartedActivity leaves the intent queued, so the open call below can still take
        // it through started.
        settle { shadowOf(app).peekNextStartedActivity()?.component?.className == HomeScreenActivity::class.java.name }
        val tabs = open(HomeScreenActivity::class.java).findViewById<ColorMatchTabLayout>(R.id.colorMatchTabLayout)
        settle { tabs.getTabAt(2) != null }
        Backend.call(mapOf("method" to "sendquote", "user_id" to buyer.id, "item_id" to item, "price" to "50"), buyer.token)
        assertTrue(Backend.server.log().any { it.startsWith("PUSH ${user.id} send_quote") })
    }

    @Test
    fun homeFeedShowsAdsCategoriesProductsAndHeartTogglesWishlist() {
        val seller = signUp()
        val viewer = signUp(seller.location)
        val lamp = sell(seller, "Brass lamp", "Home & Living", "45")
        sell(seller, "Football", "Sports", "20.5")
        boost(seller, lamp)
        logIn(viewer)
        val browse = home()
        // One boosted item gives one ad page. The category strip always shows eight entries here,
        // whatever was sold.
        assertEquals(1, browse.findViewById<ViewPager>(R.id.viewpager).adapter!!.count)
        assertEquals(8, browse.findViewById<RecyclerView>(R.id.rvCategory).adapter!!.itemCount)
        val cards = rows(browse.findViewById(R.id.product_recycler))
        assertEquals(listOf("Brass lamp", "Football"), cards.map { it.text(R.id.tv_item_category) })
        // A price sent as "20.5" shows with two decimals and the stored currency prefix.
        assertEquals("S$ 20.50", cards[1].text(R.id.tv_price))
        cards[0].findViewById<View>(R.id.ll_heart).performClick()
        settle { wishlist(viewer) == listOf(lamp) }
        // The rows are bound again so that the second tap acts on the heart's state after the
        // first tap.
        rows(browse.findViewById(R.id.product_recycler))[0].findViewById<View>(R.id.ll_heart).performClick()
        settle { wishlist(viewer).isEmpty() }
    }

    @Test
    fun tappingAnAdOpensItsProductAndCountsTheClick() {
        val seller = signUp()
        val viewer = signUp(seller.location)
        val item = sell(seller, "Road bike", "Sports", "900")
        val ad = boost(seller, item)
        logIn(viewer)
        val pager = home().findViewById<ViewPager>(R.id.viewpager)
        settle { pager.childCount > 0 }
        pager.getChildAt(0).performClick()
        assertEquals(item, started(ProductDetailActivity::class.java).getStringExtra("getItem_id"))
        // The server counts the ad click once for this viewer, logged as "AD <ad id> click by
        // <viewer id>: 1".
        settle { "AD $ad click by ${viewer.id}: 1" in Backend.server.log() }
    }

    @Test
    fun urlAdsOpenTheBrowserAndCountWhileSellerAdsOpenTheProfileUncounted() {
        val clicks = mutableListOf<String>()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The adapter is tested directly. The first ad has type "url", id "7" and a link; the
        // second has type "seller", id "8" and "42" as its last argument.
        val ads = AddViewPagerAdapter(host, listOf(BrowseViewPagerList("", "7", "http://127.0.0.1/sale", "url", ""),
            BrowseViewPagerList("", "8", "", "seller", "42")), object : AddViewPagerAdapter.AdsInterface {
            override fun onItemClick(position: String, ads_id: String) { clicks += ads_id }
        })
        val pager = ViewPager(host)
        (ads.instantiateItem(pager, 0) as View).performClick()
        // The url ad opens a view intent on its link.
        assertEquals("http://127.0.0.1/sale", started().also { assertEquals(Intent.ACTION_VIEW, it.action) }.dataString)
        (ads.instantiateItem(pager, 1) as View).performClick()
        assertEquals("42", started(SellerProfileActivity::class.java).getStringExtra("seller_id"))
        // Only the url ad reaches onItemClick; the seller ad opens the profile with "42" as
        // seller_id and is never counted.
        assertEquals(listOf("7"), clicks)
    }

    @Test
    fun browseTabWithoutItsViewDropsALateFeedAndChatBroadcasts() {
        logIn(signUp())
        val home = Robolectric.buildActivity(HomeScreenActivity::class.java)
        // the server answers only once the tab's view is gone
        synchronized(StandInServer::class.java.getDeclaredField("state").apply { isAccessible = true }.get(Backend.server)) {
            val fragments = home.setup().get().supportFragmentManager
            fragments.beginTransaction().detach(fragments.fragments.filterIsInstance<BrowseFragment>().first()).commitNow()
        }
        // Sent while the browse fragment has no view. The test has no assertion, so it passes when
        // neither the late feed reply nor this broadcast throws.
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("Message"))
        settle { KtUtils.dialog?.isShowing != true }
    }

    @Test
    fun allCategoriesListsEveryCategoryAndATapOpensItsProducts() {
        val seller = signUp()
        sell(seller, "Atlas", "Books", "30")
        sell(seller, "Kite", "Toys", "12")
        logIn(seller)
        home().findViewById<View>(R.id.browse_category_seeall).performClick()
        val all = open(AllCategoriesActivity::class.java)
        val rv = all.findViewById<RecyclerView>(R.id.rv_allcategories)
        settle { rv.adapter != null }
        val categories = rows(rv)
        // Eight categories are listed here, as on the home strip.
        assertEquals(8, categories.size)
        categories.first { it.text(R.id.tv_category_name) == "Books" }.performClick()
        assertEquals(listOf("Atlas"), names(open(ProductListActivity::class.java)))
    }

    @Test
    fun searchListsRecentQueriesAndOpensMatchingProducts() {
        // A unique word, so searching for it only matches the items made in this test.
        val word = "Zq${n()}"
        val seller = signUp()
        sell(seller, "$word kettle", "Home & Living", "25")
        sell(seller, "$word toaster", "Home & Living", "35")
        sell(seller, "Mug", "Home & Living", "5")
        val viewer = signUp(seller.location)
        // Records one earlier search through the backend, so the search screen opens with exactly
        // one recent query.
        Backend.call(mapOf("method" to "search_product", "user_id" to viewer.id, "search_text" to "$word toaster"), viewer.token)
        logIn(viewer)
        home().findViewById<View>(R.id.edit_query).performClick()
        var search = open(SearchActivity::class.java)
        // A lambda because search is reassigned below. Each call reads the current search screen's
        // list once its adapter is set.
        val recent = { search.findViewById<RecyclerView>(R.id.recyclerview).also { rv -> settle { rv.adapter != null } } }
        assertEquals(listOf("$word toaster"), rows(recent()).map { it.text(R.id.tv_recent_search) })
        search.type(R.id.search_items, word)
        search.click(R.id.search)
        val list = open(ProductListActivity::class.java)
        assertEquals(setOf("$word kettle", "$word toaster"), names(list).toSet())
        // The list's title quotes the search text and ends with a trailing space.
        assertEquals("\"$word\" Product List ", list.findViewById<TextView>(R.id.toolbar_center_text).text)
        list.click(R.id.search)
        search = open(SearchActivity::class.java)
        // The newest query comes first. Tapping the older one searches it again and lists only the
        // toaster.
        rows(recent()).also { r -> assertEquals(listOf(word, "$word toaster"), r.map { it.text(R.id.tv_recent_search) }) }[1].performClick()
        assertEquals(listOf("$word toaster"), names(open(ProductListActivity::class.java)))
    }

    @Test
    fun productListShowsAllOrACategorySortsAndFiltersByPriceConditionAndState() {
        val t = n()
        val seller = signUp("Metro Manila, Philippines")
        // Item names end with the suffix t, so the assertions can ignore items made by other
        // tests.
        val mine = listOf("Radio" to "100", "Phone" to "1000", "Tv" to "4000").map { (name, price) -> "$name $t".also { sell(seller, it, "Electronics", price) } }
        val used = "Camera $t".also { sell(seller, it, "Electronics", "1000", "Pre-Owned") }
        val cebu = "Laptop $t".also { sell(seller, it, "Electronics", "1000", location = "Cebu, Philippines") }
        val shirt = "Shirt $t".also { sell(seller, it, "Fashion", "1000") }
        logIn(signUp("Cebu, Philippines"))
        val browse = home()
        browse.findViewById<View>(R.id.see_all).performClick()
        assertTrue(names(open(ProductListActivity::class.java)).containsAll(mine + used + cebu + shirt))
        rows(browse.findViewById(R.id.rvCategory)).first { it.text(R.id.category_name) == "Electronics" }.findViewById<View>(R.id.llCategory).performClick()
        val list = open(ProductListActivity::class.java)
        assertTrue(names(list).containsAll(mine + used + cebu) && shirt !in names(list))
        list.click(R.id.filter_screen)
        val filterIntent = started(FilterActivity::class.java)
        val filter = open(FilterActivity::class.java, filterIntent)
        // Selects the New condition, which later excludes the pre-owned Camera.
        filter.click(R.id.new1)
        val bar = filter.findViewById<View>(R.id.rangeSeekBar)
        drag(bar, 0.1f)
        drag(bar, 0.7f)
        val (min, max) = listOf(R.id.minprice, R.id.maxprice).map { filter.findViewById<TextView>(it).text.toString().toInt() }
        // The bounds exclude the Radio at 100 and the Tv at 4000 while keeping items at 1000. The
        // message shows the actual values when the check fails.
        assertTrue("$min-$max", min in 101..999 && max in 1001..3999)
        filter.click(R.id.btn_location_data)
        val stateIntent = started(GetStateActivity::class.java)
        val states = open(GetStateActivity::class.java, stateIntent)
        val rv = states.findViewById<RecyclerView>(R.id.rv_country)
        settle { rv.adapter != null }
        rows(rv).first { (it as TextView).text == "Metro Manila" }.performClick()
        shadowOf(filter).receiveResult(stateIntent, shadowOf(states).resultCode, shadowOf(states).resultIntent)
        filter.click(R.id.btn_apply)
        shadowOf(list).receiveResult(filterIntent, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)
        // Category, condition, price range and state together leave only the Phone.
        assertEquals(listOf("Phone $t"), names(list).filter { it.endsWith(t) })
        refresh(list)
        // A pull to refresh keeps the applied filter.
        assertEquals(listOf("Phone $t"), names(list).filter { it.endsWith(t) })
        sort(list, R.id.min_to_max_img)
        // After sorting, the list holds every new Electronics item again, the Cebu laptop
        // included. The pre-owned camera and the shirt stay out.
        assertEquals((mine + cebu).toSet(), names(list).filter { it.endsWith(t) }.toSet())
        assertEquals(prices(list).sorted(), prices(list))
        // A search for the suffix t, with the search_item_data extra, matches all six items
        // whatever their category or condition.
        val found = open(ProductListActivity::class.java, Intent(app, ProductListActivity::class.java)
            .putExtra("search_item", t).putExtra("search_item_data", "search_item_data"))
        sort(found, R.id.max_to_min)
        assertEquals((mine + used + cebu + shirt).toSet(), names(found).toSet())
        assertEquals(prices(found).sortedDescending(), prices(found))
    }

    @Test
    fun untouchedPriceFilterLetsItemsBelowFifteenAndAboveFiveThousandThrough() {
        val seller = signUp("Land${n()}")
        listOf("Bookmark" to "10", "Poster" to "300", "First edition" to "7000").forEach { (name, price) -> sell(seller, name, "Books", price) }
        logIn(seller)
        val list = open(ProductListActivity::class.java, Intent(app, ProductListActivity::class.java).putExtra("search_item", "Books"))
        // The list shows items in the reverse of the order they were listed.
        assertEquals(listOf("First edition", "Poster", "Bookmark"), names(list))
        list.click(R.id.filter_screen)
        val intent = started(FilterActivity::class.java)
        val filter = open(FilterActivity::class.java, intent)
        assertEquals(listOf("15", "5000", ">S$"), listOf(R.id.minprice, R.id.maxprice, R.id.dollar2).map { filter.findViewById<TextView>(it).text.toString() })
        filter.click(R.id.btn_apply)
        shadowOf(list).receiveResult(intent, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)
        assertEquals(listOf("First edition", "Poster", "Bookmark"), names(list))
        refresh(list)
        assertEquals(listOf("First edition", "Poster", "Bookmark"), names(list))
    }

    @Test
    fun sortScreenShowsTheCurrentOrderBackKeepsItAndRecentRestoresNewestFirst() {
        val seller = signUp()
        listOf("Ball" to "30", "Bat" to "10", "Net" to "20").forEach { (name, price) -> sell(seller, name, "Sports", price) }
        sell(seller, "Cap", "Fashion", "15")
        logIn(seller)
        val list = open(ProductListActivity::class.java, Intent(app, ProductListActivity::class.java).putExtra("search_item", "Sports"))
        assertEquals(listOf("Net", "Bat", "Ball"), names(list))
        sort(list, R.id.max_to_min)
        assertEquals(listOf("Ball", "Net", "Bat"), names(list))
        list.click(R.id.sort_screen)
        val intent = started(SortScreenActivity::class.java)
        val sort = open(SortScreenActivity::class.java, intent)
        // The sort screen marks the active order by giving its option the yellow radio drawable,
        // identified by the resource it was created from.
        assertEquals(R.drawable.radio_btn_yellow, shadowOf(sort.findViewById<View>(R.id.max_to_min_img).background).createdFromResId)
        sort.click(R.id.back_button)
        // Going back returns a result that leaves the order unchanged.
        shadowOf(list).receiveResult(intent, shadowOf(sort).resultCode, shadowOf(sort).resultIntent)
        assertEquals(listOf("Ball", "Net", "Bat"), names(list))
        sort(list, R.id.img_recent)
        assertEquals(listOf("Net", "Bat", "Ball"), names(list))
    }

    @Test
    fun emptyResultsShowNoItemsAndNoRecentSearchSection() {
        logIn(signUp())
        val search = open(SearchActivity::class.java, Intent(app, SearchActivity::class.java))
        settle { search.findViewById<RecyclerView>(R.id.recyclerview).adapter != null }
        // A user with no recent searches does not see the recent-search section.
        assertEquals(View.GONE, search.findViewById<View>(R.id.container).visibility)
        // Two empty cases: a category nobody in these tests lists items in, and a fresh word
        // searched as free text.
        for (extras in listOf(mapOf("search_item" to "F&B"), mapOf("search_item" to "nothing${n()}", "search_item_data" to "search_item_data"))) {
            val intent = Intent(app, ProductListActivity::class.java).apply { extras.forEach { (k, v) -> putExtra(k, v) } }
            val list = open(ProductListActivity::class.java, intent)
            assertEquals(emptyList<View>(), cards(list))
            assertEquals(View.VISIBLE, list.findViewById<View>(R.id.no_items).visibility)
        }
    }

    @Test
    fun deletingAnItemFromTheListRemovesOnlyThatCardOnce() {
        val seller = signUp()
        listOf("Drum" to "80", "Flute" to "60", "Harp" to "90").forEach { (name, price) -> sell(seller, name, "Others", price) }
        logIn(seller)
        // Keeps the ActivityController rather than the activity, so the list can later be paused
        // and resumed, which reloads it.
        val list = Robolectric.buildActivity(ProductListActivity::class.java, Intent(app, ProductListActivity::class.java).putExtra("search_item", "Others")).setup()
        cards(list.get())[0].findViewById<View>(R.id.rl_product_list).performClick()
        val detail = open(ProductDetailActivity::class.java)
        settle { detail.findViewById<View>(R.id.overflow).visibility == View.VISIBLE }
        detail.click(R.id.overflow)
        detail.click(R.id.delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle { detail.isFinishing }
        list.pause().resume()
        assertEquals(listOf("Flute", "Drum"), names(list.get()))
        // A second reload gives the same two cards: only Harp was removed, and only once.
        list.pause().resume()
        assertEquals(listOf("Flute", "Drum"), names(list.get()))
    }
}
