/*
 * Shared top-level helpers for the app's screens: starting activities, showing and hiding views,
 * toasts and snackbars, date and time pickers with their range checks and formatting, bitmap
 * decoding and downsampling, video metadata, elapsed-time text, and Firebase dynamic link sharing.
 * The only shared state is the CARD_TYPE pattern array, which checkCardType reads. The date
 * pickers pass the chosen date through validateNextDate or validatePastDate before formatting it
 * with formatDate. The link helpers build a long link with buildDeepUri, or shorten one
 * asynchronously, and then open a share chooser. Many helpers catch their own exceptions and fall
 * back to an empty string, null or zero.
 */
package com.example.loginretrofit.activities.helper

import android.app.Activity
import android.app.DatePickerDialog
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.media.ExifInterface
import android.media.MediaMetadataRetriever
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider

import com.alvezo.android.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.URL
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// this file holds all the common methods for the app


var CARD_TYPE = arrayOf(
    "^4[0-9]{12}(?:[0-9]{3})?$",  //VISA
    "^(?:5[1-5]|2(?!2([01]|20)|7(2[1-9]|3))[2-7])\\d{14}$",  // MasterCard
    "^3[47][0-9]{13}$",  //AmericanExpress
    "^6(?:011|[45][0-9]{2})[0-9]{12}$",  //Discover
    "^(?:2131|1800|35\\d{3})\\d{11}$",  //JCB
    "^62[0-9]{14,17}$" //ChinaUnionPay
)



/**
 * Starts the activity normally when rq is the default -1. Any other value starts it for a result,
 * so the caller's onActivityResult later receives rq. Passing -1 explicitly behaves like passing
 * no code.
 */
fun Activity.goto(intent: Intent, rq:Int=-1) {
    if (rq == -1) {
        startActivity(intent)
    } else
        startActivityForResult(intent, rq)
}

/**
 * Java-callable form without a request code. Its JVM signature (Activity, Intent) differs from the
 * extension's (Activity, Intent, int), so no JvmName is needed here.
 */
fun goto(activity: Activity, intent: Intent) = activity.goto(intent)

/**
 * Same as goto with a request code: rq other than -1 starts for a result, and -1 falls back to a
 * plain start.
 */
fun goto_(activity: Activity, intent: Intent, rq: Int) = activity.goto(intent, rq)

/**
 * Same start logic as goto, then finishes the calling activity, which removes it from the back
 * stack so the user cannot return to it with back.
 */
fun Activity.gotoFinish(intent: Intent, rq:Int=-1) {
    if (rq == -1) {
        startActivity(intent)
    } else
        startActivityForResult(intent, rq)
    finish()

}


fun View.visible() {
    visibility = View.VISIBLE
}


/**
 * GONE removes the view from layout so siblings take its space; invisible below hides it but keeps
 * the space.
 */
fun View.hide() {
    visibility = View.GONE
}

/**
 * JvmName is needed because this plain function and the View.visible extension would both compile
 * to a static visible(View).
 */
@JvmName("visibleView")
fun visible(view: View) = view.visible()

@JvmName("hideView")
fun hide(view: View) = view.hide()

fun View.invisible() {
    visibility = View.INVISIBLE
}


/**
 * Scales by the display density and truncates the float result. For example, 1 dp at density 2.625
 * gives 2.625, which becomes 2 px.
 */
fun convertDpToPixel(context: Context, dp: Int): Int {
    val displayMetrics = context.resources.displayMetrics
    val px = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp.toFloat(),
        displayMetrics
    )
    return px.toInt()
}

/**
 * Logs a Base64 SHA digest of each signing certificate of a fixed package name under the tag
 * Hashkey. If that package is not installed, NameNotFoundException is swallowed and nothing is
 * logged.
 */
fun printKeyHash(context: Context) {
    val packageInfo: PackageInfo
    try {
        packageInfo = context.packageManager.getPackageInfo("com.sterkla.app", PackageManager.GET_SIGNATURES)
        for (signature in packageInfo.signatures) {
            // A fresh digest is created for each signature, so each log line holds the hash of a
            // single certificate.
            val messageDigest: MessageDigest = MessageDigest.getInstance("SHA")
            messageDigest.update(signature.toByteArray())
            Log.d("Hashkey", Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT))
        }
    } catch (e: PackageManager.NameNotFoundException) {
    }
}

/**
 * Decodes an image file downsampled to roughly fit the view. The view must already be laid out
 * with nonzero width and height, because both are used as divisors.
 */
fun setPic(mImageView: ImageView, mCurrentPhotoPath: String) {
    // Get the dimensions of the View
    val targetW = mImageView.width
    val targetH = mImageView.height

    // Get the dimensions of the bitmap
    val bmOptions = BitmapFactory.Options()
    // A bounds-only pass fills outWidth and outHeight without allocating pixel memory.
    bmOptions.inJustDecodeBounds = true

    BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions)
    val photoW = bmOptions.outWidth
    val photoH = bmOptions.outHeight

    // Determine how much to scale down the image
    val scaleFactor = Math.min(photoW / targetW, photoH / targetH)

    // Decode the image file into a Bitmap sized to fill the view
    bmOptions.inJustDecodeBounds = false
    // Integer ratios pick the sample size: a 4000x3000 photo in a 1000x1000 view gives min(4, 3) =
    // 3. BitmapFactory treats any value of 1 or less as 1.
    bmOptions.inSampleSize = scaleFactor
    bmOptions.inPurgeable = true

    val bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions)
    mImageView.setImageBitmap(bitmap)
}

/**
 * Returns whether an active network is connected. On false it also shows the network error toast
 * itself, so callers only need to branch on the result.
 */
fun isNetworkAvailable(context: Context): Boolean {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetworkInfo = connectivityManager.activeNetworkInfo
    if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
        return true
    }
    showToastShort(context, context.getString(R.string.error_network))
    return false
}

/**
 * Returns true only when the connected network is mobile data. A Wi-Fi connection returns false
 * with no toast, while no connection returns false and shows the network error toast.
 */
fun isSimNetworkAvailable(context: Context): Boolean {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetworkInfo = connectivityManager.getActiveNetworkInfo()
    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
        return if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            true
        } else {
            false
        }
    }
    showToastShort(context, context.getString(R.string.error_network))
    return false
}

/**
 * Checks that the Wi-Fi adapter is on and associated. networkId is -1 when the adapter is enabled
 * but not joined to any configured network.
 */
fun checkWifiOnAndConnected(context: Context): Boolean {
    val wifiMgr = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
    if (wifiMgr.isWifiEnabled) { // Wi-Fi adapter is ON
        val wifiInfo = wifiMgr.connectionInfo
        return wifiInfo.networkId != -1
    } else {
        return false // Wi-Fi adapter is OFF
    }
}

/**
 * Compresses to JPEG at quality 100, then Base64-encodes with DEFAULT flags. DEFAULT inserts line
 * breaks into the output, so the returned string contains newlines.
 */
fun getImageAsString(bmp: Bitmap): String {
    val baos = ByteArrayOutputStream()
    bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos)
    val imageBytes = baos.toByteArray()
    return String(Base64.encode(imageBytes, Base64.DEFAULT))
}

/**
 * The context serves only as a guard and is never passed to Snackbar: a null context, for instance
 * from a detached fragment, skips the snackbar. The action hands the clicked view on to
 * onClickListener.
 */
fun showSnackBarLong(context: Context?, view: View, msg: String, buttonTitle:String, onClickListener: View.OnClickListener) {
    if (context!=null)
        Snackbar.make(view, msg, Snackbar.LENGTH_LONG).setAction(buttonTitle) { view ->
            onClickListener.onClick(view)
        }.show()
}

fun showSnackBarLong(context: Context?, view: View, msg: String) {
    if (context!=null)
        Snackbar.make(view, msg, Snackbar.LENGTH_LONG).show()
}

/**
 * A null context makes this a no-op. The same null guard is used by the other toast and snackbar
 * helpers.
 */
fun showToastShort(context: Context?, msg: String) {
    if (context != null)
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()


}


fun showToastLong(context: Context?, msg: String) {
    if (context != null)
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
}

/**
 * An Int is treated as a string resource id and a String as literal text. Any other type,
 * including null, shows nothing.
 */
fun Context.toastShort(message: Any?) {
    when (message) {
        is Int -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        is String -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}

/**
 * The window token comes from the focused view, so the keyboard is hidden only when some view has
 * focus. With nothing focused, the call does nothing.
 */
fun hideKeyboard(activity: Activity) {
    val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    //Find the currently focused view, so we can grab the correct window token from it.
    if (activity.currentFocus != null)
        imm.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
}


/**
 * Uses the EditText's own window token, which also works inside a dialog whose window differs from
 * the activity's. HIDE_NOT_ALWAYS leaves the keyboard up if the user forced it open. Any exception
 * is swallowed.
 */
fun hideKeyboardONDialog(context: Context, editTxt: EditText) {
    try {
        val inputMethodManager: InputMethodManager = context.getSystemService(
            Activity.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(editTxt.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    } catch (e: Exception) {

    }
}

/**
 * Opens a date picker preset to today. The chosen date must pass validateNextDate, which turns
 * down dates after today, and is then written through formatDate. A date that fails validation
 * leaves the field untouched.
 */
fun pickDate(context: Context, editText: TextView?) {

    val mcurrentDate = Calendar.getInstance()
    val mYear = mcurrentDate.get(Calendar.YEAR)
    val mMonth = mcurrentDate.get(Calendar.MONTH)
    val mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH)

    val mDatePicker: DatePickerDialog

    mDatePicker = DatePickerDialog(context, DatePickerDialog.OnDateSetListener { datepicker, selectedyear, selectedmonth, selectedday ->

        if (validateNextDate(context, selectedday, selectedmonth, selectedyear)) {
            var day1 = ""
            var month1 = ""
            // The picker's month is zero-based, so +1 gives the calendar month. The zero padding
            // added here is dropped again by parseInt below, so formatDate receives plain ints.
            if (selectedmonth + 1 < 10) {
                month1 = "0" + (selectedmonth + 1).toString()
            } else {
                month1 = (selectedmonth + 1).toString()
            }
            if (selectedday < 10) {
                day1 = "0" + selectedday
            } else {
                day1 += selectedday.toString()
            }
            // Example: year Y, picker month 2 and day 5 give month1 "03" and day1 "05". These
            // parse to 3 and 5, and formatDate returns "Y-Mar-05" under an English default locale.
            editText?.setText(formatDate(selectedyear, Integer.parseInt(month1), Integer.parseInt(day1)))
        }
    }, mYear, mMonth, mDay)

    val picker = mDatePicker.datePicker
    // The minimum is one second before now, which blocks earlier days. validateNextDate turns down
    // later days, so only today gets through to the field.
    picker?.minDate = System.currentTimeMillis() - 1000
    mDatePicker.show()
}

/**
 * Opens a picker preset to exactly 18 years before today and caps the selectable range at that
 * same day. Set hands two strings to the callback; cancelling the dialog calls onCancel instead.
 */
fun getPickedDate(context: Context, datePickCallBack: DatePickCallBack) {

    val mcurrentDate = Calendar.getInstance()
    val mYear = mcurrentDate.get(Calendar.YEAR)
    val mMonth = mcurrentDate.get(Calendar.MONTH)
    val mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH)

    val mDatePicker: DatePickerDialog

    mDatePicker = DatePickerDialog(context, DatePickerDialog.OnDateSetListener { datepicker, selectedyear, selectedmonth, selectedday ->

        if (validateNextDate(context, selectedday, selectedmonth, selectedyear)) {
            var day1 = ""
            var month1 = ""
            if (selectedmonth + 1 < 10) {
                month1 = "0" + (selectedmonth + 1).toString()
            } else {
                month1 = (selectedmonth + 1).toString()
            }

            if (selectedday < 10) {
                day1 = "0" + selectedday
            } else {
                day1 += selectedday.toString()
            }
            // The first argument is zero-padded yyyy-MM-dd, for example Y-03-05. The second is the
            // display form from formatDate.
            datePickCallBack.onDateSet(selectedyear.toString() + "-" + month1 + "-" + day1, formatDate(selectedyear, Integer.parseInt(month1), Integer.parseInt(day1)))
        }
    }, mYear - 18, mMonth, mDay)
    val cal = Calendar.getInstance()
    // The indexed set is Calendar.set(year, month, day). The maximum becomes today's month and day
    // 18 years back, keeping the current time of day.
    cal[mYear - 18, mMonth] = mDay
    val picker = mDatePicker.datePicker
    picker.maxDate = cal.timeInMillis

    // Runs only when the dialog is cancelled; choosing a date goes through the set listener and
    // never calls onCancel.
    mDatePicker.setOnCancelListener {
        datePickCallBack.onCancel()
    }
    mDatePicker.show()
}


/**
 * Picker for today or later. minDate is the current instant and validatePastDate turns down
 * anything before today. The field receives zero-padded yyyy-MM-dd with no locale-dependent month
 * name.
 */
fun pickDate2(context: Context, editText: TextView?) {

    val mcurrentDate = Calendar.getInstance()
    val mYear = mcurrentDate.get(Calendar.YEAR)
    val mMonth = mcurrentDate.get(Calendar.MONTH)
    val mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH)

    val mDatePicker: DatePickerDialog

    mDatePicker = DatePickerDialog(context, DatePickerDialog.OnDateSetListener { datepicker, selectedyear, selectedmonth, selectedday ->
        if (validatePastDate(context, selectedday, selectedmonth, selectedyear)) {
            var day1 = ""
            var month1 = ""
            if (selectedmonth + 1 < 10) {
                month1 = "0" + (selectedmonth + 1).toString()
            } else {
                month1 = (selectedmonth + 1).toString()
            }
            if (selectedday < 10) {
                day1 = "0" + selectedday
            } else {
                day1 += selectedday.toString()
            }
            editText?.setText(selectedyear.toString() + "-" + month1 + "-" + day1)
        }
    }, mYear, mMonth, mDay)
    val picker = mDatePicker.datePicker
    // Uses the same Calendar instance read above, so the minimum is the moment the picker was
    // built.
    picker.minDate = mcurrentDate.timeInMillis
    mDatePicker.show()
}

/**
 * Parses the three numbers with an English yyyy-MM-dd pattern, then renders them as yyyy-MMM-dd in
 * the device default locale, so the month name follows that locale. The parser is lenient by
 * default, so month 13 rolls into January of the next year instead of failing. Any exception
 * returns an empty string.
 */
fun formatDate(year: Int, month: Int, day: Int): String {
    try {
        val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH)
        val date = sdf.parse("$year-$month-$day")
        val updateDateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MMM-dd")
        return updateDateFormat.format(date)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return ""
}

/**
 * Same parse, re-rendered as zero-padded yyyy-MM-dd: month 3 and day 5 give Y-03-05.
 */
fun formatDate2(year: Int, month: Int, day: Int): String {
    try {
        val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH)
        val date = sdf.parse("$year-$month-$day")
        val updateDateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        return updateDateFormat.format(date)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return ""
}

/**
 * Renders the abbreviated weekday, abbreviated month and day, with no year, in the default locale.
 */
fun formatDate3(year: Int, month: Int, day: Int): String {
    try {
        val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH)
        val date = sdf.parse("$year-$month-$day")
        val updateDateFormat: SimpleDateFormat = SimpleDateFormat("EEE MMM dd")
        return updateDateFormat.format(date)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return ""
}

/**
 * Same as formatDate3, but with the full weekday name instead of the abbreviation.
 */
fun formatDateFullDay(year: Int, month: Int, day: Int): String {
    try {
        val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH)
        val date = sdf.parse("$year-$month-$day")
        val updateDateFormat: SimpleDateFormat = SimpleDateFormat("EEEE MMM dd")
        return updateDateFormat.format(date)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return ""
}

/**
 * Generic re-format: the input pattern is parsed with the English locale and the output uses the
 * default locale. A stamp that does not match inputFormat prints a stack trace and returns an
 * empty string.
 */
fun formatDateTime(dateStamp: String, inputFormat: String, outputFormat: String): String {
    try {
        val sdf: SimpleDateFormat = SimpleDateFormat(inputFormat,Locale.ENGLISH)
        val date = sdf.parse(dateStamp)
        val updateDateFormat: SimpleDateFormat = SimpleDateFormat(outputFormat)
        return updateDateFormat.format(date)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return ""
}

/**
 * Used by pickDate2. Today and later dates pass, and only earlier dates show the toast.
 */
fun validatePastDate(mContext: Context, day: Int, month: Int, year: Int): Boolean {
    val cal = Calendar.getInstance()
    val mcurrentyear = cal[Calendar.YEAR]
    val mcurrentmonth = cal[Calendar.MONTH]
    // Turns down dates before today: an earlier year, an earlier month in the current year, or an
    // earlier day in the current month. month is zero-based, as the picker gives it.
    if (year < mcurrentyear || year == mcurrentyear && (month < mcurrentmonth || month == mcurrentmonth && day < cal[Calendar.DAY_OF_MONTH])) {

        Toast.makeText(mContext, "Please select a valid date", Toast.LENGTH_LONG).show()

        return false
    }
    return true
}

/**
 * Used by pickDate and getPickedDate. Today and earlier dates pass. The day, month and year checks
 * each show their own toast text, in that order.
 */
fun validateNextDate(mContext: Context, day: Int, month: Int, year: Int): Boolean {
    val cal = Calendar.getInstance()
    val mcurrentyear = cal[Calendar.YEAR]
    val mcurrentmonth = cal[Calendar.MONTH]
    // Turns down dates after today: a later day in the current month and year, a later month in
    // the current year, or any later year. month is zero-based, as the picker gives it.
    if (day > cal[Calendar.DAY_OF_MONTH] && year == mcurrentyear && month == mcurrentmonth) {

        Toast.makeText(mContext, "Please select a valid date", Toast.LENGTH_LONG).show()

        return false
    } else if (month > mcurrentmonth && year == mcurrentyear) {

        Toast.makeText(mContext, "Please select valid month", Toast.LENGTH_LONG).show()

        return false
    } else if (year > mcurrentyear) {

        Toast.makeText(mContext, "Please select valid year", Toast.LENGTH_LONG).show()

        return false
    }
    return true
}


/**
 * Shows a 12-hour time picker preset to the current time and writes h:mm followed by AM or PM into
 * the field.
 */
fun pickTime(context: Context, editText: TextView?) {

    val c = Calendar.getInstance()
    val mHour = c.get(Calendar.HOUR_OF_DAY)
    val mMinute = c.get(Calendar.MINUTE)

    val timePickerDialog = TimePickerDialog(context, TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
        var hour: Int
        var AM_PM: String
        if (hourOfDay < 12) {
            hour = hourOfDay
            AM_PM = " AM"
        } else {
            hour = hourOfDay
            AM_PM = " PM"
        }
        // Hour 0 becomes 12 AM and hours 13 to 23 drop by 12, while hour 12 stays 12 PM. For
        // example, 14:05 gives "2:05 PM".
        if (hourOfDay == 0) {
            hour = 12
        } else if (hourOfDay in 13..23) {
            hour = hourOfDay - 12
            AM_PM = " PM"
        }
        var min: String = ""
        // Minutes below 10 get a "0" placed before the number, so minute 7 prints as "07".
        if (minute < 10) {
            min = "0"
        }
        editText?.setText("$hour:$min$minute$AM_PM")
    }, mHour, mMinute, false)
    timePickerDialog.show()

}


/**
 * Compares a dd-MM-yyyy date and an HH:mm time against now. A date after the current instant
 * returns true at once. Otherwise only clock times are compared, and false means now is already
 * past the given time. A parse failure returns false.
 */
fun validateTime(time: String, date: String): Boolean {
    try {
        val sdf: SimpleDateFormat = SimpleDateFormat("HH:mm")
        val sdfdate: SimpleDateFormat = SimpleDateFormat("dd-MM-yyyy")
        val currentDate: Date = Date(System.currentTimeMillis())
        // A parsed date means midnight at its start, so today's date counts as earlier than now.
        // Today and past dates both fall through to the time check.
        if (currentDate.compareTo(sdfdate.parse(date)) < 0) {
            return true
        } else {
            val startTime: Date = sdf.parse(time)
            val timeCurrent = sdf.format(Date())
            // Both sides are parsed from HH:mm, so they share the same base day and only hours and
            // minutes decide the result.
            if (sdf.parse(timeCurrent).after(startTime)) {
                println("timeeee end ");
                return false
            }
        }
        return true
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return false
}


/**
 * Returns whole years between the given date and today, with month zero-based as Calendar expects.
 * Example: with birth month 5, day 10, and today month 5, day 9, the year difference is reduced by
 * one because the birthday has not come yet.
 */
fun getAge(_year: Int, _month: Int, _day: Int): Int {
    var cal = GregorianCalendar();
    var y: Int
    val m: Int
    val d: Int
    y = cal.get(Calendar.YEAR)
    m = cal.get(Calendar.MONTH)
    d = cal.get(Calendar.DAY_OF_MONTH)
    // The same calendar is reused: today's year, month and day are read first, then the calendar
    // is overwritten with the birth date.
    cal[_year, _month] = _day
    var age: Int = (y - cal.get(Calendar.YEAR))
    if ((m < cal.get(Calendar.MONTH)) || ((m == cal.get(Calendar.MONTH)) && (d < cal.get(Calendar.DAY_OF_MONTH)))) {
        --age
    }
    return age
}


/**
 * Grabs the frame closest to 1 microsecond, which is in effect the first frame. Any failure is
 * rethrown as a Throwable carrying the original message, and the retriever is released in finally
 * in both cases.
 */
@Throws(Throwable::class)
fun retriveVideoFrameFromVideo(videoPath: String): Bitmap {
    lateinit var bitmap: Bitmap
    lateinit var mediaMetadataRetriever: MediaMetadataRetriever
    try {
        mediaMetadataRetriever = MediaMetadataRetriever()
        // The overload with a header map treats videoPath as a URI, which lets it be a remote http
        // address as well as a local path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            mediaMetadataRetriever.setDataSource(videoPath, HashMap<String, String>())
        else
            mediaMetadataRetriever.setDataSource(videoPath)
        bitmap = mediaMetadataRetriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST)

    } catch (e: Exception) {
        e.printStackTrace()
        throw Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)" + e.message)
    } finally {
        mediaMetadataRetriever.release()
    }
    return bitmap
}



/**
 * Loads a downsampled bitmap through reduceImageSize, then rotates it by the file's EXIF
 * orientation. Unrotated images are also resized to exactly 150x200, while rotated ones keep their
 * reduced size. Any failure returns null.
 */
fun getBitMapFromImageURl(imagepath: String, activity: Activity): Bitmap? {
    var bitmap: Bitmap? = null
    try {
        val reduced = reduceImageSize(File(imagepath), activity)
        var angle = 0
        var orientation: Int
        try {
            val exif2 = ExifInterface(imagepath)
            orientation = exif2.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        } catch (e2: IOException) {
            e2.printStackTrace()
            orientation = 0
        }

        // EXIF orientation codes 3, 6 and 8 mean rotations of 180, 90 and 270 degrees. All other
        // codes, mirrored ones included, leave the image unrotated.
        angle = when (orientation) {
            3 -> 180
            6 -> 90
            8 -> 270
            else -> angle
        }
        if (angle != 0) {
            val w = reduced!!.width
            val h = reduced.height
            val mtx = Matrix()
            mtx.preRotate(angle.toFloat())
            // A rotation of 90 or 270 degrees swaps the width and height of the output.
            bitmap = Bitmap.createBitmap(reduced, 0, 0, w, h, mtx, false)
        } else
            bitmap = Bitmap.createScaledBitmap(reduced!!, 150, 200, true)

    } catch (e: Exception) {
        e.printStackTrace()
    }
    return bitmap


}

/**
 * Halves the dimensions while both halves stay at or above 150, which yields a power-of-two sample
 * size. Example: 1200x900 halves to 600x450, then to 300x225; the next halves, 150x112, fall below
 * 150, so scale is 4. Any error, including a missing file, returns null.
 */
fun reduceImageSize(f: File, context: Context): Bitmap? {

    var bitmap: Bitmap? = null
    try {

        val o = BitmapFactory.Options()
        o.inJustDecodeBounds = true
        // The bounds pass consumes this stream, so the real decode below opens a second stream on
        // the same file.
        BitmapFactory.decodeStream(FileInputStream(f), null, o)
        var width_tmp = o.outWidth
        var height_tmp = o.outHeight
        var scale = 1
        val IMAGE_MAX_SIZE = 150
        while (true) {
            if (width_tmp / 2 < IMAGE_MAX_SIZE || height_tmp / 2 < IMAGE_MAX_SIZE) {
                break
            }
            width_tmp /= 2
            height_tmp /= 2
            scale *= 2
        }
        val o2 = BitmapFactory.Options()
        o2.inSampleSize = scale
        o2.inPreferredConfig = Bitmap.Config.ARGB_8888
        bitmap = BitmapFactory.decodeStream(FileInputStream(f), null, o2)

    } catch (e: Exception) {
    }
    return bitmap
}

/**
 * Accepts text that parses as either a JSON object or a JSON array. Text that fails both parses
 * returns false.
 */
fun isValidJson(responseStr: String): Boolean {
    try {
        JSONObject(responseStr)
    } catch (ex: JSONException) {
        try {
            JSONArray(responseStr)
        } catch (ex1: JSONException) {
            return false
        }
    }
    return true
}

fun Context.sendEmail(to: String, subject: String) {
    val TO = arrayOf(to)
    val intent = Intent(Intent.ACTION_SEND)
    intent.data = Uri.parse("mailto:")
    // Setting the type clears the mailto data set just before it, so receiving apps are matched by
    // the message/rfc822 type alone.
    intent.type = "message/rfc822"
    intent.putExtra(Intent.EXTRA_EMAIL, TO)
    intent.putExtra(Intent.EXTRA_SUBJECT, subject)
    intent.putExtra(Intent.EXTRA_TEXT, "")
    val packageManager: PackageManager = packageManager
    val list: List<ResolveInfo> = packageManager.queryIntentActivities(intent, 0)
    // The email intent is started only if some installed activity can handle it. Otherwise the
    // network error string is shown as a toast.
    if (list.size > 0) {
        startActivity(intent)
    } else {
        showToastShort(this, getString(R.string.error_network))
    }
}

/**
 * Returns the current Unix time in whole seconds as a decimal string.
 */
fun getTimeStamp(): String? {
    val currentTimeMillis = System.currentTimeMillis()
    val seconds = (currentTimeMillis / 1000).toString() + ""
    return seconds + ""
}


/**
 * Days from now until the parsed date: positive for a future date, negative for a past one. The
 * count is truncated toward zero. A stamp that fails to parse leaves date null, and the !! below
 * then throws.
 */
fun getDateDiffInDays(dateStamp: String, inputFormat: String): Long {
    var date: Date? = null
    try {
        val sdf: SimpleDateFormat = SimpleDateFormat(inputFormat, Locale.ENGLISH)
        date = sdf.parse(dateStamp)

    } catch (e: ParseException) {
        e.printStackTrace()
    }

    val cal = Calendar.getInstance(Locale.ENGLISH)
    val dateCurrent = cal.time
    return getDateDiffInDays(date!!, dateCurrent);
}

fun getDateDiffInDays(date1: Date, date2: Date): Long {
    // Integer division truncates toward zero: 36 hours apart gives 1, and -36 hours gives -1.
    return (date1.getTime() - date2.getTime()) / 1000 / 60 / 60 / 24;
}

fun getDateDiffInHours(date1: Date, date2: Date): Long {
    return (date1.getTime() - date2.getTime()) / 1000 / 60 / 60;
}


fun getHourstoMint(time: String): Float {
    // Needs "H:m" with a colon. "01:30" gives 90.0. Without a colon, parts[1] throws, and a
    // non-numeric part throws NumberFormatException.
    var parts = time.split(":")
    var h = parts[0]
    var m = parts[1]
    return h.toInt() * 60 + m.toInt() + 0f;
}

/**
 * Converts minutes to zero-padded HH:mm, so 90 gives "01:30". Hours do not wrap at 24, so 1500
 * gives "25:00".
 */
fun getMinttoHour(time: Int): String {
    val hour = time / 60
    val min = time % 60
    var hour_str: String = if (hour < 10) "0$hour" else hour.toString()
    var min_str: String = if (min < 10) "0$min" else min.toString()
    return "$hour_str:$min_str"
}

fun getDateDiffInMinutes(date1: Date, date2: Date): Long {
    return (date1.getTime() - date2.getTime()) / 1000 / 60;
}

/**
 * Same subtraction and truncation as the day and hour versions, with the result in seconds.
 */
fun getDateDiffInSeconds(date1: Date, date2: Date): Long {
    return (date1.getTime() - date2.getTime()) / 1000;
}

fun getDateDiffInMilliSeconds(date1: Date, date2: Date): Long {
    return (date1.getTime() - date2.getTime());
}

/**
 * Decodes a content URI scaled down toward 300 pixels on its longer side and rotates it upright
 * from the MediaStore orientation. It then compresses the result to PNG or JPEG at quality 100 and
 * decodes those bytes again.
 */
fun scaleImage(context: Context, photoUri: Uri): Bitmap {
    var inputStream = context.getContentResolver().openInputStream(photoUri)
    var photoW = 0
    var photoH = 0
    // First decode with inJustDecodeBounds=true to check dimensions
    val bmOptions = BitmapFactory.Options()
    bmOptions.inJustDecodeBounds = true
    BitmapFactory.decodeStream(inputStream, null, bmOptions)

    inputStream!!.close()

    // Get the dimensions of the bitmap

    inputStream = null
    // For 90 or 270 degrees the sides are swapped, so the 300-pixel check applies to the upright
    // width and height.
    val orientation = getOrientation(context, photoUri)
    if (orientation == 90 || orientation == 270) {
        photoW = bmOptions.outHeight
        photoH = bmOptions.outWidth
    } else {
        photoW = bmOptions.outWidth
        photoH = bmOptions.outHeight
    }
    var bitmap: Bitmap? = null
    inputStream = context.getContentResolver().openInputStream(photoUri)
    if (photoW > 300 || photoH > 300) {
        // Determine how much to scale down the image
        val scaleFactor = Math.max(photoW / 300f, photoH / 300f)

        // Decode the image file into a Bitmap sized to fill the view
        val bmOptions2 = BitmapFactory.Options()
        // Example: 1200x900 gives max(4.0, 3.0) = 4.0, so the sample size is 4. A ratio such as
        // 2.7 truncates to 2, which leaves the bitmap larger than 300.
        bmOptions2.inSampleSize = scaleFactor.toInt()
        bitmap = BitmapFactory.decodeStream(inputStream, null, bmOptions2)
    } else
        bitmap = BitmapFactory.decodeStream(inputStream);
    inputStream!!.close()
    // getOrientation returns -1 when it does not find exactly one row, and that also skips the
    // rotation.
    if (orientation > 0) {
        val matrix = Matrix();
        matrix.postRotate(orientation.toFloat());
        bitmap = Bitmap.createBitmap(bitmap!!, 0, 0, bitmap.width, bitmap.height,
                matrix, true);
    }
    // The resolver's MIME type picks the compression format: image/png keeps PNG, and null or any
    // other type goes to JPEG.
    val ext = context.getContentResolver().getType(photoUri);
    val baos = ByteArrayOutputStream();
    // choose another format if PNG doesn't suit you
    if (ext.equals("image/png")) {
        bitmap!!.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, baos)
    } else {
        bitmap!!.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, baos)
    }
    var bt = baos.toByteArray();
    baos.close();
    return BitmapFactory.decodeByteArray(bt, 0, bt.size);
}

/**
 * Reads the orientation column for the URI. A cursor with any row count other than one returns -1,
 * and a null cursor throws at the !!.
 */
fun getOrientation(context: Context, photoUri: Uri): Int {
    val cursor: Cursor = context.getContentResolver().query(photoUri,
            arrayOf(MediaStore.Images.ImageColumns.ORIENTATION), null, null, null)!!
    if (cursor.getCount() != 1) {
        return -1;
    }

    cursor.moveToFirst();
    return cursor.getInt(0);
}

/**
 * Looks up the MediaStore row whose DATA path equals the file's absolute path and builds the
 * content URI from its _ID. With no matching row, an existing file is inserted and the new row's
 * URI returned; a missing file returns null.
 */
fun getImageContentUri(context: Context, imageFile: File): Uri? {
    val filePath = imageFile.absolutePath
    val cursor = context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Images.Media._ID),
            MediaStore.Images.Media.DATA + "=? ",
            arrayOf(filePath), null)
    return if (cursor != null && cursor.moveToFirst()) {
        val id = cursor.getInt(cursor
                .getColumnIndex(MediaStore.MediaColumns._ID))
        val baseUri = Uri.parse("content://media/external/images/media")
        Uri.withAppendedPath(baseUri, "" + id)
    } else {
        if (imageFile.exists()) {
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DATA, filePath)
            context.contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        } else {
            null
        }
    }
}

/**
 * Decodes with an integer sample size, then scales the result to fit inside dstWidth x dstHeight
 * while keeping the aspect ratio. An IOException is logged and the function returns null.
 */
fun getScaledBitmap(pathOfInputImage: String, dstWidth: Int, dstHeight: Int): Bitmap? {
    try {
        var fis = FileInputStream(pathOfInputImage)
        var options = BitmapFactory.Options()
        options.inJustDecodeBounds = true

        BitmapFactory.decodeStream(fis, null, options)
        fis.close()
        val imageHeight = options.outHeight
        val imageWidth = options.outWidth

        fis = FileInputStream(pathOfInputImage)
        options = BitmapFactory.Options()
        // Example: a 1200x600 source with a 300x300 target gives max(4, 2) = 4, so the decoded
        // bitmap is 300x150.
        options.inSampleSize = Math.max(imageWidth / dstWidth, imageHeight / dstHeight)
        var src = BitmapFactory.decodeStream(fis, null, options)

        /**
         * Here we have a brand new sampled bitmap available and probably the desired width and height
         * so we don't need to scale it anymore, but to make sure we set a matrix transformation
         * just in case the size is a bit off
         */
        val m = Matrix()
        m.setRectToRect(RectF(0f, 0f, src!!.width.toFloat(), src.height.toFloat()),
                RectF(0f, 0f, dstWidth.toFloat(), dstHeight.toFloat()), Matrix.ScaleToFit.CENTER)

        val mv = FloatArray(9)
        m.getValues(mv)

        // CENTER fit uses the smaller of the two ratios for both axes. Continuing the example,
        // min(300/300, 300/150) = 1, so the output stays 300x150.
        return Bitmap.createScaledBitmap(src, (src.width * mv[Matrix.MSCALE_X]).toInt(), (src.height * mv[Matrix.MSCALE_Y]).toInt(), true)
    } catch (ioe: IOException) {
        Log.e("Image", ioe.message, ioe)
    }
    return null
}

/**
 * Starts the activity as a fresh task after clearing the existing one, so back does not return to
 * earlier screens.
 */
fun clearAllgoToActivity(context: Context, act: Class<*>) {
    val intent = Intent(context, act)
    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
    context.startActivity(intent)
}

/**
 * A zero or negative duration returns four "00" fields instead of zero or negative numbers.
 */
fun getCounterTime(different1: Long): Array<String> {
    var new_times = arrayOf<String>("00", "00", "00", "00")
    if (different1 > 0) {
        new_times = printDifference(different1)
    }
    return new_times
}

/**
 * Splits milliseconds into days, hours, minutes and seconds, each as an unpadded string. Example:
 * 90061000 ms gives "1", "1", "1", "1".
 */
fun printDifference(different: Long): Array<String> {
    val parts: Array<String?> = arrayOfNulls(4)
    val secondsInMilli: Long = 1000
    val minutesInMilli = secondsInMilli * 60
    val hoursInMilli = minutesInMilli * 60
    val daysInMilli = hoursInMilli * 24
    var different = different
    val elapsedDays = different / daysInMilli
    different %= daysInMilli

    val elapsedHours = different / hoursInMilli
    different %= hoursInMilli

    val elapsedMinutes = different / minutesInMilli
    different %= minutesInMilli

    val elapsedSeconds = different / secondsInMilli

    parts[0] = elapsedDays.toString() + ""
    parts[1] = elapsedHours.toString() + ""
    parts[2] = elapsedMinutes.toString() + ""
    parts[3] = elapsedSeconds.toString() + ""

    // All four slots are filled above, so every element of the cast array is non-null.
    return parts as Array<String>
}

/**
 * Returns whole seconds as text, or an empty string when the input is zero or negative.
 */
fun getDifferenceSeconds(different1: Long): String? {
    var new_times = ""
    if (different1 > 0) {

        val elapsedseconds: Long = different1 / 1000
        new_times = elapsedseconds.toString() + ""

    }
    return new_times

}

/**
 * The Z in the pattern is a quoted literal, so the digits show the device's local time.
 */
fun getCurrentDate(): String {
    val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",Locale.ENGLISH)
    return sdf.format(Date())
}


/**
 * Uses the same pattern as getCurrentDate, but sets the formatter's zone to UTC, so the digits are
 * UTC time.
 */
fun getCurrTimeUTC(): String {
    val date = Date()
    val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"))
    return dateFormat.format(date)
}

/**
 * Returns the simple class name, or an empty string for a null activity.
 */
fun getActivityName(activity: Activity?): String {
    return activity?.javaClass?.simpleName ?: ""
}


/**
 * Cancels every notification this app has posted.
 */
fun clearNotifications(context: Context) {
    val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    notificationManager.cancelAll()
}


/**
 * Tries the CARD_TYPE patterns in array order and returns the brand of the first match. Each
 * pattern is anchored at both ends, so the number must be digits only, with no spaces or dashes.
 * Example: a 16-digit number starting with 4 matches index 0 and returns VISA.
 */
fun checkCardType(cardNo: String): String? {
    for (i in CARD_TYPE.indices) {
        if (cardNo.matches(CARD_TYPE[i].toRegex())) {
            if (i == 0) {
                return "VISA"
            } else if (i == 1) {
                return "MASTERCARD"
            } else if (i == 2) {
                return "AMERICAN EXPRESS"
            } else if (i == 3) {
                return "DISCOVER"
            } else if (i == 4) {
                return "JCB"
            } else if (i == 5) {
                return "CHINA UNION PAY"
            }
        }
    }
    return "UNKNOWN"
}


/**
 * An empty path loads the placeholder drawable itself. Otherwise the path loads center-cropped,
 * with the placeholder shown while it loads. dontAnimate turns off the transition.
 */
fun setImageGlide(context: Context, view: ImageView, path: String) {
    if (path.length > 0)
        Glide.with(context).load(path).centerCrop().placeholder(R.drawable.placeholder_profile).dontAnimate()
                .into(
                        view
                )
    else
        Glide.with(context).load(R.drawable.placeholder_profile).placeholder(R.drawable.placeholder_profile).dontAnimate().centerCrop().into(
                view
        )
}

/**
 * JvmName avoids a clash with the three-argument function below, which has the same JVM signature.
 */
@JvmName("setImageGlide1For")
fun Context.setImageGlide1(view: ImageView, path: String) = setImageGlide1(this, view, path)

/**
 * Same as setImageGlide but uses the placeholder_profiles drawable.
 */
fun setImageGlide1(context: Context, view: ImageView, path: String) {
    if (path.length > 0)
        Glide.with(context).load(path).centerCrop().placeholder(R.drawable.placeholder_profiles).dontAnimate()
                .into(
                        view
                )
    else
        Glide.with(context).load(R.drawable.placeholder_profiles).placeholder(R.drawable.placeholder_profiles).dontAnimate().centerCrop().into(
                view
        )
}

/**
 * Uri variant with no empty check, showing the launcher foreground while the image loads.
 */
fun setImageGlideUri(context: Context, view: ImageView, path: Uri) {
    Glide.with(context).load(path).centerCrop().placeholder(R.drawable.ic_launcher_foreground).dontAnimate()
            .centerCrop().into(
                    view
            )
}

fun setImageGlideUriFeed(context: Context, view: ImageView, path: Uri) {
    Glide.with(context).load(path).centerCrop().placeholder(R.drawable.ic_launcher_foreground).dontAnimate().into(
            view
    )
}

fun setImageGlideFeed(context: Context, view: ImageView, path: String) {
    if (path.length > 0)
        // The listener prints the failure message or a ready line to standard output.
        Glide.with(context).load(path).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                println("onLoadFailed=====" + e?.message)
                return true
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                println("onResourceReady=====")
                return true
            }
        }).centerCrop().placeholder(R.drawable.placeholder_profile).dontAnimate().into(
                view
        )
    else
        Glide.with(context).load(R.drawable.placeholder_profile).centerCrop().placeholder(R.drawable.placeholder_profile).dontAnimate().into(
                view
        )
}

/**
 * No crop or fit transformation is requested, so the ImageView's own scaleType decides how the
 * image fits.
 */
fun setImageGlideFeedfitXY(context: Context, view: ImageView, path: String) {
    if (path.length > 0)
        Glide.with(context).load(path).placeholder(R.drawable.ic_launcher_foreground).dontAnimate().into(
                view
        )
    else
        Glide.with(context).load(R.drawable.ic_launcher_foreground).placeholder(R.drawable.ic_launcher_foreground).dontAnimate().into(
                view
        )
}

/**
 * Makes the same requests as setImageGlideFeedfitXY.
 */
fun setImageGlideFeedwithoutscaling(context: Context, view: ImageView, path: String) {
    if (path.length > 0)
        Glide.with(context).load(path).placeholder(R.drawable.ic_launcher_foreground).dontAnimate().into(

                view
        )
    else
        Glide.with(context).load(R.drawable.ic_launcher_foreground).placeholder(R.drawable.ic_launcher_foreground).dontAnimate().into(view
        )
}

/**
 * Returns the display size in pixels as [width, height]. getSize can leave out system decoration
 * areas such as the navigation bar.
 */
fun getScreenSpec(context: Activity): IntArray {
    val windowManager = context.windowManager
    val display = windowManager.defaultDisplay
    val size = Point()
    display.getSize(size)
    val width = size.x
    val height = size.y
    return intArrayOf(width, height)
}


/**
 * Posts the block to the main thread's queue, so it runs later even when called from the main
 * thread.
 */
fun uiThread(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post { block() }
}

/**
 * Runs block on the calling thread. On an exception it posts a server error toast and
 * listener.stopProgress() to the main thread, which lets it wrap background work. A block that
 * succeeds never calls stopProgress.
 */
fun Context.withTry(block: () -> Unit, listener: StopProgress) {
    try {
        block()
    } catch (e: Exception) {
        Handler(Looper.getMainLooper()).post {
            showToastShort(this, getString(R.string.error_server))
            listener.stopProgress()
        }
    }
}

/**
 * Trims characters at or below the space character from both ends, the same rule as Java
 * String.trim. The loop first moves start past leading matches, then moves end back past trailing
 * ones. Example: "  ab " gives start 2, end 3 and "ab". All-blank text ends with start past end
 * and returns an empty string.
 */
fun TextView.string(): String {
    val string = text.toString()
    var start = 0
    var end = string.length - 1
    var startTrimmingFound = false

    while (start <= end) {
        val index = if (!startTrimmingFound) start else end
        val match = string.get(index) <= ' '

        if (!startTrimmingFound) {
            if (!match) {
                startTrimmingFound = true
            } else {
                start += 1
            }
        } else {
            if (!match) {
                break
            } else {
                end -= 1
            }
        }
    }

    return string.subSequence(start, end + 1).toString()
}


/**
 * Drops the final character. A string of length zero is returned unchanged.
 */
fun removelastchar(str: String): String {
    var str = str
    if (str.length > 0) {
        str = str.substring(0, str.length - 1)
    }
    return str
}


/**
 * Joins the three parts with no separator into one plain-text share.
 */
fun Context.shareData(headline: String, description: String, image_video: String) {
    val sharingIntent = Intent(Intent.ACTION_SEND)
    sharingIntent.type = "text/plain"
    val link = headline + description + image_video
    sharingIntent.putExtra(Intent.EXTRA_TEXT, link)
    startActivity(Intent.createChooser(sharingIntent, getString(R.string.menu_share)))
}

/**
 * Returns the duration of a local file in whole seconds. The minute and second recombination
 * equals toSeconds of the milliseconds: 125400 ms gives 2 * 60 + (125 - 120) = 125. Any failure,
 * including missing duration metadata, returns 0.
 */
fun videoDuration(context: Context, data: String): Int {
    var duration: Long = 0
    try {
        val retriever = MediaMetadataRetriever()
        // Uri.fromFile expects a plain file path, not a content or http URI.
        retriever.setDataSource(context, Uri.fromFile(File(data)))
        val time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        duration = time.toLong()

        duration = TimeUnit.MILLISECONDS.toMinutes(duration) * 60 + (TimeUnit.MILLISECONDS.toSeconds(duration) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)))
        retriever.release()
    } catch (e: Exception) {
        Log.e("Exception", "Edit Post")
        return 0
    }
    return duration.toInt()
}

/**
 * Same computation for a path or URL given as a string, but with no catch, so failures propagate
 * to the caller.
 */
fun videoDurationURL(data: String): Int {
    var duration: Long = 0
    val retriever = MediaMetadataRetriever()
    retriever.setDataSource(data, HashMap<String, String>())
    val time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
    duration = time.toLong()

    duration = TimeUnit.MILLISECONDS.toMinutes(duration) * 60 + (TimeUnit.MILLISECONDS.toSeconds(duration) -
            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)))
    retriever.release()
    return duration.toInt()
}


/**
 * Returns the file size in whole mebibytes, truncated, so 1.9 MiB gives 1. File.length returns 0
 * for a missing file.
 */
fun videoSize(context: Context, data: String): Int {
    val file = File(data)
    return (file.length() / 1024 / 1024).toInt()
}


/**
 * Reads a yyyy-MM-dd HH:mm:ss string as UTC and returns it in the same pattern in the device time
 * zone. An unparseable string throws ParseException to the caller.
 */
fun convertToCurrentTime(dateTime: String?): String? {
    val inputFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
    inputFormatter.setTimeZone(TimeZone.getTimeZone("UTC"))
    val date = inputFormatter.parse(dateTime)
    // same formatter, now rendering the UTC instant in the device time zone
    inputFormatter.setTimeZone(TimeZone.getDefault())
    return inputFormatter.format(date)
}

/**
 * Builds relative age text for a UTC yyyy-MM-dd HH:mm:ss stamp. Now is formatted and reparsed with
 * the same pattern, which drops milliseconds so both sides have second precision. Under 20 s gives
 * just now, then seconds under 60 s, minutes under 60 min, a singular hour, hours under 24 h, and
 * then days or months.
 */
fun getDiff(context: Context, time: String): String {
    var diffReturn = ""
    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"))
    val currentTimeStr = simpleDateFormat.format(Date())
    val currentTime = simpleDateFormat.parse(currentTimeStr)

    val createdTime: Date = simpleDateFormat.parse(time)
    val calCurrent = Calendar.getInstance()
    val calCreated = Calendar.getInstance()

    calCurrent.time = currentTime
    calCreated.time = createdTime

    val currentTimeStamp = calCurrent.timeInMillis
    val createdTimeStamp = calCreated.timeInMillis

    val diff = currentTimeStamp - createdTimeStamp
    val diffInSec = TimeUnit.MILLISECONDS.toSeconds(diff)
    val diffInMin = TimeUnit.MILLISECONDS.toMinutes(diff)
    val diffInHour = TimeUnit.MILLISECONDS.toHours(diff)
    val diffInDay = TimeUnit.MILLISECONDS.toDays(diff)
    if (diffInSec < 60) {
        diffReturn = if (diffInSec < 20) {
            context.getString(R.string.just_now)
        } else {
            diffInSec.toString() + " " + context.getString(R.string.senconds_ago)
        }
    } else if (diffInMin < 60) {
        diffReturn = diffInMin.toString() + " " + context.getString(R.string.min_ago)
    } else if (diffInHour == 1L) {
        diffReturn = diffInHour.toString() + " " + context.getString(R.string.hour_ago)
    } else if (diffInHour < 24) {
        diffReturn = diffInHour.toString() + " " + context.getString(R.string.hours_ago)
    } else if (diffInDay > 31) {
        // Months are whole 31-day blocks, because diffInDay / 31 is integer division done before
        // rounding. For example, 70 days gives 2.
        val months = Math.round((diffInDay / 31).toDouble())
        if (months > 1)
            diffReturn = months.toString() + " " + context.getString(R.string.months_ago)
        else
            diffReturn = months.toString() + " " + context.getString(R.string.month_ago)
    } else if (diffInDay < 31) {
        // Only 1 day reaches the singular string. Zero days cannot get here, because anything
        // under 24 hours is handled above.
        if (diffInDay > 1)
            diffReturn = diffInDay.toString() + " " + context.getString(R.string.days_ago)
        else
            diffReturn = diffInDay.toString() + " " + context.getString(R.string.day_ago)
    }
    return diffReturn
}


/**
 * Normalises a d-M-yyyy date to zero-padded dd-MM-yyyy, so 5-3-Y becomes 05-03-Y.
 */
fun getTime(date: String): String {
    val oldformat = SimpleDateFormat("d-M-yyyy")
    var mydate: Date? = null
    try {
        mydate = oldformat.parse(date)
    } catch (e: ParseException) {
        e.printStackTrace()
    }

    val newformat = SimpleDateFormat("dd-MM-yyyy")
    return newformat.format(mydate)
}

/**
 * Builds a long Firebase dynamic link around link, with default Android parameters and iOS
 * parameters for a fixed bundle id, under the set domain prefix. This is built locally with no
 * network call; shortening happens in the shortLinkTask functions.
 */
fun buildDeepUri(link: Uri): Uri {
    var androidParams = DynamicLink.AndroidParameters.Builder()
    var iosParams = DynamicLink.IosParameters.Builder("com.alvezo.app")

    val res: DynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setDomainUriPrefix("https://links.example")
            .setAndroidParameters(androidParams.build())
            .setIosParameters(iosParams.build())
            .setLink(link)
            .buildDynamicLink()
    return res.uri
}

/**
 * Wraps a shop query URL in a long dynamic link and returns it as a string. On
 * UnsupportedEncodingException it returns that exception's text instead.
 */
fun buildDeepLink(cpId: String, general_type: String, type: String): String {
    // The query becomes type=<general_type>&<type>=<cpId>, with the values inserted exactly as given.
    val deepLinkUri = Uri.parse("https://shop.example/?type=$general_type&$type=$cpId")
    val dl = buildDeepUri(deepLinkUri)
    lateinit var url: URL
    try {
        url = URL(dl.toString())
    } catch (e: MalformedURLException) {
        e.printStackTrace()
    }
    try {
        val url2 = URLDecoder.decode(url.toString(), "UTF-8")
        return dl.toString()
    } catch (e: UnsupportedEncodingException) {
        e.printStackTrace()
        return e.toString() + ""
    }
}


/**
 * Same as buildDeepLink, with the query as type=<type>&<idType>=<cpId>.
 */
fun buildDeepLinkCategory(cpId: String, type: String, idType: String): String {
    val deepLinkUri = Uri.parse("https://shop.example/?type=$type&$idType=$cpId")
    val dl = buildDeepUri(deepLinkUri)
    lateinit var url: URL
    try {
        url = URL(dl.toString())
    } catch (e: MalformedURLException) {
        e.printStackTrace()
    }
    try {
        val url2 = URLDecoder.decode(url.toString(), "UTF-8")
        return dl.toString()
    } catch (e: UnsupportedEncodingException) {
        e.printStackTrace()
        return e.toString() + ""
    }
}

/**
 * Asks Firebase to shorten the long link asynchronously. On success it opens a text share chooser
 * with the short link; on failure it only logs.
 */
fun Context.shortLinkTask(longlink: String) {
    FirebaseDynamicLinks.getInstance().createDynamicLink().setLongLink(Uri.parse(longlink)).buildShortDynamicLink()
            .addOnSuccessListener { v ->
                val reportLink: String = v.shortLink!!.toString() + ""
                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.type = "text/plain"
                sharingIntent.putExtra(Intent.EXTRA_TEXT, reportLink)
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.menu_share)))

            }.addOnFailureListener {
                // Uh oh! Something went wrong.
                Log.d("errorlink", "" + it)
            }
}


/**
 * Same as shortLinkTask, but the shared text starts with the category name and a blank line.
 */
fun Context.shortLinkTaskCategory(longlink: String, name: String) {
    FirebaseDynamicLinks.getInstance().createDynamicLink().setLongLink(Uri.parse(longlink)).buildShortDynamicLink()
            .addOnSuccessListener { v ->
                val reportLink: String = v.shortLink!!.toString() + ""
                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.type = "text/plain"
                val link = "Category: $name\n\n" + reportLink
                sharingIntent.putExtra(Intent.EXTRA_TEXT, link)
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.menu_share)))

            }.addOnFailureListener {
                // Uh oh! Something went wrong.
                Log.d("errorlink", "" + it)
            }
}


/**
 * JvmName keeps this plain wrapper apart from the extension, which has the same JVM signature.
 */
@JvmName("shortLinkTaskProductFor")
fun shortLinkTaskProduct(context: Context, longlink: String, name: String, description: String) = context.shortLinkTaskProduct(longlink, name, description)

@JvmName("shortLinkTaskProfileFor")
fun shortLinkTaskProfile(context: Context, longlink: String, name: String, description: String) = context.shortLinkTaskProfile(longlink, name, description)

/**
 * The shared text is the name, the description, a blank line, then the short link.
 */
fun Context.shortLinkTaskProduct(longlink: String, name: String, description: String) {
    FirebaseDynamicLinks.getInstance().createDynamicLink().setLongLink(Uri.parse(longlink)).buildShortDynamicLink()
            .addOnSuccessListener { v ->
                val reportLink: String = v.shortLink!!.toString() + ""
                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.type = "text/plain"
                val link = "$name\n$description\n\n" + reportLink
                sharingIntent.putExtra(Intent.EXTRA_TEXT, link)
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.menu_share)))

            }.addOnFailureListener {
                // Uh oh! Something went wrong.
                Log.d("errorlink", "" + it)
            }
}

/**
 * Writes the app icon as a JPEG into the external cache, exposes it through the app's
 * FileProvider, then shares the short link with that image attached. The file is written before
 * the asynchronous shortening starts, so it exists when the chooser opens. If the URI lookup
 * throws, bmpUri stays null and the share goes out without an image stream.
 */
fun Context.shortLinkTaskProfile(longlink: String, name: String, description: String) {
    val savebitmap: Bitmap =
            BitmapFactory.decodeResource(resources,
                    R.drawable.app_icon)

    var bmpUri: Uri? = null
    try {
        var file = File(externalCacheDir.toString() + "/" +
                "share" + "image" + ".jpg")
        try {
            var out = FileOutputStream(file)
            savebitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
            out.close()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        // A content URI from the app's FileProvider, as a file URI may not leave the app.
        bmpUri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)


    } catch (e: java.lang.Exception) {
        e.printStackTrace()
    }

    FirebaseDynamicLinks.getInstance().createDynamicLink().setLongLink(Uri.parse(longlink)).buildShortDynamicLink()
            .addOnSuccessListener { v ->
                val reportLink: String = v.shortLink!!.toString() + ""
                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.type = "image/*"
                val link = name + " | Acme Market" + "\n" + "Join us now and be part of the community. The Acme Market Mobile App makes buying and selling Halal goods and services simple and convenient" + "\n\n" + reportLink
                sharingIntent.putExtra(Intent.EXTRA_TEXT, link)
                sharingIntent.putExtra(Intent.EXTRA_STREAM, bmpUri)
                // Read permission on the URI lets the receiving app open the cached image.
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.menu_share)))

            }.addOnFailureListener {
                // Uh oh! Something went wrong.
                Log.d("errorlink", "" + it)
            }
}

/**
 * Shares the given data as plain text through a chooser.
 */
fun Context.shareDataAll(data: String) {
    val sharingIntent = Intent(Intent.ACTION_SEND)
    sharingIntent.type = "text/plain"
    sharingIntent.putExtra(Intent.EXTRA_TEXT, data)
    startActivity(Intent.createChooser(sharingIntent, getString(R.string.menu_share)))
}


/**
 * Allows a local part of letters, digits and ._%+-, a domain of letters, digits, dots and hyphens,
 * and a final label of at least two letters.
 */
const val EMAIL_REGEX = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$"

/**
 * Matches digits only; isValidEmailOrPhone applies the length limits.
 */
const val ONLY_DIGIT_REGEX = "^[0-9]+$"

/**
 * True when the field holds an e-mail address, or a phone number of 6 to 15 digits.
 */
fun isValidEmailOrPhone(context: Context, editText: EditText): Boolean {
    // Surrounding whitespace is trimmed first, so " 123456 " passes as a six-digit phone number.
    // Inner spaces or a leading + fail both patterns.
    val text = editText.text.toString().trim()
    return text.matches(EMAIL_REGEX.toRegex()) || (text.matches(ONLY_DIGIT_REGEX.toRegex()) && text.length in 6..15)
}

/**
 * JvmName avoids a clash with the two-argument function of the same JVM signature.
 */
@JvmName("isValidEmailOrPhoneIn")
fun Context.isValidEmailOrPhone(editText: EditText): Boolean = isValidEmailOrPhone(this, editText)

/**
 * Callback for getPickedDate: onDateSet receives the padded yyyy-MM-dd value and the display text,
 * and onCancel runs when the dialog is cancelled.
 */
interface DatePickCallBack {
    fun onDateSet(date: String, displayDate: String)
    fun onCancel()
}

/**
 * withTry calls this on the main thread after a failure so the caller can stop its progress
 * indicator.
 */
interface StopProgress {
    fun stopProgress()
}
