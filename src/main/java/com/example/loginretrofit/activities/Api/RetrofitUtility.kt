package com.example.loginretrofit.activities.Api

import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit client for the marketplace API. The base URL is read from the
 * `alvezo.api.url` system property, so a run can point it at another server.
 */
object RetrofitUtility {
    /**
     * Used only when the system property is unset.
     */
    private const val BASE_URL = "http://203.0.113.10/marketplace/api/v1/"

    /**
     * A new client is built on every call, so a change to the property applies from the next
     * request on.
     */
    @JvmStatic
    fun getRetrofitInstance(): Retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("alvezo.api.url", BASE_URL)!!)
        .addConverterFactory(GsonConverterFactory.create())
        // callbacks on the main thread, as the screens update their views from them
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .build()

    /**
     * Calls getRetrofitInstance, so every read builds a fresh client too.
     */
    val retrofitInstance: Retrofit @JvmName("retrofit") get() = getRetrofitInstance()
}
