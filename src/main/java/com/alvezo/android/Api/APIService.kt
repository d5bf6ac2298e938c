/*
 * Declares the Retrofit endpoints the app calls. Each method returns a Call wrapping a BaseRes of
 * the expected model, and the caller runs it once with execute or enqueue. Every endpoint is a
 * POST to the same relative path user/, so requests differ only in their body or parts and in
 * whether they carry the HTTP_APPKEY header. Most methods send a string map as the body,
 * serialized by the converter set on the Retrofit instance. The last four send multipart forms
 * instead, with text fields in a part map plus optional file parts.
 */
package com.alvezo.android.Api

import com.alvezo.android.model.BaseRes
import com.alvezo.android.model.BoostProductModel
import com.alvezo.android.model.BoostedModel
import com.alvezo.android.model.BrowseCategorySeeAllModel
import com.alvezo.android.model.BrowseViewPager
import com.alvezo.android.model.Categories
import com.alvezo.android.model.ChatImageModel
import com.alvezo.android.model.ChatScreenUserModel
import com.alvezo.android.model.ChatUserModel
import com.alvezo.android.model.GetCreditsModel
import com.alvezo.android.model.LocationModel
import com.alvezo.android.model.LoginResponseModel
import com.alvezo.android.model.NotificationModel
import com.alvezo.android.model.ProductDetail
import com.alvezo.android.model.ProductListSeeAll_Model
import com.alvezo.android.model.ProfileGrid
import com.alvezo.android.model.RecentSearchModel
import com.alvezo.android.model.ResetPasswordResponseModel
import com.alvezo.android.model.ReviewandRatingModel
import com.alvezo.android.model.SellerProfileData
import com.alvezo.android.model.SignUpResponseModel
import com.alvezo.android.model.StateModel
import com.alvezo.android.model.TransactionModel
import com.alvezo.android.model.UpdateDeviceTokenResp
import com.alvezo.android.model.WishListModel
import com.alvezo.android.model.getCoinsModel
import com.alvezo.android.model.getSecureKeyModel

import java.util.ArrayList
import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

/**
 * Retrofit builds the implementation at runtime from these annotations. The relative path user/ is
 * resolved against the base URL, so a base URL without a trailing slash would lose its last path
 * segment.
 */
interface APIService {

    /**
     * userSignUp, state, location and socialLogin carry no HTTP_APPKEY header. Every method after
     * them takes the header value as its first argument and sends it as given, even when it is an
     * empty string.
     */
    @POST("user/")
    fun userSignUp(@Body data: HashMap<String, String>): Call<BaseRes<SignUpResponseModel>>
    @POST("user/")
    fun state(@Body data: HashMap<String, String>): Call<BaseRes<ArrayList<StateModel>>>
    @POST("user/")
    fun location(@Body data: HashMap<String, String>): Call<BaseRes<ArrayList<LocationModel>>>
    @POST("user/")
    fun socialLogin(@Body data: HashMap<String, String>): Call<BaseRes<LoginResponseModel>>
    @POST("user/")
    fun userLogin(@Header("HTTP_APPKEY") auth_token: String, @Body data: HashMap<String, String>): Call<BaseRes<LoginResponseModel>>
    @POST("user/")
    fun forgot_pasword(@Header("HTTP_APPKEY") auth_token: String, @Body data: HashMap<String, String>): Call<BaseRes<ResetPasswordResponseModel>>
    @POST("user/")
    fun Profile(@Header("HTTP_APPKEY") auth_token: String, @Body data: HashMap<String, String>): Call<BaseRes<ProfileGrid>>

    @POST("user/")
    fun SellerProfile(@Header("HTTP_APPKEY") auth_token: String, @Body data: HashMap<String, String>): Call<BaseRes<SellerProfileData>>
    @POST("user/")
    fun browse_all_product(@Header("HTTP_APPKEY") auth_token: String, @Body data: HashMap<String, String>): Call<BaseRes<ArrayList<ProductListSeeAll_Model>>>
    @POST("user/")
    fun boosted(@Header("HTTP_APPKEY") auth_token: String, @Body data: HashMap<String, String>): Call<BaseRes<ArrayList<BoostedModel>>>
    @POST("user/")
    fun boostProduct(@Header("HTTP_APPKEY") auth_token: String, @Body data: HashMap<String, String>): Call<BaseRes<ArrayList<BoostProductModel>>>
    @POST("user/")
    fun browse_Image(@Header("HTTP_APPKEY") auth_token: String, @Body data: HashMap<String, String>): Call<BaseRes<BrowseViewPager>>
    @POST("user/")
    fun browseCategory(@Header("HTTP_APPKEY") auth_token: String, @Body data: HashMap<String, String>): Call<BaseRes<ArrayList<BrowseCategorySeeAllModel>>>
    @POST("user/")
    fun productDetail(@Header("HTTP_APPKEY") auth_token: String, @Body data: HashMap<String, String>): Call<BaseRes<ProductDetail>>
    @POST("user/")
    fun reviewandrating(@Header("HTTP_APPKEY") auth_token: String, @Body data: HashMap<String, String>): Call<BaseRes<ArrayList<ReviewandRatingModel>>>
    @POST("user/")
    fun wishlsit(@Header("HTTP_APPKEY") auth_token: String, @Body data: HashMap<String, String>): Call<BaseRes<ArrayList<WishListModel>>>
    /**
     * Only the annotation names the header, so this value still goes out as HTTP_APPKEY even
     * though the parameter is called authorization.
     */
    @POST("user/")
    fun selectcategories(@Header("HTTP_APPKEY") authorization: String, @Body data: HashMap<String, String>): Call<BaseRes<ArrayList<Categories>>>
    @POST("user/")
    fun update_PhoneNumber(@Header("HTTP_APPKEY") auth_token: String, @Body data: HashMap<String, String>): Call<BaseRes<LoginResponseModel>>
    @POST("user/")
    fun chatUserApi(@Header("HTTP_APPKEY") auth_token: String, @Body data: HashMap<String, String>): Call<BaseRes<ArrayList<ChatScreenUserModel>>>
    @POST("user/")
    fun transactionApi(@Header("HTTP_APPKEY") auth_token: String, @Body data: HashMap<String, String>): Call<BaseRes<ArrayList<TransactionModel>>>
    @POST("user/")
    fun getCreditsApi(@Header("HTTP_APPKEY") auth_token: String, @Body data: HashMap<String, String>): Call<BaseRes<ArrayList<GetCreditsModel>>>
    @POST("user/")
    fun getCoinApi(@Header("HTTP_APPKEY") auth_token: String, @Body data: HashMap<String, String>): Call<BaseRes<getCoinsModel>>
    @POST("user/")
    fun recentSearch(@Header("HTTP_APPKEY") auth_token: String, @Body data: HashMap<String, String>): Call<BaseRes<ArrayList<RecentSearchModel>>>
    @POST("user/")
    fun notification(@Header("HTTP_APPKEY") auth_token: String, @Body data: HashMap<String, String>): Call<BaseRes<ArrayList<NotificationModel>>>
    @POST("user/")
    fun getSecureApi(@Header("HTTP_APPKEY") auth_token: String, @Body data: HashMap<String, String>): Call<BaseRes<getSecureKeyModel>>
    @POST("user/")
    fun updateDeviceToken(@Header("HTTP_APPKEY") auth_token: String, @Body data: HashMap<String, String>): Call<BaseRes<UpdateDeviceTokenResp>>
    @POST("user/")
    fun chatUserAceept(@Header("HTTP_APPKEY") auth_token: String, @Body data: HashMap<String, String>): Call<BaseRes<ChatUserModel>>

    /**
     * Retrofit skips a null chat_image, so the request then holds only the part map's fields. Each
     * RequestBody in the map becomes a form part named by its key.
     */
    @Multipart
    @POST("user/")
    fun chatImageApi(@Header("HTTP_APPKEY") auth_token: String,@PartMap map: HashMap<String, RequestBody>, @Part chat_image: MultipartBody.Part?): Call<BaseRes<ChatImageModel>>
    /**
     * As with chatImageApi, a null profile_image sends the text fields alone; the response is read
     * as LoginResponseModel.
     */
    @Multipart
    @POST("user/")
    fun uploadProfile(@Header("HTTP_APPKEY") auth_token: String,@PartMap map: HashMap<String, RequestBody>, @Part profile_image: MultipartBody.Part?): Call<BaseRes<LoginResponseModel>>
    /**
     * Each MultipartBody.Part in images is added in list order under the form name it was built
     * with; the Kotlin parameter name is never sent. Leaving images out passes null, which
     * Retrofit skips, and the response is read as a plain string inside BaseRes.
     */
    @Multipart
    @POST("user/")
    fun sellItem(@Header("HTTP_APPKEY") auth_token: String,
                 @PartMap map: HashMap<String, RequestBody>,
                 @Part images: List<MultipartBody.Part>? = null): Call<BaseRes<String>>
    /**
     * Sends the same request shape as sellItem, because a MultipartBody.Part carries its own name
     * and post_images never reaches the request. Any difference between the two comes from the
     * parts the caller builds.
     */
    @Multipart
    @POST("user/")
    fun sellItem1(@Header("HTTP_APPKEY") auth_token: String,
                 @PartMap map: HashMap<String, RequestBody>,
                 @Part post_images: List<MultipartBody.Part>? = null): Call<BaseRes<String>>
}
