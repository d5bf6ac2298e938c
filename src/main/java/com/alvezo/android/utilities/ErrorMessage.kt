/*
 * Holds the user-facing texts for validation failures and success notices as top-level string
 * properties, so every screen that imports them shows the same wording. Kotlin compiles them into
 * one JVM class with a static getter for each property. The functions at the end add more
 * accessors that return the same strings.
 */
package com.alvezo.android.utilities

val emptyEmail = "Please enter email"

val validEmail = "Please enter valid email"

val emptyPassword = "Please enter password"

val emptyPasswordLogin = "Please your enter password"

val passwordNotSame = "Password does not match"

val emptyEmailIdOrMoileNumber = "Please enter email or Mobile Number"

val wrongOtp = "Invalid OTP"
val emptyCountryCode = "Please select country code"

val emptyOtp = "Please enter the OTP"

val verifyOTP = "OTP has been sent to your mobile number"


val emptyGender = "Please select gender"

val emptyAge = "Please enter Age"

val validAge = "Please enter valid age"

val emptyFullName = "Please enter full name"

val emptyvalidName = "Please enter valid name"

val emptyConfirmPassword = "Please enter confirm password"

val validPassword = "Password must be a combination of alphabets, numbers and special characters."

val emptyMobileNumber = "Please enter Mobile Number"

val mobileLength = "Mobile number should not be less then 8 charaters"


val emptyField = "Please enter the details"

val otp_Send_Mobile_Number = "OTP has been sent to your Mobile Number"

val Mobile_Update_Successfully = "Mobile Number Update Successfully"

val boostemptyerror = "Choose Boosting Package"


val resendEmail = "A verification link has been sent tp your Email"

val emptyquoteAmount = "Please enter amount"

/**
 * The 80% floor and the upper bound at the actual price are stated here only in words. So are the
 * 6, 30 and 120 limits in the password and age texts further down. None of these files computes
 * them, so the wording has to be kept in step with whatever check picks the message.
 */
val quoteAmountlessthan = "Offered amount should not be less than 80% of the actual price"

val quoteAmountgreaterthan = "Offered amount can not be greater than the actual price"

val emptyLocation = "Please select your location"

val oldPassword = "Please enter old password"

val oldpasswordnewpassword = "Old password and new password can not be same."

val newconfirmpasswordnewpassword = "New password and confirm password can not be same."

val newPassword = "Please enter new password"

val passwordsucess = "Password Changed Successfully"

val item_name_s = "Please enter item name"

val price_zero = "Price  can not be 0"

val category_s = "Please select the category "

val negotiable_s = "Please select negotiable"

val price_s = "Please enter price"


val condition_ss = "Please select condition"

/**
 * Unlike most messages this is a var, so any code can reassign it, and every later read sees the
 * new text.
 */
var description_ss = "Please enter description"

val passwordLength = "Password should be atleast 6 characters long"


val selectreason = "Please Select Reason"

val deleteProduct = "Product delete successfully"

val successBump = "Item bump Successfully"

val sellitememptycheck = "Please enter the details"

val flagmsg = "Flagged Item Successfully"

val MobileNumberSuccess = "Mobile Number Update Successfully"

val emptySearch = "Please enter search items"

val offer_update = "Offer updated successfully"
val offer_accepted = "Offer accepted successfully"
val emptySearcData = "No Data Found"
val resendEmail1 = "A verification link has been sent to your email"
val send_quote_msg = "Price not negotiable"
/**
 * These are var as well. The function forms below read the current value on each call, so a
 * reassignment shows through them too.
 */
var validEmailOrMoileNumber = "Please enter valid email or Mobile Number"
val alreadyRegisteredMobile = "Your Mobile Number Already Registered"
var validPasswordLength = "Password should be atleast 6 characters long"
var validPasswordLengthMax = "Password should be not more than 30"
var validAgeLengthMax = "Age should be not more than 120"

// Function forms of the messages above, under the names their callers import
@JvmName("emptyEmailText") fun getEmptyEmail() = emptyEmail
@JvmName("emptyFullNameText") fun getEmptyFullName() = emptyFullName
@JvmName("emptyMobileNumberText") fun getEmptyMobileNumber() = emptyMobileNumber
@JvmName("resendEmail1Text") fun getResendEmail1() = resendEmail1
@JvmName("validEmailText") fun getValidEmail() = validEmail
@JvmName("validEmailOrMoileNumberText") fun getValidEmailOrMoileNumber() = validEmailOrMoileNumber
@JvmName("quoteAmountgreaterthanText") fun getQuoteAmountgreaterthan() = quoteAmountgreaterthan
@JvmName("quoteAmountlessthanText") fun getQuoteAmountlessthan() = quoteAmountlessthan
/**
 * The default getter here would be getMobileNumberSuccess, which is the same JVM name as the
 * getter of MobileNumberSuccess. Renaming it lets both properties exist and return the one string.
 */
val mobileNumberSuccess @JvmName("mobileNumberSuccessText") get() = MobileNumberSuccess
