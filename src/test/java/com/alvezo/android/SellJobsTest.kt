/*
 * Drives the app's selling flows end to end under Robolectric against a backend reached over HTTP,
 * checking both what the screens show and what the API stores. Each test signs up a fresh user
 * through the API and writes that session into shared preferences. It then opens real activities
 * from parcelled copies of the intents each screen starts, and answers result requests through the
 * activity shadows. Server replies arrive on the main looper, so every wait goes through
 * awaitMain, which idles the looper until a condition holds. The before/after pair saves the
 * alvezo.*.url system properties and puts them back, so whatever applySettings sets does not
 * outlive a test.
 */
package com.alvezo.android

import android.app.Activity
import android.app.Dialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.RecyclerView
import com.alvezo.android.model.DataModel
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.SharedPrefManager
import com.alvezo.android.utilities.boostemptyerror
import com.alvezo.android.utilities.condition_ss
import com.alvezo.android.utilities.deleteProduct
import com.alvezo.android.utilities.description_ss
import com.alvezo.android.utilities.item_name_s
import com.alvezo.android.utilities.price_s
import com.alvezo.android.utilities.price_zero
import com.alvezo.android.utilities.quoteAmountgreaterthan
import com.alvezo.android.utilities.quoteAmountlessthan
import com.alvezo.android.utilities.selectreason
import com.alvezo.android.utilities.sellitememptycheck
import com.alvezo.android.utilities.send_quote_msg
import com.alvezo.android.utilities.successBump
import com.alvezo.android.view.*
import com.darsh.multipleimageselect.models.Image
import com.stripe.android.Stripe
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SellJobsTest {
    /**
     * Holds the user id and auth token from a signup reply; the token is sent as the HTTP_APPKEY
     * header by Backend.call.
     */
    private class User(val id: String, val token: String)

    /** The device's media scanner, which a camera intent asks to index its output file; it answers with the file's uri. */
    class MediaScanner : ContentProvider() {
        override fun onCreate() = true
        /**
         * Answers every method call with a bundle whose EXTRA_STREAM is a file uri of the path in
         * arg; a null arg throws at arg!!.
         */
        override fun call(method: String, arg: String?, extras: Bundle?) = Bundle().apply { putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(File(arg!!))) }
        /**
         * The remaining operations are inert: queries return no cursor, there is no type, inserts
         * give no uri, and deletes and updates report zero rows.
         */
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        override fun getType(u: Uri): String? = null
        override fun insert(u: Uri, v: ContentValues?): Uri? = null
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /**
     * A getter rather than a stored value, so each access reads the application of the Robolectric
     * environment running the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Expands to the five property keys alvezo.api.url, alvezo.socket.url, alvezo.payment.url,
     * alvezo.stripe.secret.url and alvezo.terms.url.
     */
    private val settings = listOf("api", "socket", "payment", "stripe.secret", "terms").map { "alvezo.$it.url" }
    /**
     * A property that was unset before the test is kept here as null, so restoreTheSettings clears
     * it instead of setting it to a value.
     */
    private val saved = HashMap<String, String?>()

    /** Native graphics run in their own sandbox with its own Backend.server: the app talks to it during these tests only. */
    @Before
    fun pointTheAppAtThisServer() {
        // The current values must be captured before applySettings runs, or the restore would put
        // the server's values back.
        settings.forEach { saved[it] = System.getProperty(it) }
        Backend.server.applySettings()
    }

    /**
     * Restores every key saved in the before step.
     */
    @After
    fun restoreTheSettings() = saved.forEach { (k, v) -> if (v == null) System.clearProperty(k) else System.setProperty(k, v) }

    private fun user(): User {
        val n = System.nanoTime().toString().takeLast(9)
        val r = Backend.call(mapOf("method" to "signup", "name" to "Sam $n", "email" to "sell$n@mail.test", "mobile_number" to "8$n",
            "country_code" to "+65", "password" to "secret1", "location" to "Central, Singapore")).getJSONObject("result")
        return User(r.getString("user_id"), r.getString("auth_token"))
    }

    /**
     * Writes the keys the app reads as a logged-in session; the "S$" currency is the prefix the
     * price assertions expect, as in "S$ 120.50".
     */
    private fun logIn(u: User) = SharedPrefManager.getInstance(app).run {
        mapOf("user_id" to u.id, "auth_token" to u.token, "isLogin" to "true", "location" to "Central, Singapore",
            "currency" to "S$").forEach { (k, v) -> setString(k, v) }
    }

    /**
     * user_id comes first in mapOf, so a kv pair that also names user_id would replace it, because
     * later duplicate keys win.
     */
    private fun api(u: User, vararg kv: Pair<String, String>) = Backend.call(mapOf("user_id" to u.id, *kv), u.token)

    /**
     * Writes an 8×8 PNG filled with one colour and returns its path; a caller can pass the target
     * file, as the camera step does with the capture uri.
     */
    private fun png(color: Int, file: File = File.createTempFile("photo", ".png")): String {
        val b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    /**
     * Downloads the image and reads the pixel at (1,1); because each photo is a single colour,
     * this pixel tells which uploaded photo a url points to.
     */
    private fun colorAt(url: String): Int = URL(url).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size).getPixel(1, 1) }

    /**
     * Runs the main-looper tasks that are due now; it does not advance the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens the screen with its own parcelled copy of the intent, as the system hands it over. */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> open(intent: Intent?): T {
        // Writing the intent to a parcel and reading it back gives the screen its own copy, so it
        // shares no extra objects with the test; setDataPosition(0) rewinds the parcel before it
        // is read. A null intent, as when no screen was started, throws at intent!!.
        val p = Parcel.obtain().apply { intent!!.writeToParcel(this, 0); setDataPosition(0) }
        // Extras such as the DataModel list are unparcelled with the test's class loader.
        val copy = Intent.CREATOR.createFromParcel(p).apply { setExtrasClassLoader(javaClass.classLoader) }
        p.recycle()
        // The activity class comes from the copied intent's component; setup() takes it through
        // create, start and resume before it is returned.
        return Robolectric.buildActivity(Class.forName(copy.component!!.className) as Class<T>, copy).setup().get()
    }

    /**
     * Takes the oldest intent the activity has started and not yet handed out, or null when there
     * is none.
     */
    private fun next(a: Activity): Intent? = shadowOf(a).nextStartedActivity

    /** The screen started once a server reply has arrived (replies come only while the looper runs). */
    private fun awaitNext(a: Activity): Intent {
        // Clearing first ensures that an intent started before the server reply is not taken as
        // the one the reply caused.
        shadowOf(a).clearNextStartedActivities()
        var started: Intent? = null
        // Polls until the activity starts something, keeping the first intent seen; awaitMain
        // fails the test after 30 s.
        awaitMain { next(a)?.also { started = it } != null }
        return started!!
    }

    /**
     * Idles first so that pending adapter updates land before counting; an unset adapter counts as
     * 0.
     */
    private fun count(rv: RecyclerView): Int = idle().let { rv.adapter?.itemCount ?: 0 }

    /**
     * Scrolling and idling make the row get laid out and bound; findViewHolderForAdapterPosition!!
     * throws if it still is not.
     */
    private fun row(rv: RecyclerView, i: Int): View {
        rv.scrollToPosition(i)
        idle()
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * The photo grid on the sell screen and the flag reasons list are both RecyclerViews; this
     * reads the one with id recyclerview.
     */
    private fun cell(a: Activity, i: Int): View = row(a.findViewById(R.id.recyclerview), i)

    /** Answers the album picker stand-in with these colours as picked photos. */
    private fun pickPhotos(sell: SellProductActivity, cellIndex: Int, vararg colors: Int) {
        // Tapping the cell starts the album picker for a result; the test answers it directly with
        // an "images" list holding one Image per colour, in the order given.
        cell(sell, cellIndex).performClick()
        val album = shadowOf(sell).nextStartedActivityForResult.intent
        shadowOf(sell).receiveResult(album, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("images", ArrayList(colors.map { Image(png(it)) })))
    }

    /** Lists an item as the app's addproduct does (multipart, one PNG per colour); returns its id. */
    private fun addItem(u: User, name: String, negotiable: String = "1", vararg colors: Int = intArrayOf(Color.RED)): String {
        // Builds the multipart body by hand: each part is "--part-boundary", a Content-Disposition
        // header, a blank line, the data and CRLF, and "--part-boundary--" ends the body. Text
        // fields go first, then one images[] part per colour, so the stored photos follow the
        // colour order.
        val b = "part-boundary"
        val body = ByteArrayOutputStream()
        fun part(head: String, data: ByteArray) = body.run {
            write("--$b\r\nContent-Disposition: form-data; $head\r\n\r\n".toByteArray()); write(data); write("\r\n".toByteArray())
        }
        mapOf("method" to "addproduct", "user_id" to u.id, "item_category" to "Electronics", "location" to "Central, Singapore",
            "item_name" to name, "item_condition" to "New", "price" to "100", "negotiable" to negotiable, "description" to "As new")
            .forEach { (k, v) -> part("name=\"$k\"", v.toByteArray()) }
        colors.forEach { part("name=\"images[]\"; filename=\"p.png\"", File(png(it)).readBytes()) }
        body.write("--$b--\r\n".toByteArray())
        // Posts to the same user/ endpoint that Backend.call uses; setting doOutput and writing
        // the body makes HttpURLConnection send a POST.
        val c = URL(Backend.server.baseUrl() + "user/").openConnection() as HttpURLConnection
        c.doOutput = true
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=$b")
        c.setRequestProperty("HTTP_APPKEY", u.token)
        c.outputStream.use { it.write(body.toByteArray()) }
        // The reply's "result" string is the new item's id.
        return JSONObject(c.inputStream.bufferedReader().readText()).getString("result")
    }

    /**
     * Extras such as "page" are copied into the intent as they are; the wait ends once the
     * screen's item_id equals the requested id, meaning the detail has loaded.
     */
    private fun detail(item: String, vararg extras: Pair<String, String>): ProductDetailActivity {
        val i = Intent(app, ProductDetailActivity::class.java).putExtra("getItem_id", item)
        extras.forEach { i.putExtra(it.first, it.second) }
        return open<ProductDetailActivity>(i).also { d -> awaitMain { d.item_id == item } }
    }

    /**
     * Returns the dialog most recently shown; the offer, flag and delete-confirmation sheets are
     * all read through it.
     */
    private fun sheet(): Dialog = ShadowDialog.getLatestDialog()

    /** Types key by key, so the field's input filters see each keystroke. */
    private fun keys(e: EditText, text: String) = text.forEach { e.text.append(it) }

    /**
     * Walks the full listing path: Browse, then the pledge, then photos from the camera with a
     * crop and from the album, then the item details, then the success screen and finally the
     * saved item's detail.
     */
    @Test
    fun sellAnItemFromThePledgeToItsDetail() {
        val me = user()
        logIn(me)
        val home = Robolectric.buildActivity(HomeScreenActivity::class.java).setup().get()
        val browse = home.supportFragmentManager.fragments.filterIsInstance<BrowseFragment>().first()
        // Waits until the browse fragment has set is_product_added before tapping Sell.
        awaitMain { browse.is_product_added != "" }
        browse.requireView().findViewById<View>(R.id.sell).performClick()
        val pledge = open<PledgeActivity>(next(home))
        pledge.click(R.id.btn_agree)
        val sell = open<SellProductActivity>(next(pledge))

        // Registers the MediaScanner under MediaStore.AUTHORITY so that the media-store call made
        // after the capture gets a file uri back.
        Robolectric.setupContentProvider(MediaScanner::class.java, MediaStore.AUTHORITY)
        // The first cell asks for permissions before it opens the camera; the zero-filled results
        // array means PERMISSION_GRANTED, which is 0, for each of them.
        cell(sell, 0).performClick()
        val asked = shadowOf(sell).lastRequestedPermission
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        sell.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        val camera = shadowOf(sell).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // Fills the camera's EXTRA_OUTPUT file with a red PNG, as a camera would, before the
        // result is delivered.
        png(Color.RED, File(camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!))
        shadowOf(sell).receiveResult(camera, Activity.RESULT_OK, null)
        // A successful capture leads to a crop request; answering it with an empty intent keeps
        // the captured photo.
        val crop = shadowOf(sell).nextStartedActivityForResult.intent
        assertEquals("com.android.camera.action.CROP", crop.action)
        shadowOf(sell).receiveResult(crop, Activity.RESULT_OK, Intent())
        // The two album photos fill cells 2 and 3 (green, then blue), after red in cell 1.
        pickPhotos(sell, 2, Color.GREEN, Color.BLUE)
        // Only cell 1 starts with the filled star, so the first photo is the cover.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), (1..3).map { cell(sell, it).findViewById<View>(R.id.star_fill).visibility })
        cell(sell, 3).findViewById<View>(R.id.star_empty).performClick()
        cell(sell, 2).findViewById<View>(R.id.cross).performClick()
        sell.click(R.id.btn_next)

        val details = open<Sellitem2Activity>(next(sell))
        val spinner = details.findViewById<AppCompatSpinner>(R.id.spn_category_name)
        awaitMain { spinner.adapter != null }
        // The category is picked by its index in categorylist, not by its position in the adapter.
        spinner.setSelection(details.categorylist.indexOf("Electronics"))
        idle()
        details.type(R.id.item_name, "Blue lamp")
        details.click(R.id.new1)
        // "120.5" is entered here; the detail screen shows it as "S$ 120.50".
        details.type(R.id.price, "120.5")
        details.click(R.id.negotiation)
        details.type(R.id.description, "Bright and blue")
        details.click(R.id.btn_submit)
        // Submitting uploads the item; the success screen starts only after the server replies.
        val done = awaitNext(details)
        val success = open<ItemUploadedSuccessfullyActivity>(done)
        success.click(R.id.btn_gotomyitems)
        val shown = open<ProductDetailActivity>(next(success))
        awaitMain { shown.findViewById<TextView>(R.id.item_name).text == "Blue lamp" }
        assertEquals("S$ 120.50", shown.findViewById<TextView>(R.id.price).text.toString())
        assertEquals(listOf(Color.BLUE, Color.RED), shown.myarrayList.map { colorAt(it.image) })
        // Checks the stored values that the screen does not show: the negotiation toggle is saved
        // as "1", and the category as picked.
        val saved = api(me, "method" to "product_detail", "item_id" to shown.getItem_id).getJSONObject("result")
        assertEquals("1", saved.getString("is_negotiable"))
        assertEquals("Electronics", saved.getString("item_category"))
    }

    /**
     * Also checks that Next with no photos is refused, and the shape of what Next sends to the
     * details screen.
     */
    @Test
    fun removingTheFirstPhotoMakesTheNextOneTheCover() {
        logIn(user())
        val sell = open<SellProductActivity>(Intent(app, SellProductActivity::class.java).putExtra("page", "profilefragment"))
        sell.click(R.id.btn_next)
        assertEquals("Please select image", lastToast())
        // Three photos land in cells 1 to 3 as red, green and blue.
        pickPhotos(sell, 1, Color.RED, Color.GREEN, Color.BLUE)
        // Removing red from cell 1 shifts green into cell 1, which takes the star.
        cell(sell, 1).findViewById<View>(R.id.cross).performClick()
        assertEquals(View.VISIBLE, cell(sell, 1).findViewById<View>(R.id.star_fill).visibility)
        sell.click(R.id.btn_next)
        val sent = next(sell)!!
        // cover_image "0" names the first photo, while in imges_array the first remaining photo,
        // green, sits at index 1.
        assertEquals("0", sent.getStringExtra("cover_image"))
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val photos = sent.getSerializableExtra("imges_array") as ArrayList<DataModel>
        assertEquals(Color.GREEN, BitmapFactory.decodeFile(photos[1].image).getPixel(1, 1))
        // A second tap on Next sends again; imagepath holds one entry for each of the two
        // remaining photos.
        sell.click(R.id.btn_next)
        assertEquals(2, next(sell)!!.getStringArrayListExtra("imagepath")!!.size)
    }

    /**
     * Submitting with fields missing toasts the first missing one, in the order category, name,
     * condition, price and description.
     */
    @Test
    fun itemDetailsNameEachMissingFieldAndLimitThePrice() {
        logIn(user())
        // Gives the details screen the extras the sell screen sends: an empty entry first in
        // imges_array, then the photo, plus a cover index and empty url and path lists.
        val details = open<Sellitem2Activity>(Intent(app, Sellitem2Activity::class.java).putExtra("page", "browsefragment")
            .putExtra("imges_array", arrayListOf(DataModel(false, ""), DataModel(true, png(Color.RED)))).putExtra("cover_image", "0")
            .putExtra("imageurl", arrayListOf<String>()).putExtra("imagepath", arrayListOf<String>()))
        val spinner = details.findViewById<AppCompatSpinner>(R.id.spn_category_name)
        awaitMain { spinner.adapter != null }
        idle()
        fun submit(): String? = details.click(R.id.btn_submit).let { lastToast() }
        assertEquals(sellitememptycheck, submit())
        spinner.setSelection(details.categorylist.indexOf("Books"))
        idle()
        assertEquals(item_name_s, submit())
        details.type(R.id.item_name, "Atlas")
        assertEquals(condition_ss, submit())
        details.click(R.id.preowned)
        assertEquals(price_s, submit())
        val price = details.findViewById<EditText>(R.id.price)
        // A price of "0" is refused with its own message, distinct from an empty price.
        keys(price, "0")
        assertEquals(price_zero, submit())
        price.setText("")
        // Keyed one character at a time, "123456789.999" keeps "1234567.99": the filter drops the
        // eighth and ninth whole-number digits and the third decimal.
        keys(price, "123456789.999")
        assertEquals("1234567.99", price.text.toString())
        assertEquals(description_ss, submit())
    }

    /** Opens the seller's own item from the profile and taps Edit in its overflow menu. */
    private fun openEdit(item: String): SellProductActivity {
        val d = detail(item, "page" to "profilefragment")
        d.click(R.id.overflow)
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.overflow_container).visibility)
        d.click(R.id.edit)
        return open(next(d))
    }

    /**
     * Edits a listed item: it swaps one photo, renames it and reprices it, then checks the stored
     * result.
     */
    @Test
    fun editOwnItemSavesTheChangesAndKeepsItNegotiable() {
        val me = user()
        logIn(me)
        val item = addItem(me, "Old chair", "1", Color.RED, Color.GREEN)
        val sell = openEdit(item)
        // Cell 2 holds green; removing it and picking blue into cell 2 leaves red and blue.
        cell(sell, 2).findViewById<View>(R.id.cross).performClick()
        pickPhotos(sell, 2, Color.BLUE)
        sell.click(R.id.btn_next)
        val details = open<Sellitem2Activity>(next(sell))
        val spinner = details.findViewById<AppCompatSpinner>(R.id.spn_category_name)
        awaitMain { spinner.adapter != null }
        idle()
        // The saved category is preselected in the spinner without the test choosing it.
        assertEquals("Electronics", spinner.selectedItem)
        details.type(R.id.item_name, "New chair")
        details.type(R.id.price, "45")
        details.click(R.id.btn_submit)
        val done = awaitNext(details)
        val success = open<ItemUploadedSuccessfullyActivity>(done)
        assertEquals("Item updated!", success.findViewById<TextView>(R.id.text1).text.toString())
        success.click(R.id.btn_gotomyitems)
        val shown = open<ProductDetailActivity>(next(success))
        awaitMain { shown.findViewById<TextView>(R.id.item_name).text == "New chair" }
        // A whole price of 45 is shown as "S$ 45" with no decimals, while 120.5 shows as "S$
        // 120.50".
        assertEquals("S$ 45", shown.findViewById<TextView>(R.id.price).text.toString())
        // Compared as a set, so only which photos were kept is asserted, not their order.
        assertEquals(setOf(Color.RED, Color.BLUE), shown.myarrayList.map { colorAt(it.image) }.toSet())
        // The negotiation switch is never touched during the edit, and the stored flag stays "1".
        assertEquals("1", api(me, "method" to "product_detail", "item_id" to item).getJSONObject("result").getString("is_negotiable"))
    }

    @Test
    fun editKeepsTheCoverAndSaysWhenTheItemIsGone() {
        val me = user()
        logIn(me)
        val item = addItem(me, "Lamp", "1", Color.RED, Color.GREEN)
        val sell = openEdit(item)
        // Taps Next on the sell screen, opens the details screen it starts, waits for the
        // categories and submits with no changes.
        fun submit(): Sellitem2Activity = open<Sellitem2Activity>(next(sell.apply { click(R.id.btn_next) })).also {
            awaitMain { it.findViewById<AppCompatSpinner>(R.id.spn_category_name).adapter != null }
            it.click(R.id.btn_submit)
        }
        // The first unchanged save keeps the first photo, red, as images[0].
        awaitNext(submit())
        val images = api(me, "method" to "product_detail", "item_id" to item).getJSONObject("result").getJSONArray("images")
        assertEquals(Color.RED, colorAt(images.getString(0)))
        // Deletes the item through the API, so the second submit meets an item the server no
        // longer has.
        api(me, "method" to "delete_product", "item_id" to item)
        submit()
        // Waits for the progress dialog to close before reading the toast.
        awaitMain { KtUtils.dialog?.isShowing != true }
        assertEquals("Item is no more available", lastToast())
    }

    /**
     * Deletes through the owner's overflow menu and confirms with the positive button; the screen
     * must finish, toast deleteProduct and start HomeScreenActivity.
     */
    private fun deleteFrom(opened: Intent) {
        val d = open<ProductDetailActivity>(opened)
        awaitMain { d.findViewById<View>(R.id.overflow).visibility == View.VISIBLE }
        d.click(R.id.overflow)
        d.click(R.id.delete)
        (sheet() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitMain { d.isFinishing }
        assertEquals(deleteProduct, lastToast())
        assertEquals(HomeScreenActivity::class.java.name, next(d)!!.component!!.className)
    }

    /**
     * Deletes one item from the profile grid and one from search results, and checks each list,
     * the search API and the profile API afterwards.
     */
    @Test
    fun deleteOwnItemRemovesItFromServerProfileAndListsOnce() {
        val me = user()
        logIn(me)
        // The nanoTime tag makes the search match only this run's four items.
        val tag = "vase${System.nanoTime()}"
        val ids = (1..4).map { addItem(me, "$tag $it") }
        // Builds a fresh home screen each time and returns its controller together with the
        // profile fragment's grid.
        fun profile() = Robolectric.buildActivity(HomeScreenActivity::class.java).setup().let { h ->
            h to h.get().supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().first().profile_recyclerview
        }
        val (_, grid) = profile()
        awaitMain { count(grid) == 4 }
        // The row's click starts the detail screen, whose intent is read from the application's
        // shadow.
        row(grid, 3).findViewById<View>(R.id.rl_product_list).performClick()
        deleteFrom(shadowOf(app).nextStartedActivity)
        val (home, grid2) = profile()
        awaitMain { count(grid2) == 3 }
        // After a pause and resume, the grid still holds 3 rows, not a repeated list.
        home.pause().resume()
        awaitMain { count(grid2) == 3 }

        fun list() = Robolectric.buildActivity(ProductListActivity::class.java, Intent(app, ProductListActivity::class.java)
            .putExtra("search_item", tag).putExtra("search_item_data", "search_item_data")).setup()
        val first = list()
        awaitMain { count(first.get().product_recycler) == 3 }
        row(first.get().product_recycler, 0).findViewById<View>(R.id.rl_product_list).performClick()
        deleteFrom(shadowOf(app).nextStartedActivity)
        val again = list()
        awaitMain { count(again.get().product_recycler) == 2 }
        again.pause().resume()
        assertEquals(2, count(again.get().product_recycler))
        // The search lists newest first: profile row 3 was ids[0] and search row 0 was ids[3],
        // which leaves ids[2] and then ids[1].
        assertEquals(listOf(ids[2], ids[1]), api(me, "method" to "search_product", "search_text" to tag).getJSONArray("result")
            .let { r -> (0 until r.length()).map { r.getJSONObject(it).getString("item_id") } })
        assertEquals(2, api(me, "method" to "getprofile").getJSONObject("result").getJSONArray("items").length())
    }

    /**
     * A buyer on another user's item sends an offer, and the chat opens with the item, the seller
     * and the buyer.
     */
    @Test
    fun makeAnOfferOpensTheChatForIt() {
        val seller = user()
        val item = addItem(seller, "Desk")
        val me = user()
        logIn(me)
        val d = detail(item)
        assertEquals("Send Offer", d.findViewById<TextView>(R.id.boost_item).text.toString())
        d.click(R.id.boost_item)
        val amount = sheet().findViewById<EditText>(R.id.send_quote_amount)
        // The amount field starts at the item's price of 100.
        assertEquals("100", amount.text.toString())
        amount.setText("90")
        sheet().findViewById<View>(R.id.send_quote).performClick()
        val chat = awaitNext(d)
        assertEquals(ChatScreenActivity::class.java.name, chat.component!!.className)
        assertEquals(listOf(item, seller.id, me.id), listOf("getItem_id", "seller_id", "buyer_id").map { chat.getStringExtra(it) })
        val quote = api(me, "method" to "getquote", "item_id" to item, "buyer_id" to me.id, "seller_id" to seller.id).getJSONObject("result")
        // The stored quote holds the offered 90 with quote_status "0".
        assertEquals("90" to "0", quote.getString("price") to quote.getString("quote_status"))
    }

    /**
     * A fixed-price item refuses offers; on a negotiable item at 100, offers must fall between 80
     * and 100.
     */
    @Test
    fun offerMustBeFrom80To100PercentOfANegotiablePrice() {
        val seller = user()
        val fixed = addItem(seller, "Fixed", "0")
        val item = addItem(seller, "Open")
        val me = user()
        logIn(me)
        detail(fixed).click(R.id.boost_item)
        assertEquals(send_quote_msg, lastToast())
        // For the fixed item a toast shows and the amount field is disabled.
        assertEquals(false, sheet().findViewById<EditText>(R.id.send_quote_amount).isEnabled)
        val d = detail(item)
        d.click(R.id.boost_item)
        val amount = sheet().findViewById<EditText>(R.id.send_quote_amount)
        fun offer(text: String): String? {
            amount.setText("")
            keys(amount, text)
            sheet().findViewById<View>(R.id.send_quote).performClick()
            return lastToast()
        }
        // 79.99 is below the 80 floor and 100.01 is above the 100 ceiling.
        assertEquals(quoteAmountlessthan, offer("79.99"))
        assertEquals(quoteAmountgreaterthan, offer("100.01"))
        // Keyed as "80.555", the field keeps only two decimals, so "80.55" is sent and accepted.
        offer("80.555")
        assertEquals("80.55", amount.text.toString())
        awaitNext(d)
        assertEquals("80.55", api(me, "method" to "getquote", "item_id" to item, "buyer_id" to me.id, "seller_id" to seller.id)
            .getJSONObject("result").getString("price"))
    }

    /**
     * A report needs a reason; the reason comes back from FlagReasonActivity through an activity
     * result.
     */
    @Test
    fun reportAnItemWithAReasonFlagsIt() {
        val item = addItem(user(), "Odd thing")
        val me = user()
        logIn(me)
        val d = detail(item)
        d.click(R.id.flag)
        sheet().findViewById<View>(R.id.btn_submit).performClick()
        assertEquals(selectreason, lastToast())
        sheet().findViewById<View>(R.id.tv_reason).performClick()
        val ask = shadowOf(d).nextStartedActivityForResult.intent
        val reasons = open<FlagReasonActivity>(ask)
        row(reasons.findViewById(R.id.rvFlagReason), 1).performClick()
        assertEquals(true, reasons.isFinishing)
        // The finished picker's result code and intent are delivered to the detail screen by hand.
        shadowOf(d).receiveResult(ask, shadowOf(reasons).resultCode, shadowOf(reasons).resultIntent)
        assertEquals("Unrealistic price", sheet().findViewById<TextView>(R.id.tv_reason).text.toString())
        sheet().findViewById<View>(R.id.btn_submit).performClick()
        // Waits for the detail screen's flagStatus to turn true, then expects the sheet to be
        // closed and the item stored as flagged.
        awaitMain { d.flagStatus }
        assertEquals(false, sheet().isShowing)
        assertEquals("1", api(me, "method" to "product_detail", "item_id" to item).getJSONObject("result").getString("flagged_status"))
    }

    /**
     * From the owner's detail screen, the boost button opens the boost screen; this waits until
     * its three packs are listed.
     */
    private fun boostScreen(item: String): Pair<ProductDetailActivity, BoostProductActivity> {
        val d = detail(item)
        d.click(R.id.boost_item)
        val boost = open<BoostProductActivity>(next(d))
        awaitMain { count(boost.findViewById(R.id.rv_boostproduct)) == 3 }
        return d to boost
    }

    private fun buyCoins(u: User, amount: String, coins: String) {
        // The payment id is the part of the client secret before "_secret_"; for example,
        // "pi_ab_secret_cd" gives "pi_ab".
        val secret = api(u, "method" to "stripeClientSecret", "currency" to "sgd", "amount" to amount).getJSONObject("result").getString("client_secret")
        api(u, "method" to "get_credit_pay", "payment_id" to secret.substringBefore("_secret_"), "credits_coins" to coins, "amount" to amount)
    }

    /**
     * The all_coins balance as a string, read from the transaction list reply.
     */
    private fun coins(u: User) = api(u, "method" to "transaction_list").getString("all_coins")

    /**
     * With no pack chosen Boost is refused; with a pack but no coins the app sends the user to buy
     * credits and spends nothing.
     */
    @Test
    fun boostNeedsAPackAndEnoughCoins() {
        val me = user()
        logIn(me)
        val (_, boost) = boostScreen(addItem(me, "Bike"))
        boost.click(R.id.btnboost_now)
        assertEquals(boostemptyerror, lastToast())
        row(boost.findViewById(R.id.rv_boostproduct), 0).findViewById<View>(R.id.ll).performClick()
        idle()
        boost.click(R.id.btnboost_now)
        val credits = awaitNext(boost)
        assertEquals(GetCreditsActivity::class.java.name, credits.component!!.className)
        assertEquals("Insufficient coins, please buy credits", lastToast())
        assertEquals("0", coins(me))
    }

    @Test
    fun boostSpendsCoinsAndShowsItsDates() {
        val me = user()
        logIn(me)
        buyCoins(me, "5", "250")
        val item = addItem(me, "Kayak")
        val (_, boost) = boostScreen(item)
        // The second pack's cost is shown with a leading space as " 120".
        assertEquals(" 120", row(boost.findViewById(R.id.rv_boostproduct), 1).findViewById<TextView>(R.id.tvbumpcoins).text.toString())
        row(boost.findViewById(R.id.rv_boostproduct), 1).findViewById<View>(R.id.ll).performClick()
        idle()
        boost.click(R.id.btnboost_now)
        val home = awaitNext(boost)
        assertEquals(HomeScreenActivity::class.java.name, home.component!!.className)
        assertEquals(successBump, lastToast())
        // 250 − 120 leaves 130 coins.
        assertEquals("130", coins(me))
        val d = detail(item)
        assertEquals("Boosted", d.findViewById<TextView>(R.id.boost_item).text.toString())
        d.click(R.id.boost_item)
        val boosted = open<BoostedActivity>(next(d))
        val day = SimpleDateFormat("MMM dd,yyyy", Locale.getDefault())
        awaitMain { boosted.findViewById<TextView>(R.id.tv_start_date).text.isNotEmpty() }
        val start = day.parse(boosted.findViewById<TextView>(R.id.tv_start_date).text.toString())!!
        val end = day.parse(boosted.findViewById<TextView>(R.id.tv_end_date).text.toString())!!
        // Adding one hour before dividing by a day's milliseconds absorbs a daylight-saving shift;
        // for example, 71 h apart gives (71 + 1) h / 24 h = 3.
        assertEquals(3L, (end.time - start.time + 3_600_000) / 86_400_000)
    }

    /**
     * Each screen is opened as it is, and its progress dialog must close after an empty reply or
     * after the refused "expired" token. CropActivity must open without crop_uri without throwing.
     */
    @Test
    fun anEmptyOrRefusedReplyEndsTheSpinner() {
        val me = user()
        logIn(me)
        val boosted = Intent(app, BoostedActivity::class.java).putExtra("item_id", addItem(me, "Kite"))
        open<BoostedActivity>(boosted)
        awaitMain { KtUtils.dialog?.isShowing != true }
        logIn(User(me.id, "expired"))
        open<BoostedActivity>(boosted)
        awaitMain { KtUtils.dialog?.isShowing != true }
        open<GetCreditsActivity>(Intent(app, GetCreditsActivity::class.java))
        awaitMain { KtUtils.dialog?.isShowing != true }
        open<CropActivity>(Intent(app, CropActivity::class.java)) // started without a crop_uri
    }

    /**
     * A declined card adds nothing; a paid one adds the pack's 250 coins once, and a payment id
     * the server never issued is refused with error 400.
     */
    @Test
    fun buyCreditsWithACardAddsCoinsOnlyWhenPaid() {
        val me = user()
        logIn(me)
        val history = open<CreditActivity>(Intent(app, CreditActivity::class.java))
        awaitMain { history.findViewById<TextView>(R.id.coins).text == "0" }
        history.click(R.id.tvgetcredit)
        val packs = open<GetCreditsActivity>(next(history))
        awaitMain { count(packs.findViewById(R.id.rv_getcredits)) == 4 }
        row(packs.findViewById(R.id.rv_getcredits), 0).findViewById<View>(R.id.card).performClick()
        // Cleared so that the wait on the next line detects the secret fetched by this purchase
        // screen.
        PurchaseActivity.client_secret = ""
        val buy = open<PurchaseActivity>(next(packs))
        awaitMain { PurchaseActivity.client_secret.isNotEmpty() }
        val card = buy.findViewById<ViewGroup>(R.id.cardInput)
        // The card input's first three children take the number, the expiry and the CVC, in that
        // order.
        listOf("4242424242424242", "12/40", "123").forEachIndexed { i, t -> (card.getChildAt(i) as EditText).setText(t) }
        buy.click(R.id.btnpurchase)
        awaitMain { lastToast() == "Payment was Failed" }
        assertEquals("0", coins(me))
        // Makes the next confirmation succeed; the finally block resets it so that other tests see
        // the default again.
        Stripe.answerSucceededForTest(500L)
        try {
            buy.click(R.id.btnpurchase)
            awaitMain { lastToast() == "Payment was done successfully" }
        } finally {
            Stripe.answerSucceededForTest(null)
        }
        val after = open<CreditActivity>(next(buy))
        awaitMain { after.findViewById<TextView>(R.id.coins).text == "250" }
        assertEquals("+250", row(after.findViewById(R.id.rv_credits), 0).findViewById<TextView>(R.id.tv_coins).text.toString())
        val made = api(me, "method" to "get_credit_pay", "payment_id" to "pi_made_up", "credits_coins" to "250", "amount" to "5")
        assertEquals(400, made.getInt("error_code"))
        assertEquals("250", coins(me))
    }
}
