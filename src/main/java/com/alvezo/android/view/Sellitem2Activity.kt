/*
 * Lets the user list an item for sale or edit an existing listing, with form values, image paths
 * and routing flags arriving as intent extras. onCreate first reads those extras to prefill the
 * fields. It then requests the category list, which also loads the auth token from shared
 * preferences, and restores the condition and negotiable toggles. Taps and spinner choices keep
 * the values to submit in fields such as category, condition_s and negotiation_s. On submit,
 * editApi or addProductApi checks the fields in a fixed order and builds a multipart request; when
 * the server's body code is 200 it opens ItemUploadedSuccessfullyActivity.
 */
package com.alvezo.android.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.annotation.Nullable
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner

import com.alvezo.android.R
import com.alvezo.android.Api.APIService
import com.alvezo.android.model.BaseRes
import com.alvezo.android.model.Categories
import com.alvezo.android.model.DataModel
import com.alvezo.android.utilities.InputFilterDecimal
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.KtUtils.hideProgress
import com.alvezo.android.utilities.KtUtils.showProgress
import com.alvezo.android.utilities.KtUtils.showToast
import com.alvezo.android.utilities.SharedPrefManager
import com.alvezo.android.utilities.category_s
import com.alvezo.android.utilities.condition_ss
import com.alvezo.android.utilities.description_ss
import com.alvezo.android.utilities.item_name_s
import com.alvezo.android.utilities.price_s
import com.alvezo.android.utilities.price_zero
import com.alvezo.android.utilities.sellitememptycheck
import com.example.loginretrofit.activities.Api.RetrofitUtility
import com.example.loginretrofit.activities.helper.goto
import com.example.loginretrofit.activities.helper.hide
import com.example.loginretrofit.activities.helper.visible

import kotlinx.android.synthetic.main.sell_items.*

import java.io.File
import java.util.regex.Pattern

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Sellitem2Activity : AppCompatActivity() {
    /**
     * Created on first use, once the activity has a context; user_id, auth_token and location are
     * read from it.
     */
    val prefs: SharedPrefManager by lazy { SharedPrefManager.getInstance(this) }
    /**
     * Mirrors whether the negotiable toggle is on; the tap handler flips it and picks the next
     * value from it.
     */
    var negotiableChecked: Boolean = false
    /**
     * Form fields for the getAllcategory request, filled in selectCategories_api.
     */
    var hashMap_allcategory: HashMap<String, String> = HashMap()
    /**
     * Empty until selectCategories_api copies it from preferences; both submit requests pass it as
     * the authorization value, so that call must run first.
     */
    var auth_token: String = ""
    /**
     * Category objects from the server, in the order the spinner shows them after the placeholder
     * entry.
     */
    internal var list_categories: ArrayList<Categories> =
        ArrayList()
    /**
     * Last condition chosen by the user or passed in the intent; condition_s copies it unless the
     * category is F&B.
     */
    var item_condition: String = ""
    var negotiable: String = ""
    /**
     * Spinner labels: index 0 is the "Select Category" placeholder, then one name per entry of
     * list_categories, so a spinner position indexes straight into this list.
     */
    var categorylist = ArrayList<String>()
    /**
     * Selected category label, first taken from the intent and then from the spinner; validation
     * treats the placeholder as no choice.
     */
    var category: String = ""
    /**
     * Condition value actually sent; it stays empty, and blocks submit, until a condition is
     * chosen or the category is F&B.
     */
    var condition_s: String = ""
    /**
     * Negotiable value sent; "0" unless restored from the intent or toggled on.
     */
    var negotiation_s: String = "0"
    /**
     * Text parts for the add request; each submit overwrites the same keys.
     */
    var add_product_hashmap: HashMap<String, RequestBody> = HashMap()
    /**
     * Image parts built from the imges_array extra; they are sent with a new listing.
     */
    internal var mulitpart_images_array: ArrayList<MultipartBody.Part> =
        ArrayList()
    /**
     * File names taken from the last path segment of each imageurl extra.
     */
    internal var mulitpart_imageurl: ArrayList<String> = ArrayList()
    /**
     * Image parts built from the non-empty imagepath extras; they are sent with an edit.
     */
    internal var mulitpart_imagepath: ArrayList<MultipartBody.Part> =
        ArrayList()
    var lastwordurl = ArrayList<String>()
    /**
     * Cover image from the intent; empty when none was passed.
     */
    var cover_image = ""
    /**
     * Item id from the intent when editing; after a successful add it is replaced by the id in the
     * server's reply.
     */
    var getItem_id = ""
    /**
     * Caller tag from the intent; it decides whether submit adds a product and is forwarded to the
     * success screen.
     */
    var page = ""
    /**
     * Equal to "productdetail" when the screen was opened to edit an item, which routes submit to
     * editApi.
     */
    var productdetail = ""
    var browsefragment = ""
    /**
     * Text parts for the edit request.
     */
    var hashMap_edit: HashMap<String, RequestBody> = HashMap()
    /**
     * Category passed in by the caller; used to preselect the spinner once the categories load.
     */
    internal var item_category: String = ""
    internal var name_s: String? = ""
    /**
     * Condition passed in; read once in onCreate to set the toggles.
     */
    internal var item_condition_s: String? = ""
    internal var price_actual: String? = ""
    internal var is_negotiable: String? = ""
    internal var description_s: String? = ""
    /**
     * Comma-joined file names from mulitpart_imageurl, sent as post_images on edit.
     */
    var uploadedImageNames = ""

    /**
     * Order matters here: getIntentProductDetail must run before the category request, which uses
     * item_category to preselect the spinner. It must also run before the condition and negotiable
     * blocks below, which read item_condition_s and is_negotiable. Any value other than the ones
     * tested leaves the toggles untouched and the defaults in place.
     */
    @SuppressLint("MissingSuperCall", "SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sell_items)

        var price = findViewById<AppCompatEditText>(R.id.price)
        price.filters = arrayOf<InputFilter>(
            InputFilterDecimal(7, 2)
        )
        addTextWatcher()

        getIntentProductDetail()


        back_button.setOnClickListener {
            finish()
        }
        // Runs asynchronously; besides filling the spinner it sets auth_token, which both submit
        // paths send.
        selectCategories_api()


        // Example: item_condition_s "New" highlights new1 and sets both condition fields to "New";
        // a missing extra keeps condition_s empty, so submit asks for a condition.
        if (item_condition_s == "Pre-Owned") {
            preowned.setBackgroundResource(R.drawable.checked)
            new1.setBackgroundResource(R.drawable.checked_outline)
            item_condition = "Pre-Owned"
            Log.e("item_condition", item_condition)
            condition_s = item_condition
        } else if (item_condition_s == "New") {
            new1.setBackgroundResource(R.drawable.checked)
            preowned.setBackgroundResource(R.drawable.checked_outline)
            item_condition = "New"
            condition_s = item_condition
            Log.e("item_condition", condition_s)

        }
        // Restores the negotiable flag, the value sent and the toggle state.
        if (is_negotiable == "0") {
            negotiation.setBackgroundResource(R.drawable.checked_outline)
            negotiable = "0"
            negotiation_s = negotiable; negotiableChecked = (negotiable == "1")

        } else if (is_negotiable == "1") {
            negotiation.setBackgroundResource(R.drawable.checked)
            negotiable = "1"
            negotiation_s = negotiable; negotiableChecked = (negotiable == "1")

        }
        // The two condition buttons act as a single choice: each highlights itself, outlines the
        // other and overwrites item_condition and condition_s.
        preowned.setOnClickListener {
            preowned.setBackgroundResource(R.drawable.checked)
            new1.setBackgroundResource(R.drawable.checked_outline)
            item_condition = "Pre-Owned"
            Log.e("item_condition", item_condition)
            condition_s = item_condition
        }
        new1.setOnClickListener {
            new1.setBackgroundResource(R.drawable.checked)
            preowned.setBackgroundResource(R.drawable.checked_outline)
            item_condition = "New"
            condition_s = item_condition
            Log.e("item_condition", item_condition)
        }

        btn_submit.setOnClickListener {// add or edit product

            // Edit wins over add: the productdetail flag is checked first, then page must be one
            // of the two known callers; any other page value makes the button do nothing.
            if (productdetail == "productdetail") {
                editApi()
            } else {
                if (page == "browsefragment") {
                    addProductApi()
                } else if (page == "profilefragment") {
                    addProductApi()

                }
            }

        }
        // negotiableChecked records the toggle state; each tap flips it between "1" and "0".
        negotiation.setOnClickListener {
            negotiation.setBackgroundResource(R.drawable.checked)
            if (negotiableChecked) {
                negotiableChecked = !negotiableChecked
                negotiation.setBackgroundResource(R.drawable.checked_outline)
                negotiable = "0"
                negotiation_s = negotiable

                Log.e("negotiable", negotiable)

            } else {
                negotiableChecked = !negotiableChecked
                negotiation.setBackgroundResource(R.drawable.checked)
                negotiable = "1"
                negotiation_s = negotiable
                Log.e("negotiable", negotiable)

            }

        }


        // select category spinner
        var spinner = findViewById<AppCompatSpinner>(R.id.spn_category_name)
        // Fires when categorylist is bound and again when selectCategories_api preselects the
        // passed category, so category ends up following the spinner rather than the intent.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>, view: View?, position: Int, id: Long
            ) {

                // on below line we are getting the selected value from spinner.
                category = categorylist[position]
                // on below line we are logging the selected value.
                Log.e("category  ", category)

                // F&B listings hide the condition controls and send "New"; switching to another
                // category shows them again and restores the last chosen condition, which may
                // still be empty.
                if (category == "F&B") {
                    tv_conditionlabel.hide()
                    pre_owned_new_container.hide()
                    condition_s = "New"

                } else {
                    tv_conditionlabel.visible()
                    pre_owned_new_container.visible()
                    condition_s = item_condition

                }


            }

            override fun onNothingSelected(
                parent: AdapterView<*>
            ) {
            }
        }

        // Each of these watchers puts its field back on the normal background once it holds
        // non-blank text, undoing the error background that validation sets.
        item_name.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                val text = item_name.text.toString()
                if (text.trim() != "") {
                    item_name_input_layout?.setBackgroundResource(R.drawable.bg_edit_text_oval)
                }

            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        price.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                val text = price.text.toString()
                if (text.trim() != "") {
                    // The decimal filter is installed again on each non-blank change, replacing
                    // the array set earlier in onCreate.
                    price.filters = arrayOf<InputFilter>(
                        InputFilterDecimal(7, 2)
                    )
                    price_input_layout?.setBackgroundResource(R.drawable.bg_edit_text_oval)
                }

            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        description.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val text = description.text.toString()
                if (text.trim() != "") {
                    description_input_layout?.setBackgroundResource(R.drawable.bg_edit_text_oval)
                }

            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    /**
     * Adds a second watcher on the price field that reinstalls InputFilterDecimal(7, 2) only while
     * the text contains a decimal point; text that is null, empty or has no point leaves the
     * filters as they are.
     */
    @SuppressLint("SetTextI18n")
    private fun addTextWatcher() {
        var price = findViewById<AppCompatEditText>(R.id.price)

        price.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!(s == null || s.isEmpty() || !s.contains("."))) {
                    price.filters = arrayOf<InputFilter>(
                        InputFilterDecimal(7, 2)
                    )
                }
            }
        })

    }

    /**
     * Validates the form, then posts a new listing. When all five fields are empty at once it
     * shows one combined message and marks three fields; otherwise only the first failing check,
     * in the order category, name, condition, price, zero price, description, is reported.
     */
    private fun addProductApi() {

        if (category == "Select Category" && item_name.text.isNullOrEmpty() && condition_s.isNullOrEmpty() && price.text.isNullOrEmpty() && description.text.isNullOrEmpty()) {
            showToast(sellitememptycheck)
            item_name_input_layout?.setBackgroundResource(R.drawable.error_background_sell)
            price_input_layout?.setBackgroundResource(R.drawable.error_background)
            description_input_layout?.setBackgroundResource(R.drawable.error_background)

        } else {
            if (category == "Select Category") {
                showToast(category_s)
            } else if (item_name.text.isNullOrEmpty()) {
                showToast(item_name_s)
                item_name_input_layout?.setBackgroundResource(R.drawable.error_background_sell)

            } else if (condition_s.isNullOrEmpty()) {
                showToast(condition_ss)
            } else if (price.text.isNullOrEmpty()) {
                showToast(price_s)
                price_input_layout?.setBackgroundResource(R.drawable.error_background)

            } else if (price.text.toString().toFloatOrNull() == 0f) {
                // Reached when the price parses to zero, for example "0" or "0.00"; text that does
                // not parse as a number gives null and passes this check.
                showToast(price_zero)

            } else if (description.text.isNullOrEmpty()) {
                showToast(description_ss)
                description_input_layout?.setBackgroundResource(R.drawable.error_background)
            } else {

                showProgress()
                val service = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
                // Every form value is wrapped as a RequestBody; user_id and location come from
                // shared preferences, with empty strings when absent.
                add_product_hashmap.put("method", KtUtils.getRequestBody("addproduct"))
                add_product_hashmap.put("user_id", KtUtils.getRequestBody(prefs.getString("user_id", "").toString()))
                add_product_hashmap.put("item_category", KtUtils.getRequestBody(category))
                add_product_hashmap.put("location", KtUtils.getRequestBody(SharedPrefManager.getInstance(this).getString("location", "")))
                add_product_hashmap.put("item_name", KtUtils.getRequestBody(item_name.text.toString().trim()))
                add_product_hashmap.put("item_condition", KtUtils.getRequestBody(condition_s))
                // The price is padded to two decimals before sending, for example "25.5" goes out
                // as "25.50".
                val formattedPrice = withTwoDecimals(price.text.toString().trim())
                Log.e("priii ", formattedPrice)
                add_product_hashmap.put("price", KtUtils.getRequestBody(formattedPrice))
                add_product_hashmap.put("negotiable", KtUtils.getRequestBody(negotiation_s))
                add_product_hashmap.put("description", KtUtils.getRequestBody(description.text.toString().trim()))
                add_product_hashmap.put("cover_image", KtUtils.getRequestBody(cover_image))

                // Text parts go as the map and the images from imges_array as the file parts, with
                // auth_token from the category request.
                service.sellItem(auth_token, add_product_hashmap, mulitpart_images_array).enqueue(object : Callback<BaseRes<String>> {
                    override fun onFailure(call: Call<BaseRes<String>>?, t: Throwable?) {
                        Log.e("check", t?.message)
                        Toast.makeText(applicationContext, t?.message, Toast.LENGTH_LONG).show()
                        hideProgress()

                    }

                    override fun onResponse(call: Call<BaseRes<String>>?, response: Response<BaseRes<String>>?) {
                        // A response with isSuccessful set can still carry a failure: only
                        // error_code 200 in the body counts as success, otherwise the server's
                        // error_string is shown.
                        hideProgress()
                        if (response?.isSuccessful!!) {
                            if (response.body()!!.error_code == 200) {
                                // The result of a successful add is taken as the new item's id and
                                // passed to the success screen together with page and the item
                                // name.
                                getItem_id = response.body()!!.result.toString()


                                    goto(
                                        Intent(Intent(applicationContext, ItemUploadedSuccessfullyActivity::class.java).putExtra("getItem_id", getItem_id))
                                            .putExtra("page", page).putExtra("getName", item_name.text.toString())
                                    )


                            } else {
                               showToast(response.body()!!.error_string)

                            }

                        } else {
                            showToast(response.message())
                        }

                    }


                })
            }
        }
    }

    /**
     * Fetches all categories and fills the spinner. The request uses user_id and auth_token read
     * here from preferences, and the submit calls later depend on auth_token being stored on the
     * activity. On failure only the progress indicator is hidden, so the spinner stays empty.
     */
    private fun selectCategories_api() {
        showProgress()
        val service = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
        hashMap_allcategory["method"] = "getAllcategory"
        hashMap_allcategory["user_id"] = prefs.getString("user_id", "").toString()
        auth_token = prefs.getString("auth_token", "").toString()

        service.selectcategories(authorization = auth_token, hashMap_allcategory).enqueue(object : Callback<BaseRes<ArrayList<Categories>>> {
            override fun onFailure(call: Call<BaseRes<ArrayList<Categories>>>?, t: Throwable?) {
                hideProgress()
            }

            override fun onResponse(call: Call<BaseRes<ArrayList<Categories>>>?, response: Response<BaseRes<ArrayList<Categories>>>?) {
                hideProgress()
                if (response?.isSuccessful!!) {
                    hideProgress()
                    list_categories.addAll(response.body()!!.result)
                    // The placeholder goes in first, so spinner position 0 means no category.
                    categorylist.add("Select Category")
                    for (category in list_categories) {
                        categorylist.add(category.category_name.toString())

                    }

                    // The same layout serves the closed spinner and its drop-down rows.
                    val arrayAdapter: ArrayAdapter<Any> = ArrayAdapter<Any>(applicationContext, R.layout.select_categories, categorylist as List<Any>)

                    arrayAdapter.setDropDownViewResource(R.layout.select_categories)
                    var spinner = findViewById<AppCompatSpinner>(R.id.spn_category_name)
                    spinner.setAdapter(arrayAdapter)
                    // Preselects the category passed by the caller. Example: item_category "Books"
                    // with labels [Select Category, Toys, Books] selects position 2; no match
                    // leaves position 0.
                    for (i in 0..categorylist.size-1) {

                        if (categorylist.get(i) == item_category) {
                            findViewById<AppCompatSpinner>(R.id.spn_category_name).setSelection(i)

                        }

                    }


                }


            }

        })
    }

    // to hide keyboard outside touch
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Any touch while a view has focus closes the soft keyboard; the event then goes on to
        // normal dispatch, so taps still reach their views.
        if (currentFocus != null) {
            val imm =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(
                currentFocus!!.windowToken,
                0
            )
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Checks category, name, condition, price and description in that order and shows only the
     * first failure, then posts an edit_product request for getItem_id.
     */
    private fun editApi() {
        if (category == "Select Category") {
            showToast(category_s)
        } else if (item_name.text.isNullOrEmpty()) {
            showToast(item_name_s)
            item_name_input_layout?.setBackgroundResource(R.drawable.error_background_sell)

        } else if (condition_s.isNullOrEmpty()) {
            showToast(condition_ss)

        } else if (price.text.isNullOrEmpty()) {
            showToast(price_s)
            price_input_layout?.setBackgroundResource(R.drawable.error_background)


        } else if (description.text.isNullOrEmpty()) {
            showToast(description_ss)
            description_input_layout?.setBackgroundResource(R.drawable.error_background)

        } else {

            showProgress()
            val service = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
            hashMap_edit.put("method", KtUtils.getRequestBody("edit_product"))

            hashMap_edit.put("user_id", KtUtils.getRequestBody(prefs.getString("user_id", "").toString()))
            hashMap_edit.put("item_id", KtUtils.getRequestBody(getItem_id))
            hashMap_edit.put("item_category", KtUtils.getRequestBody(category))
            hashMap_edit.put("item_name", KtUtils.getRequestBody(item_name.text.toString().trim()))
            hashMap_edit.put("item_condition", KtUtils.getRequestBody(condition_s))
            val formattedPrice = withTwoDecimals(price.text.toString().trim())
            Log.e("priii ", formattedPrice)
            hashMap_edit.put("price", KtUtils.getRequestBody(formattedPrice))
            hashMap_edit.put("negotiable", KtUtils.getRequestBody(negotiation_s))
            hashMap_edit.put("description", KtUtils.getRequestBody(description.text.toString().trim()))
            // cover_image is sent as "0" here; the passed cover goes in post_cover, which falls
            // back to "1" when none was passed.
            hashMap_edit.put("cover_image", KtUtils.getRequestBody("0"))
            if (cover_image == "") {
                hashMap_edit.put("post_cover", KtUtils.getRequestBody("1"))
            } else {

                hashMap_edit.put("post_cover", KtUtils.getRequestBody(cover_image))
            }
            // post_images lists the file names from the imageurl extra, while files from the
            // imagepath extra go as multipart parts.
            hashMap_edit.put("post_images", KtUtils.getRequestBody(uploadedImageNames))

            hashMap_edit.put("images", KtUtils.getRequestBody(mulitpart_imagepath.toString()))
            Log.e("images------", KtUtils.getRequestBody(mulitpart_imagepath.toString()).toString())
            service.sellItem1(auth_token, hashMap_edit, mulitpart_imagepath).enqueue(object : Callback<BaseRes<String>> {
                override fun onFailure(call: Call<BaseRes<String>>?, t: Throwable?) {
                    Log.e("check", t?.message)
                    Toast.makeText(applicationContext, t?.message, Toast.LENGTH_LONG).show()
                    hideProgress()
                }

                override fun onResponse(
                    call: Call<BaseRes<String>>?,
                    response: Response<BaseRes<String>>?
                ) {
                    hideProgress()
                    if (response?.isSuccessful!!) {
                        // On success the same extras as an add are forwarded plus "edit", and the
                        // id is the one passed in rather than one from the reply.
                        if (response.body()!!.error_code == 200) {
                            goto(Intent(Intent(applicationContext, ItemUploadedSuccessfullyActivity::class.java).putExtra(
                                "getItem_id",
                                getItem_id
                            )).putExtra("page", page).putExtra("getName", item_name.text.toString()).putExtra("edit", "edit"))

                        } else {
                            showToast(response.body()!!.error_string)
                        }

                    } else {
                        showToast(response.message())
                    }

                }
            })
        }
    }

    /**
     * Copies the caller's extras into fields and prefills name, price and description. Each
     * single-value extra is optional and keeps its default when missing, but the three image lists
     * are cast without a null check, so every caller must supply imges_array, imageurl and
     * imagepath.
     */
    private fun getIntentProductDetail() {

        if (intent.getSerializableExtra("cover_image") != null) {
            cover_image = intent.getSerializableExtra("cover_image")!!.toString()
            Log.e("cover_imagesell ", cover_image)
        }

        if (intent.getStringExtra("item_category") != null) {
            item_category = intent.getStringExtra("item_category")!!
            category = item_category
        }
        if (intent.getStringExtra("name_s") != null) {
            name_s = intent.getStringExtra("name_s")
            item_name.setText(name_s)
        }
        if (intent.getStringExtra("item_condition_s") != null) {
            item_condition_s = intent.getStringExtra("item_condition_s")

        }
        if (intent.getStringExtra("price_actual") != null) {
            price_actual = intent.getStringExtra("price_actual")
            price.setText(price_actual)
        }
        if (intent.getStringExtra("is_negotiable") != null) {
            is_negotiable = intent.getStringExtra("is_negotiable")

        }
        if (intent.getStringExtra("description_s") != null) {
            description_s = intent.getStringExtra("description_s")
            description.setText(description_s)
        }


        if (intent.getSerializableExtra("page") != null) {
            page = intent.getSerializableExtra("page")!!.toString()
            Log.e("page123 ", page)
        }
        if (intent.getSerializableExtra("getItem_id") != null) {
            getItem_id = intent.getSerializableExtra("getItem_id")!!.toString()

        }
        Log.e("lksdlkf", "dsfjskdjflkds")
        if (intent.getSerializableExtra("productdetail") != null) {
            productdetail = intent.getSerializableExtra("productdetail")!!.toString()
        }

        var imges_array: ArrayList<DataModel> = intent.getSerializableExtra("imges_array") as ArrayList<DataModel>

         val imageurl: ArrayList<String> = intent.getSerializableExtra("imageurl") as ArrayList<String>
        val imagepath: ArrayList<String> = intent.getSerializableExtra("imagepath") as ArrayList<String>

        // keep only the file name of each image url
        for (url in imageurl) {

            // Example: "uploads/photo.jpg" keeps "photo.jpg"; a url without a slash is kept whole.
            mulitpart_imageurl.add(url.split("/").last())

        }



        // Joins the names with commas: [a.jpg, b.jpg] becomes "a.jpg,b.jpg", and an empty list
        // leaves the string empty.
        for (i in 0..mulitpart_imageurl.size - 1) {
            if (i == 0) {
                uploadedImageNames = mulitpart_imageurl.get(i)
            } else {
                uploadedImageNames = uploadedImageNames + "," + mulitpart_imageurl.get(i)
                Log.e("taggedUserId---", uploadedImageNames)
            }

        }
        // Empty paths are skipped; each remaining file becomes a part under the images[] field
        // name.
        for (path in imagepath) {
            if (path != "") {
                mulitpart_imagepath.add(KtUtils.getImagepart(File(path), "images[]"))
            }
        }


        // Same for the DataModel list; these parts go with a new listing, while the ones above go
        // with an edit.
        for (item in imges_array) {
            if (item.image != "") {
                mulitpart_images_array.add(KtUtils.getImagepart(File(item.image), "images[]"))
            }

        }

    }

    /*for example : "10.11"->"10.11"
        "10.1"->"10.10"
        "10"->      "10"
        "10."->     "10.00"*/
    private fun withTwoDecimals(number: String): String {
        // Splitting on the point and dropping trailing empty pieces decides the case: "10." gives
        // one piece and gets ".00", "7.5" gives two pieces with a one-digit fraction and gets a 0
        // appended, and ".5" gives ["", "5"] and becomes ".50". Text without a point is returned
        // as it is.
        var ans = ""
        val builder = StringBuilder()
        if (number.contains(".")) {
            val parts: Array<String> = number.split("""\.""".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (parts.size == 2) {
                if (parts[1].length == 2) {
                    ans = number
                } else if (parts[1].length == 1) {
                    if (parts[1].substring(0) == "0") {
                        ans = parts[0] + "." + builder.append(parts[1].substring(0)).append("0").toString()

                    } else {
                        ans = parts[0] + "." + builder.append(parts[1].substring(0)).append("0").toString()

                    }
                } else if (parts[1] == "") {
                    ans = number + ".00"
                }
            } else if (parts.size == 1) {
                ans = parts[0] + ".00"
            }
        } else {
            ans = number
        }
        return ans
    }


    /**
     * Input filter that accepts an edit only while the text already in the field matches a pattern
     * built from the two digit counts; returning "" drops the typed characters and returning null
     * keeps them. Example: arguments 5 and 2 build the pattern
     * [0-9]{0,4}+((\.[0-9]{0,1})?)||(\.)?.
     */
    inner class DecimalDigitsInputFilter(digitsBeforeZero: Int, digitsAfterZero: Int) : InputFilter {
        internal var mPattern: Pattern

        @Nullable
        override fun filter(
            source: CharSequence,
            start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int
        ): CharSequence? {
            // The match runs on dest, the field's text before this edit, not on the text that
            // would result from it.
            val matcher = mPattern.matcher(dest)
            return if (!matcher.matches()) "" else null
        }

        init {
            mPattern = Pattern.compile(
                "[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?"
            )
        }
    }
}
