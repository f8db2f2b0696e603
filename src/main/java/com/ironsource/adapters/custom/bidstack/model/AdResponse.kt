/*
 * Holds an ad response read by Gson: a request id and a VAST URL.
 */
package com.ironsource.adapters.custom.bidstack.model

import com.google.gson.annotations.SerializedName

data class AdResponse(
    @SerializedName("ad_request_id")
    val adRequestId: String,

    @SerializedName("vast_url")
    val vastUrl: String
)
