/*
 * Holds an ad request body; Gson writes each property under the snake_case key in its
 * SerializedName and nests Device under "device".
 */
package com.ironsource.adapters.custom.bidstack.model

import com.google.gson.annotations.SerializedName

data class AdRequesst(
    @SerializedName("ad_unit_id")
    val adUnitId: String,

    @SerializedName("adapter_version")
    val adapterVersion: String,

    @SerializedName("app_version")
    val appVersion: String,

    @SerializedName("app_bundle")
    val appBundle: String,

    @SerializedName("device")
    val device: Device
)
