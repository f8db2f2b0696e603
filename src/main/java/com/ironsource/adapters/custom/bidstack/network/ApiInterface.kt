/*
 * Retrofit endpoints for the ad service; each posts a JSON body and returns an unexecuted Call for
 * the caller to run.
 */
package com.ironsource.adapters.custom.bidstack.network

import com.ironsource.adapters.custom.bidstack.model.AdRequesst
import com.ironsource.adapters.custom.bidstack.model.AdResponse
import com.ironsource.adapters.custom.bidstack.model.InitRequest
import com.ironsource.adapters.custom.bidstack.model.InitResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface ApiInterface {

    /**
     * Both paths start with a slash, so Retrofit resolves them against the host root of the base
     * URL and drops any path the base URL carries.
     */
    @Headers("Content-Type: application/json")
    @POST("/ironsource-adapter/init")
    fun init(@Body initRequest: InitRequest): Call<InitResponse>

    @Headers("Content-Type: application/json")
    @POST("/vast/ad")
    fun requestAd(@Body adRequest: AdRequesst): Call<AdResponse>

}
