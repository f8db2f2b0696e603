/*
 * Holds the init request body: the fields of AdRequesst without ad_unit_id, with Device nested
 * under "device".
 */
package com.ironsource.adapters.custom.bidstack.model

import com.google.gson.annotations.SerializedName

data class InitRequest(
    @SerializedName("adapter_version")
    val adapterVersion: String,

    @SerializedName("app_version")
    val appVersion: String,

    @SerializedName("app_bundle")
    val appBundle: String,

    @SerializedName("device")
    val device: Device
)
