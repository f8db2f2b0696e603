/*
 * Holds screen width and height as Int, nested in Device under "screen".
 */
package com.ironsource.adapters.custom.bidstack.model

import com.google.gson.annotations.SerializedName

data class Screen(
    @SerializedName("width")
    val width: Int,

    @SerializedName("height")
    val height: Int
)
