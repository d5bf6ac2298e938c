/*
 * Lets a signed-in user edit their profile: onCreate fills the form from values in
 * SharedPrefManager, and the save button validates the fields and posts them, with an optional
 * picture, as a multipart update_profile request. Location and age do not travel through the
 * form's views. The country chooser result and the date picker write them into prefs, and
 * update_ProfileApi reads them back from there. A new picture passes through a permission check,
 * then the camera or gallery, then a crop activity and onActivityResult, which leaves the cropped
 * file's path in selectedImagePath for the next save. A successful save copies the server's reply
 * back into prefs and closes the screen.
 */
package com.alvezo.android.view

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Typeface
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity

import com.alvezo.android.R
import com.alvezo.android.Api.APIService
import com.alvezo.android.model.BaseRes
import com.alvezo.android.model.LoginResponseModel
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.SharedPrefManager
import com.alvezo.android.utilities.getEmptyEmail
import com.alvezo.android.utilities.getEmptyFullName
import com.alvezo.android.utilities.getEmptyMobileNumber
import com.alvezo.android.utilities.getResendEmail1
import com.alvezo.android.utilities.getValidEmail
import com.alvezo.android.utilities.getValidEmailOrMoileNumber
import com.bumptech.glide.Glide
import com.example.loginretrofit.activities.Api.RetrofitUtility
import com.example.loginretrofit.activities.helper.getTime
import com.example.loginretrofit.activities.helper.goto
import com.example.loginretrofit.activities.helper.isValidEmailOrPhone
import com.google.android.material.textfield.TextInputLayout
import com.hbb20.CountryCodePicker
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.DexterError
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.PermissionRequestErrorListener
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import de.hdodenhof.circleimageview.CircleImageView

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Calendar
import java.util.HashMap

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Handles clicks for every control it registers in one onClick, which dispatches by comparing the
 * clicked view with views looked up again on each click.
 */
class EditProfileActivity : FragmentActivity(), View.OnClickListener {
    /**
     * Holds the decoded, scaled and rotated camera crop, and is assigned only inside the PIC_CROP
     * branch of onActivityResult before it is read there.
     */
    lateinit var bitmap: Bitmap
    /**
     * Shared between steps of the picture flow: the camera branch points it at temp.jpg, which the
     * PIC_CROP branch later decodes, while performCropGallery points it at temporary_holder1.jpg.
     * Being lateinit, it throws if read before either step assigns it.
     */
    lateinit var f: File
    lateinit var pictureActionIntent: Intent
    lateinit var selectedImage: Uri
    private var ccp: CountryCodePicker? = null

    /**
     * Reused for every save; each attempt writes the same keys again, so older values are
     * overwritten rather than added.
     */
    var hashMap_updateProfile = HashMap<String, RequestBody>()
    /**
     * Reused for every resend, with its two keys rewritten on each call.
     */
    var hashMap_resendEmail = HashMap<String, String>()

    /**
     * Created on first use in onCreate, once the activity can serve as the context.
     */
    val prefs: SharedPrefManager by lazy { SharedPrefManager.getInstance(this) }

    /**
     * Re-read from prefs just before each request instead of being cached at startup.
     */
    var auth_token: String = ""
    var gender_value: String = ""
    var age_value: String = ""
    var image_profile: String = ""
    var country_code_value: String = ""
    /**
     * Path of the latest stored crop. It is empty until storeImageTosdCard saves a camera crop or
     * a gallery crop result arrives, and it is sent as the profile_image part on save.
     */
    var selectedImagePath: String = ""
    /**
     * Request codes are camera 0, gallery 1, country chooser 2, gallery crop 3 and camera crop 22.
     * onActivityResult tells results apart only by these numbers, so they must stay distinct.
     */
    protected var CAMERA_REQUEST: Int = 0
        private set
    protected val GALLERY_PICTURE: Int = 1
    val PIC_CROP = 22
    val PIC_CROP_GALLERY = 3
    private var countryCode: String = "+65"
    private var countryCode_name : String="Singapore"
    var name : String = ""
    var email  : String = ""
    var mobile_number : String = ""
    var location : String = ""
    var account_type : String = ""
    var email_verified : String = ""
    var image  : String = ""
    var selectedDate = ""
    var time = ""
    var country = ""
    var state = ""
    var location_string = ""


    /**
     * Order matters here: the edit texts are filled before their TextWatchers are attached, so
     * prefilling neither toasts about an empty name nor reveals the email_text card.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)

        // The asset font is applied only to the country code picker.
        val typeface = Typeface.createFromAsset(assets, "airbnbcerealmedium.ttf")

        ccp = findViewById<CountryCodePicker>(R.id.country_code_picker)
        ccp!!.setTypeFace(typeface)
        ccp!!.setContentColor(resources.getColor(R.color.default_color))

        val spinner = findViewById<Spinner>(R.id.gender)
        val emailverify = findViewById<AppCompatTextView>(R.id.resend_email)

        // Every form value starts from the copy kept in prefs, read with an empty default, not
        // from a fresh server request.
        name = prefs.getString("name", "").toString()
        email = prefs.getString("email", "").toString()
        mobile_number  = prefs.getString("mobile_number", "").toString()

        gender_value = prefs.getString("gender", "").toString()
        age_value = prefs.getString("age", "").toString()
        account_type = prefs.getString("account_type", "").toString()
        email_verified = prefs.getString("email_verified", "").toString()
        image = prefs.getString("image", "").toString()
        location = prefs.getString("location", "").toString()
        country_code_value = prefs.getString("country_code", "").toString()

        Log.e("locationeditprofile", image.toString())
        Log.e("country_code_value", country_code_value.toString())

        findViewById<AppCompatTextView>(R.id.location_data).setText(location)

        Glide.with(applicationContext).load(image).centerCrop().into(findViewById<CircleImageView>(R.id.profilePic))

        // An empty or non-numeric stored code makes toInt throw; the exception is swallowed and
        // the picker keeps its default country.
        try {
            ccp!!.setCountryForPhoneCode(country_code_value.toInt())
        } catch (ex: Exception) {

        }

        findViewById<AppCompatEditText>(R.id.ed_name).setText(name)
        findViewById<AppCompatEditText>(R.id.ed_email).setText(email)
        findViewById<AppCompatTextView>(R.id.ed_mobile_number).setText(mobile_number)
        // When no age is stored, the age view keeps its layout text.
        if (age_value.isNullOrEmpty()) {

        } else {
            findViewById<AppCompatTextView>(R.id.age).setText(age_value)
        }


        // normal accounts may edit the email, while google and facebook accounts get a greyed,
        // disabled field. All three show the resend link, and any other account_type leaves the
        // layout defaults.
        if (account_type.equals("normal")) {
            Log.e("account_type ", account_type.toString())
            Log.e("account_type ", email_verified.toString())
            findViewById<AppCompatEditText>(R.id.ed_email).isEnabled = true
            findViewById<AppCompatEditText>(R.id.ed_email).isClickable = true
            emailverify.visibility = View.VISIBLE

        } else if (account_type.equals("google")) {
            findViewById<AppCompatEditText>(R.id.ed_email).setTextColor(Color.parseColor("#919191"))
            findViewById<AppCompatEditText>(R.id.ed_email).isEnabled = false
            emailverify.visibility = View.VISIBLE
        } else if (account_type.equals("facebook")) {
            findViewById<AppCompatEditText>(R.id.ed_email).setTextColor(Color.parseColor("#919191"))
            findViewById<AppCompatEditText>(R.id.ed_email).isEnabled = false
            emailverify.visibility = View.VISIBLE
        }
        // Runs after the account_type branch, so its settings win. "show" hides the resend link
        // and re-enables and recolours the email field even for google or facebook accounts, while
        // "hide" keeps the link and hides the email_text card.
        if (email_verified.equals("show"))
        {
            emailverify.visibility = View.GONE
            findViewById<AppCompatEditText>(R.id.ed_email).isEnabled = true
            findViewById<AppCompatEditText>(R.id.ed_email).setTextColor(Color.parseColor("#0e2659"))
        }else if (email_verified.equals("hide"))
        {
            emailverify.visibility = View.VISIBLE
            findViewById<CardView>(R.id.email_text).visibility = View.GONE
        }

        // Each of these views routes its taps through this activity's onClick.
        findViewById<AppCompatButton>(R.id.btn_save_profile).setOnClickListener(this);
        findViewById<AppCompatTextView>(R.id.update).setOnClickListener(this);
        findViewById<RelativeLayout>(R.id.get_profile_image).setOnClickListener(this);
        findViewById<AppCompatImageView>(R.id.back_button).setOnClickListener(this);
        emailverify.setOnClickListener(this);
        findViewById<AppCompatTextView>(R.id.location_data).setOnClickListener(this);

        if (spinner != null) {

            // Index order matters: positions 1 and 2 hold the stored values "Male" and "Female",
            // and position 0 is a prompt.
            val genderList = arrayOf("Select your gender", "Male", "Female")
            val genderAdapter = ArrayAdapter(this, R.layout.simple_dropdown_item_1line, genderList)
            spinner.adapter = genderAdapter
            // Any other stored gender, including an empty one, leaves the spinner on the prompt at
            // index 0.
            if (gender_value =="Male") {
                Log.e("gender_value male", gender_value.toString())
                spinner.setSelection(1)

                prefs.getString("age", "")

            } else if (gender_value == "Female") {
                spinner.setSelection(2)

                prefs.getString("age", "")
                Log.e("gender_value female", gender_value.toString())
            }

            // Every branch stores genderList[i]; the placeholder at index 0 then becomes an empty
            // gender_value, so its text is never sent to the server.
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapterView: AdapterView<*>, view: View, i: Int, l: Long) {
                    if (gender_value =="Male") {
                        gender_value = genderList[i]
                        Log.e("gender_value", gender_value.toString())
                    } else if (gender_value == "Female") {
                        gender_value = genderList[i]
                        Log.e("gender_value", gender_value.toString())
                    } else {
                        gender_value = genderList[i]
                        Log.e("gender_value", gender_value.toString())
                    }
                    if (i == 0) gender_value = ""
                }

                override fun onNothingSelected(adapterView: AdapterView<*>) {

                }
            }
        }

        findViewById<AppCompatEditText>(R.id.ed_name).addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

                // Runs on every change, so each edit that leaves only whitespace toasts again and
                // keeps the layout on the error background until real text returns.
                val edTxtName = findViewById<AppCompatEditText>(R.id.ed_name).text.toString()
                if (edTxtName.trim() == "") {
                    KtUtils.showToast(this@EditProfileActivity, getEmptyFullName())
                    val full_name = findViewById<TextInputLayout>(R.id.name_input_layout)
                    if (full_name != null)
                        full_name.setBackgroundResource(R.drawable.error_background)
                } else {
                    val full_name = findViewById<TextInputLayout>(R.id.name_input_layout)
                    if (full_name != null)
                        full_name.setBackgroundResource(R.drawable.bg_edit_text_oval)
                }
            }

            override fun afterTextChanged(editable: Editable?) {

            }

            override fun beforeTextChanged(
                    charSequence: CharSequence?, i: Int,
                    i1: Int, i2: Int) {

            }
        })
        findViewById<AppCompatEditText>(R.id.ed_email).addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

                // Any edit to the email reveals the email_text card, undoing the hiding done in
                // onCreate for the "hide" state.
                findViewById<CardView>(R.id.email_text).visibility = View.VISIBLE
            }

            override fun afterTextChanged(editable: Editable?) {

            }

            override fun beforeTextChanged(
                    charSequence: CharSequence?, i: Int,
                    i1: Int, i2: Int) {

            }
        })
        // Age is set only through the date picker, and the value sent on save comes from prefs,
        // not from this text view.
        findViewById<RelativeLayout>(R.id.age_input_layout).setOnClickListener {
            showCalendar(findViewById<AppCompatTextView>(R.id.age))
        }

    }

    /**
     * The six branches mirror the listeners set in onCreate; a view not listed here falls through
     * with no effect.
     */
    override fun onClick(view: View) {
        when (view) {
            findViewById<AppCompatButton>(R.id.btn_save_profile) -> {
                update_ProfileApi()
            }
            findViewById<AppCompatTextView>(R.id.update) -> {
                update_PhoneNumber()
            }

            findViewById<RelativeLayout>(R.id.get_profile_image) -> {
                requestStoragePermission()
            }
            findViewById<AppCompatImageView>(R.id.back_button) -> {
                    finish()
            }
            findViewById<AppCompatTextView>(R.id.resend_email) -> {
                resendEmail()
            }
            findViewById<AppCompatTextView>(R.id.location_data) -> {
                // Adds a touch listener that returns false, which leaves normal touch handling in
                // place, before launching the country chooser.
                findViewById<AppCompatTextView>(R.id.location_data).setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                        return false
                    }
                })
                val intent = Intent(applicationContext, CountryActivity::class.java)
                // Request code 2 is handled at the top of onActivityResult, which shows the chosen
                // place and writes it to prefs as location.
                startActivityForResult(intent, 2)
            }
        }
    }

    /**
     * Checks the email field with isValidEmailOrPhone, then posts method resend_email and the
     * stored user_id through the userLogin endpoint, authorised by the stored auth_token. The
     * progress view is hidden on every outcome.
     */
    private fun resendEmail() {
        if (!isValidEmailOrPhone(applicationContext, findViewById<AppCompatEditText>(R.id.ed_email))) {
            KtUtils.showToast(this, getValidEmailOrMoileNumber())
        } else {
            KtUtils.showProgress(this)
            val api = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)

            hashMap_resendEmail["method"] = "resend_email"
            hashMap_resendEmail["user_id"] = prefs.getString("user_id", "").toString()
            auth_token = prefs.getString("auth_token", "").toString()
            api.userLogin(auth_token, hashMap_resendEmail).enqueue(object : Callback<BaseRes<LoginResponseModel>> {
                override fun onResponse(call: Call<BaseRes<LoginResponseModel>>?, response: Response<BaseRes<LoginResponseModel>>?) {

                    KtUtils.hideProgress()
                    // Only a 2xx reply gives feedback: exactly 200 shows the resend message and
                    // any other 2xx shows the server's error_string. Non-2xx replies and failures
                    // just close the progress view.
                    if (response?.isSuccessful!!) {
                        if (response?.code() == 200) {
                            KtUtils.showToast(this@EditProfileActivity, getResendEmail1())
                        } else {
                            KtUtils.showToast(this@EditProfileActivity, response?.body()!!.error_string)
                        }
                    }
                }

                override fun onFailure(call: Call<BaseRes<LoginResponseModel>>?, t: Throwable?) {
                    KtUtils.hideProgress()

                }
            })
        }
    }
    /**
     * Passes the country code read in onCreate to UpdatePhoneNumber and closes this screen, so
     * leaving that screen returns to whatever lies beneath it, not to this form.
     */
    private fun update_PhoneNumber() {
        val intent = Intent(Intent(applicationContext, UpdatePhoneNumber::class.java))
        intent.putExtra("country_code",country_code_value);
        goto(this, intent)
        finish()
    }

    /**
     * Validation stops at the first failing check, in this order: blank name, blank email, email
     * failing isValidEmailOrPhone, blank mobile number. Only when all pass is the multipart
     * request built and sent.
     */
    private fun update_ProfileApi() {
        if (findViewById<AppCompatEditText>(R.id.ed_name).text.toString().trim() == "") {
            KtUtils.showToast(this@EditProfileActivity, getEmptyFullName())
            var full_name = findViewById<TextInputLayout>(R.id.name_input_layout)
            if (full_name != null)
                full_name.setBackgroundResource(R.drawable.error_background)
        } else if (findViewById<AppCompatEditText>(R.id.ed_email).text.toString().trim() == "") {
            KtUtils.showToast(this@EditProfileActivity, getEmptyEmail())
        }
        else if (!isValidEmailOrPhone(applicationContext, findViewById<AppCompatEditText>(R.id.ed_email))) {
            KtUtils.showToast(this@EditProfileActivity, getValidEmail())
        } else if (findViewById<AppCompatTextView>(R.id.ed_mobile_number).text.toString().trim() == "") {
            KtUtils.showToast(this@EditProfileActivity, getEmptyMobileNumber())
        }
        else {
            KtUtils.showProgress(this@EditProfileActivity)
            val api = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)
            // With no new picture, selectedImagePath is still empty, so this File has an empty
            // path. It is passed to getMultipartData either way.
            val file = File(selectedImagePath)
            Log.e("file", file.toString())
            val requestFile = selectedImagePath
            Log.e("requestFile", requestFile.toString())

            hashMap_updateProfile["method"] = KtUtils.getRequestBody("update_profile")
            hashMap_updateProfile["user_id"] = KtUtils.getRequestBody(prefs.getString("user_id", "").toString())
            hashMap_updateProfile["name"] = KtUtils.getRequestBody(findViewById<AppCompatEditText>(R.id.ed_name).text.toString())
            hashMap_updateProfile["email"] = KtUtils.getRequestBody(findViewById<AppCompatEditText>(R.id.ed_email).text.toString())
            // gender_value is empty when the spinner rests on its prompt, as the listener in
            // onCreate arranges.
            hashMap_updateProfile["gender"] = KtUtils.getRequestBody(gender_value)
            // Age and location come from prefs, where the date picker and country chooser wrote
            // them, so those choices are sent even though the save path never reads their views.
            hashMap_updateProfile["age"] = KtUtils.getRequestBody(prefs.getString("age", ""))
            hashMap_updateProfile["location"] = KtUtils.getRequestBody(prefs.getString("location", "").toString())

            auth_token = prefs.getString("auth_token", "").toString()
            api.uploadProfile(auth_token, hashMap_updateProfile, KtUtils.getMultipartData(file, "profile_image")).enqueue(object : Callback<BaseRes<LoginResponseModel>> {
                override fun onResponse(call: Call<BaseRes<LoginResponseModel>>?, response: Response<BaseRes<LoginResponseModel>>?) {

                    KtUtils.hideProgress()
                    if (response?.isSuccessful!!) {
                        if (response?.code() == 200) {


                            // When the reply carries an image, the server's copy replaces the
                            // local crop preview.
                            if (response?.body()!!.result.image != null) {
                                Glide.with(applicationContext).load(response?.body()!!.result.image).centerCrop().into(findViewById<CircleImageView>(R.id.profilePic))
                            }


                            // Each non-null field of the reply is written to prefs; a null field
                            // skips its write, so the value stored earlier survives.
                            name = response?.body()!!.result.name?.let { prefs.setString("name", it) }.toString()
                            gender_value =  response?.body()!!.result.gender?.let { prefs.setString("gender",it) }.toString()
                            age_value = response?.body()!!.result.age?.let { prefs.setString("age", it) }.toString()
                            // Runs after the server's name was stored, so prefs ends up keeping
                            // the name typed in the form.
                            name = prefs.setString("name",findViewById<AppCompatEditText>(R.id.ed_name).text.toString()).toString()
                            email = response?.body()!!.result.email?.let { prefs.setString("email",it) }.toString()
                            image = response?.body()!!.result.image?.let { prefs.setString("image",it) }.toString()
                            email_verified = response?.body()!!.result.email_verified?.let { prefs.setString("email_verified",it) }.toString()
                            countryCode = response?.body()!!.result.country_code?.let { prefs.setString("country_code",it) }.toString()
                            mobile_number = response?.body()!!.result.mobile_number?.let { prefs.setString("mobile_number",it) }.toString()
                            // Unlike the fields above, location is stored without a null check,
                            // and Kotlin's toString turns a null location into the text "null".
                            location = response?.body()!!.result.location.toString()
                            prefs.setString("location",location)

                            // currency is also written directly, without the let guard used for
                            // the other fields.
                            prefs.setString("currency",response?.body()!!.result.currency)

                            KtUtils.showToast(this@EditProfileActivity, "Profile Updated Sucessfully")
                            ProfileFragment.setFlag(true)
                            finish()

                        } else {
                            KtUtils.showToast(this@EditProfileActivity, response?.body()!!.error_string)
                        }
                    }
                }

                override fun onFailure(call: Call<BaseRes<LoginResponseModel>>?, t: Throwable?) {
                    KtUtils.hideProgress()
                }


            })
        }

    }

    /**
     * Asks for storage read, storage write and camera together, and the chooser dialog opens only
     * when all three are granted. A rationale request is answered by continuing, so the system
     * prompt appears again. Permanent denial leaves the tap without effect. onSameThread has
     * Dexter call the listeners on the thread that called check.
     */
    private fun requestStoragePermission() {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA
                )
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                        // check if all permissions are granted
                        if (report != null && report.areAllPermissionsGranted()) {
                            selectImage()
                        }

                        // check for permanent denial of any permission
                        if (report != null && report.isAnyPermissionPermanentlyDenied) {
                        }
                    }

                    override
                    fun onPermissionRationaleShouldBeShown(
                            permissions: List<PermissionRequest?>?,
                            token: PermissionToken?
                    ) {
                        if (token != null) {
                            token.continuePermissionRequest()
                        }
                    }
                })
                .withErrorListener(
                        object : PermissionRequestErrorListener {
                            override fun onError(error: DexterError?) {
                                Toast.makeText(applicationContext, "Error occurred! ", Toast.LENGTH_SHORT).show()
                            }
                        })
                .onSameThread()
                .check()
    }

    private fun selectImage() {
        val builder = AlertDialog.Builder(this@EditProfileActivity)
        builder.setTitle("Upload Pictures Option")
        builder.setMessage("How do you want to set your picture?")

        builder.setPositiveButton("Gallery") { di, i ->
            val policyBuilder = StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(policyBuilder.build())
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(intent, GALLERY_PICTURE)
        }

        builder.setNegativeButton("Camera") { di, i ->
            val policyBuilder = StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(policyBuilder.build())
            val intent = Intent("android.media.action.IMAGE_CAPTURE")
            // The camera is told to write the photo to temp.jpg in the external storage root,
            // where onActivityResult looks for it by name.
            val file = File(Environment.getExternalStorageDirectory(), "temp.jpg")
            intent.putExtra(
                    "output",
                    Uri.fromFile(file)
            )
            startActivityForResult(intent, CAMERA_REQUEST)
        }
        builder.show()
    }

    /**
     * Sends the camera photo to a crop activity for a 1:1 crop at 1024 by 1024 in JPEG, granting
     * the camera package read and write access on the Uri. EXTRA_OUTPUT is that same Uri, so the
     * crop overwrites temp.jpg in place. That is why the PIC_CROP branch decodes f rather than
     * reading returned data.
     */
    private fun performCrop(picUri: Uri) {
        try {
            this.grantUriPermission(
                    "com.android.camera",
                    picUri,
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
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                    this,
                    "Whoops - your device doesn't support the crop action!",
                    Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Crops a gallery image; aspectX and aspectY of 2 and 2 give the same 1:1 ratio as 1 and 1.
     * temporary_holder1.jpg is deleted and recreated empty first, so the PIC_CROP_GALLERY branch
     * reads only this crop's output from that fixed path. returnType is the request code the
     * result comes back with.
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
                val file = File(
                        Environment
                                .getExternalStorageDirectory(),
                        "/temporary_holder1.jpg"
                )
                // Deleting a file that does not exist just returns false, so the first run needs
                // no existence check.
                file.delete()
                f = File(
                        Environment
                                .getExternalStorageDirectory(),
                        "/temporary_holder1.jpg"
                )
                try {
                    f.createNewFile()
                } catch (e: IOException) {
                    Log.e("io", e.message)
                }
                cropIntent.putExtra(
                        "output",
                        Uri.fromFile(f)
                )
                startActivityForResult(cropIntent, returnType)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                    this,
                    "Your device doesn't support the crop action!",
                    Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Returns the DATA column of the first row for a content Uri. It expects the query to return
     * at least one row, since reading a column from an empty cursor fails.
     */
    fun getRealPathFromURI(contentUri: Uri): String {

        val projection = arrayOf(MediaStore.Images.Media.DATA)

        val cursor = managedQuery(contentUri, projection, null, null, null)

        val column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA)

        cursor.moveToFirst()

        val res: String = cursor.getString(column_index)

        return res

    }

    /**
     * Writes the bitmap as PNG to app/ideals.jpg under external storage, replacing any earlier
     * file, and records its path in selectedImagePath. PNG is lossless, so the quality of 100 is
     * ignored. The method returns selectedImagePath rather than imagePath, so if the write fails
     * the caller gets the previous path.
     */
    private fun storeImageTosdCard(processedBitmap: Bitmap): String {
        var imagePath = ""
        try {
            val root = Environment.getExternalStorageDirectory()
                    .absolutePath + "/app/"
            val myDir = File(root)
            myDir.mkdirs()
            val imgName = "ideals.jpg"
            Log.e("imge_name", "ideals.jpg")
            val file = File(myDir, imgName)
            if (file.exists()) {
                file.delete()
                file.createNewFile()
            } else
                file.createNewFile()
            try {
                val out = FileOutputStream(file)
                processedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.flush()
                out.close()
                // Prints the size in whole kilobytes, so a 51200-byte file prints 50.
                println(
                        "size ===>>> " + (file.length() / 1024).toString().toInt()
                )
                println("file.length() ===>>> " + file.length())
                imagePath = file.absolutePath
                selectedImagePath = imagePath

            } catch (e: Exception) {
                e.printStackTrace()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return selectedImagePath
    }

    /**
     * The outer handler catches and drops any exception in here, so a failed step leaves the
     * current picture and location as they were. The country result is checked on its own. The
     * picture results form one chain keyed on request code, and the two crop branches in it run
     * without checking resultCode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == 2) {
                // Without a state, the label and stored location are just the country. With one,
                // they become "state, country", so Ontario and Canada give "Ontario, Canada".
                if (data!!.getStringExtra("state").isNullOrEmpty()) {
                    country = data.getStringExtra("country")!!
                    findViewById<AppCompatTextView>(R.id.location_data).setText(country)
                    prefs.setString("location",country.toString()).toString()
                } else {
                    country = data.getStringExtra("country")!!
                    state = data.getStringExtra("state")!!
                    findViewById<AppCompatTextView>(R.id.location_data).setText("$state, $country")
                    prefs.setString("location",state.toString()+", "+country.toString()).toString()

                }
            }

            // The first file named temp.jpg becomes f, starts the crop and ends the scan; f then
            // holds that file for the PIC_CROP step.
            if (resultCode == Activity.RESULT_OK && requestCode == CAMERA_REQUEST) {
                val storage = Environment
                        .getExternalStorageDirectory().toString()
                f = File(storage)
                val fileArray = f.listFiles()
                // the camera writes its output to temp.jpg in the storage root
                for (tempFile in fileArray) {
                    if (tempFile.name == "temp.jpg") {
                        f = tempFile
                        val picUri = Uri.fromFile(f.absoluteFile)
                        performCrop(picUri)
                        break
                    }
                }
                if (!f.exists()) {

                    KtUtils.showToast(this,"Error while capturing image")
                    return
                }
            } else if (resultCode == Activity.RESULT_OK && requestCode == GALLERY_PICTURE) {

                if (data != null) {

                    val selectedImage = data.data
                    // A content Uri is resolved to a file path through the DATA column so that the
                    // crop receives a file Uri; any other Uri goes straight to the crop.
                    if (selectedImage.toString().startsWith("content://")) {
                        Log.d("", "URI = $selectedImage")
                        var picturePath: String
                        if (selectedImage!= null && "content" == selectedImage!!.scheme) {
                            val cursor = contentResolver.query(selectedImage, arrayOf(MediaStore.Images.ImageColumns.DATA), null, null, null
                            )!!
                            cursor.moveToFirst()
                            picturePath = cursor.getString(0)
                            cursor.close()
                        } else {
                            picturePath = selectedImage?.path!!
                        }

                        if (picturePath != null || selectedImage== null) {
                                 val selectedImage1 = Uri.fromFile(File(picturePath!!))
                                 performCropGallery(selectedImage1, PIC_CROP_GALLERY)
                                 Log.e("selectedImagegallery4", selectedImage.toString())
                        } else {
                                // Fallback chain: resolve the path through getRealPathFromURI, or
                                // else decode the stream and insert a copy into MediaStore so the
                                // crop gets a content Uri for it.
                                val realPath: String ?= getRealPathFromURI(selectedImage)
                                if (realPath != null) {
                                val selectedImage2 = Uri.fromFile(File(realPath!!))
                                performCropGallery(selectedImage, PIC_CROP_GALLERY)
                                    Log.e("selectedImagegallery3", selectedImage.toString())
                                 } else {
                                var inStream: InputStream?= try {
                                contentResolver.openInputStream(selectedImage!!)!!
                            } catch (e: FileNotFoundException) {
                                e.printStackTrace()
                                null
                            }
                                 val bitmap = BitmapFactory.decodeStream(inStream)
                                 val bytes = ByteArrayOutputStream()
                                 bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
                                 val selectedImage1: Uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Title", null) )
                                 Log.e("selectedImage1", selectedImage1.toString())
                                 performCropGallery(selectedImage1, PIC_CROP_GALLERY)
                                 Log.e("selectedImagegallery2", selectedImage1.toString())

                        }}
                    } else if (selectedImage != null) {
                        performCropGallery(selectedImage, PIC_CROP_GALLERY)
                        Log.e("selectedImagegallery5", selectedImage.toString())
                    }
                } else {
                    // A RESULT_OK without data shows Cancelled; a cancelled pick never reaches
                    // this branch, because resultCode is checked first.
                    KtUtils.showToast(this,"Cancelled")
                    return
                }

            } else if (requestCode == PIC_CROP) {

                try {

                    // Decodes the crop that overwrote temp.jpg and forces it to 400 by 400 before
                    // rotating.
                    bitmap = BitmapFactory.decodeFile(f.absolutePath)
                    bitmap = Bitmap.createScaledBitmap(
                            bitmap,
                            400,
                            400,
                            true
                    )
                    var degrees = 0.0F
                    try {

                        // Only the three rotate tags change degrees, so mirrored, normal or
                        // unreadable orientation leaves 0. Rotating the 400 by 400 square by 90 or
                        // 270 keeps it 400 by 400.
                        val exif = ExifInterface(f.absolutePath)
                        val rotation = exif.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL
                        )
                        when (rotation) {
                            ExifInterface.ORIENTATION_ROTATE_180 -> degrees = 180.0F
                            ExifInterface.ORIENTATION_ROTATE_90 -> degrees = 90.0F
                            ExifInterface.ORIENTATION_ROTATE_270 -> degrees = 270.0F
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    val matrix = Matrix()
                    matrix.postRotate(degrees)
                    bitmap = Bitmap.createBitmap(
                            bitmap,
                            0,
                            0,
                            bitmap.width,
                            bitmap.height,
                            matrix,
                            true
                    )
                    // Each storeImageTosdCard call replaces app/ideals.jpg and points
                    // selectedImagePath at it, so after this branch the next save uploads the
                    // rotated 400 by 400 crop.
                    storeImageTosdCard(bitmap)
                    var userImgnew = findViewById<CircleImageView>(R.id.profilePic)
                    userImgnew.setImageBitmap(bitmap)
                    storeImageTosdCard(bitmap)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (requestCode == PIC_CROP_GALLERY) {
                // Reads back the fixed file that performCropGallery told the crop to write. The
                // 400 by 400 copy is only for display, while selectedImagePath points at the full
                // crop file, which is what gets uploaded.
                val photoPath = Environment.getExternalStorageDirectory().toString() + "/temporary_holder1.jpg"

                val options_img1 = BitmapFactory.Options()
                options_img1.inPreferredConfig = Bitmap.Config.ARGB_8888
                try {
                    val bitmap = BitmapFactory.decodeFile(photoPath, options_img1)
                    val scaledBitmap = Bitmap.createScaledBitmap(bitmap, 400, 400, false)

                    selectedImagePath = photoPath
                    findViewById<CircleImageView>(R.id.profilePic).setImageBitmap(scaledBitmap)

                } catch (e: Exception) {
                    e.printStackTrace()

                }
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Hides the soft keyboard on every touch while any view has focus, then dispatches as usual so
     * the touch still reaches its view.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (currentFocus != null) {
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                    currentFocus!!.windowToken,
                    0
            )
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Opens on today's date and caps the picker at the current time, so no future date can be
     * chosen.
     */
    private fun showCalendar(txtFromDate: TextView) {
        val calendar = Calendar.getInstance()
        val cYear = calendar[Calendar.YEAR]
        val cMonth = calendar[Calendar.MONTH]
        val cDay = calendar[Calendar.DAY_OF_MONTH]

        // date picker dialog
        val picker = DatePickerDialog(this,
                DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                    selectedDate = dayOfMonth.toString() + "-" + (monthOfYear + 1) + "-" + year
                    Log.e("selectedDate ", selectedDate.toString())
                    // Calendar months start at 0, hence the +1 above, so picking 5 March 1990
                    // yields "5-3-1990". getTime's result is both shown and stored as age, which
                    // update_ProfileApi then sends.
                    time = getTime(selectedDate)
                    Log.e("time ", time.toString())
                    txtFromDate.text = time
                    prefs.setString("age",time)
                }, cYear, cMonth, cDay)
        picker.datePicker.maxDate = System.currentTimeMillis()

        picker.show()
    }
}
