/*
 * Builds a Retrofit implementation of the given service interface for one base URL. It converts
 * bodies with Gson and sends calls through an OkHttp client with connectivity and header
 * interceptors, and it keeps the given key in apiKeyIS.
 */
package com.ironsource.adapters.custom.bidstack.network

import android.content.Context
import android.util.Log
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

const val DEV_URL = "https://server-dev.adserver.example/"
const val PROD_URL = "https://server.adserver.example/"

const val TAG = "BDK_NETWORK"

var apiKeyIS:String = ""

fun <T> createRetrofitService(context:Context, baseUrl: String, apiKey: String, clazz: Class<T>): T {

    Log.d(TAG, "Creating networking client for baseUrl: $baseUrl")
    // Stored globally so HeaderInterceptor can read it; each call overwrites the key used by every
    // client already built.
    apiKeyIS=apiKey
    // Interceptors run in the order added, so the connectivity check aborts a call before any
    // header work or request is sent.
    val httpClient: OkHttpClient.Builder = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .writeTimeout(20, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(NetworkConnectionInterceptor(context))
        .addInterceptor(HeaderInterceptor())

    val okClient = httpClient.build()

    // baseUrl must end in "/" or Retrofit throws IllegalArgumentException; both constants here do.
    val retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    // clazz must be an interface; Retrofit's create throws IllegalArgumentException for a class.
    return retrofit.create(clazz)
}
