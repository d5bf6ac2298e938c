package com.alvezo.android.utilities

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.view.LayoutInflater
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import com.alvezo.android.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.example.loginretrofit.activities.helper.EMAIL_REGEX
import com.example.loginretrofit.activities.helper.ONLY_DIGIT_REGEX
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat

object KtUtils {
    private var progressDialog: ProgressDialog? = null
    var dialog: AlertDialog? = null

    /**
     * It is used to show the toast
     * @param [msg] is your message to be showed as Toast
     * @param [duration] is to  set the time to display(LENGTH_SHORT=0, LENGTH_LONG=1)
     */
    fun Context.showToast(msg: String, duration: Int = Toast.LENGTH_SHORT) {
        Toast.makeText(this, msg, duration).show()
    }

    /** Plain forms of the Context extensions above, for callers that pass the context. */
    fun showToast(context: Context?, msg: String?) = context!!.showToast(msg.toString())

    @JvmName("showProgressFor")
    fun showProgress(context: Context?, blockUi: Boolean = false) = context!!.showProgress(blockUi)

    @JvmName("hideKeyboardOf")
    fun hideKeyboard(context: Context?) = context!!.hideKeyboard()

    @JvmName("showSoftKeyboardOf")
    fun showSoftKeyboard(context: Context?) = context!!.showSoftKeyboard()

    /**
     *  Go to another activity.
     *  @param [activity] is the where to go
     */
    fun Context.goToActivity(activity: Class<out Activity>) {
        startActivity(Intent(this, activity))
    }

    /**
     * Go to activity and clear current activity stack
     * @param [activity] is the where to go
     */
    fun Context.clearAllGoToActivity(activity: Class<out Activity>) {
        val intent = Intent(this, activity)
        // CLEAR_TASK only takes effect together with NEW_TASK; the pair finishes every activity in
        // the task, so Back cannot return to them.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }


    /**
     * To show the progress dialog
     *  @param [blockUi] clears the dim-behind and not-touchable window flags, by default it is false
     */
    fun Context.showProgress(blockUi: Boolean = false) {
        val builder = AlertDialog.Builder(this)
        val dialogView = LayoutInflater.from(this).inflate(R.layout.progress_dialog, null)
        builder.setView(dialogView)

        // A dialog shown earlier and not yet dismissed is closed first, so at most one is shown and
        // hideProgress always reaches it.
        hideProgress()
        dialog = builder.create()

        if (blockUi) {
            dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }

        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Not cancelable, so Back cannot close it; only hideProgress dismisses it.
        dialog?.setCancelable(false)
        // An empty click listener makes the inflated view consume taps on the dialog content.
        dialogView.setOnClickListener {
        }
        dialog?.show()
    }

    /**
     * Show Progress Bar
     */
    fun showProgressBar(context: Context) {
        // This dialog is tracked separately from the one built by showProgress, so it must be
        // closed with hideProgressBar, not hideProgress. One shown earlier is closed first.
        hideProgressBar()
        progressDialog = ProgressDialog.show(context, "", "", true)
        progressDialog!!.setCanceledOnTouchOutside(false)
        progressDialog!!.setContentView(R.layout.progress_dialog)
        // A fully transparent background, so only the custom progress layout is visible.
        progressDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * To hide the Progress dialog
     */
    fun hideProgress() {
        dialog?.dismiss()
        dialog = null
    }

    /**
     * Hide the Progress bar
     */
    fun hideProgressBar() {
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
            progressDialog = null
        }
    }

    /**
     * To hide the keyboard
     */
    fun Context.hideKeyboard() {
        // The receiver must be an Activity; any other Context throws ClassCastException here,
        // outside the try block.
        val activity = this as Activity
        try {
            val imm =
                getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            // With no focused view, currentFocus is null and the !! throws; the catch turns that
            // into a logged no-op.
            imm.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * To show the keyboard
     */
    fun Context.showSoftKeyboard() {
        val activity = this as Activity
        try {
            val imm =
                activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            // toggleSoftInput hides the keyboard if it is already showing, so calling this twice
            // closes it again.
            imm.toggleSoftInput(
                InputMethodManager.SHOW_FORCED,
                0
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * To check the email and number for Sharing them in chat
     * @param [context]
     * @param [editText]
     */
    fun isValidEmailChat(context: Context, editText: EditText): Boolean {
        // Check if entered text is a valid email
        if (editText.text.toString()
                .trim().matches(EMAIL_REGEX.toRegex())
        ) {
            val msg = context.getString(R.string.error_email_cannot_share)
            showToastShort(context, msg)
            return false
        } else if (editText.text.toString().matches(ONLY_DIGIT_REGEX.toRegex())
            && editText.text.toString().length in 6..15
        ) {
            val msg = context.getString(R.string.error_phone_cannotshare)
            showToastShort(context, msg)
            return false
        }

        return true
    }

    /**
     * Same rule as isValidEmailChat, applied to a plain string instead of an EditText.
     */
    fun isValidEmailChatStr(context: Context, text: String): Boolean {
        // Check if entered text is a valid email
        if (text.trim().matches(EMAIL_REGEX.toRegex())) {
            val msg = context.getString(R.string.error_email_cannot_share)
            showToastShort(context, msg)
            return false
        } else if (text.matches(ONLY_DIGIT_REGEX.toRegex())
            && text.length in 6..15
        ) {
            val msg = context.getString(R.string.error_phone_cannotshare)
            showToastShort(context, msg)
            return false
        }

        return true
    }

    /**
     * To display a message in Toast for short period of time
     * @param context
     * @param msg message to be Shown
     */
    fun showToastShort(context: Context?, msg: String) {
        if (context != null) Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * To display a message in Toast for Long period of time
     * @param context
     * @param msg message to be Shown
     */
    fun showToastLong(context: Context?, msg: String) {
        if (context != null) Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    }

    /**
     * To check network connectivity available or not
     * @param context
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A missing active network and a network that is present but not connected both count as
        // offline and show the error toast.
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
            return true
        }

        val msg = context.getString(R.string.error_network)
        showToastShort(context, msg)
        return false
    }

    fun getRequestBody(text: String?): RequestBody {
        return RequestBody.create(MediaType.parse("text/plain"), text)
    }

    fun getImagepart(file: File, name: String): MultipartBody.Part {
        return MultipartBody.Part.createFormData(
            name,
            file.name,
            RequestBody.create(MediaType.parse("image/*"), file)
        )
    }

    fun getVideopart(file: File, name: String): MultipartBody.Part {
        return MultipartBody.Part.createFormData(
            name,
            file.name,
            RequestBody.create(MediaType.parse("video/*"), file)
        )
    }

    fun getAudiopart(file: File, name: String): MultipartBody.Part {
        return MultipartBody.Part.createFormData(
            name,
            file.name,
            RequestBody.create(MediaType.parse("audio/*"), file)
        )
    }

    /**
     * Returns null when the file does not exist. The part name uses the current time, for example
     * "1700000000000_media.jpg", so the original file name is not sent.
     */
    fun getMultipartData(imageFile: File, key: String): MultipartBody.Part? {
        var filePart: MultipartBody.Part? = null
        if (imageFile.exists()) {
            val requestFile = RequestBody.create(MediaType.parse("multipart/form-data*"), imageFile)
            filePart = MultipartBody.Part.createFormData(
                    key,
                System.currentTimeMillis().toString() + "_media.jpg",
                    requestFile)
        }
       return filePart
    }

    /**
     * This method has used to load the Images(URL) into a view
     */
    fun setImageGlide(context: Context, view: ImageView, path: String) {
        // An empty path loads the placeholder itself, so the view never keeps a previous image.
        if (path.isNotEmpty()) {
            Glide.with(context).load(path).centerCrop()
                .placeholder(R.drawable.placeholder_profiles).dontAnimate().into(view)
        } else {
            Glide.with(context).load(R.drawable.placeholder_profiles)
                .placeholder(R.drawable.placeholder_profiles).dontAnimate()
                .centerCrop().into(view)
        }

    }

    /**
     * This method has used to load the Images(URL) into a view
     */
    fun setImagePicasso(context: Context?, view: ImageView?, path: String) {
        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)

        // Both branches make the same request; an empty path relies on the placeholder being
        // shown. A null context or view throws on the !!.
        if (path.isEmpty()) {
            Glide.with(context!!).load(path).centerCrop().apply(options)
                    .placeholder(R.drawable.placeholder_profile).into(view!!)
        } else {
            Glide.with(context!!).load(path).centerCrop().apply(options)
                    .placeholder(R.drawable.placeholder_profile).into(view!!)
        }

    }


    //used to set Date formet
    fun setDate(timeStr: String): String? {
        // The input must match "yyyy-MM-dd HH:mm:ss", for example "2020-03-05 14:07:00" becomes
        // "05 Mar 2020". Month names follow the device locale, and null is returned if parsing
        // fails.
        val df =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val targetFormat = SimpleDateFormat("dd MMM yyyy")
        var date: String? = null
        try {
            val mydate = df.parse(timeStr)
            date = targetFormat.format(mydate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return date
    }

    fun compareDates(d1: String, d2: String): Boolean {
        try {
            // Only the leading date is read, so trailing time text is ignored, and parse failures
            // land in the catch.
            val sdf =
                SimpleDateFormat("yyyy-MM-dd")
            val date1 = sdf.parse(d1)
            val date2 = sdf.parse(d2)
            println("Date1" + sdf.format(date1))
            println("Date2" + sdf.format(date2))
            println()

            // Returns true only when d1 is strictly earlier than d2; equal dates, a later d1 or a
            // parse failure all give false.
            return if (date1.after(date2)) {
                false
            } else if (date1.before(date2)) {
                true
            } else if (date1 == date2) {
                false
            } else
                return false

        } catch (e: java.text.ParseException) {
            e.printStackTrace()
        }

        return false
    }

}
