/*
 * Describes the device for request bodies; Gson uses each SerializedName key, so renaming a Kotlin
 * property leaves the JSON keys unchanged.
 */
package com.ironsource.adapters.custom.bidstack.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is a String except screen, which nests a Screen object under the "screen" key.
 */
data class Device(
    @SerializedName("manufacturer")
    val manufacturer: String,

    @SerializedName("model")
    val model: String,

    @SerializedName("os_type")
    val osType: String,

    @SerializedName("os_version")
    val osVersion: String,

    @SerializedName("language")
    val language: String,

    @SerializedName("carrier")
    val carrier: String,

    @SerializedName("connection_type")
    val connectionType: String,

    @SerializedName("user_agent")
    val userAgent: String,

    @SerializedName("advertising_id")
    val advetisingId: String,

    @SerializedName("screen")
    val screen: Screen
)
