/*
 * Holds the init reply; Gson sets canContinue from the "can_continue" flag.
 */
package com.ironsource.adapters.custom.bidstack.model

import com.google.gson.annotations.SerializedName

data class InitResponse(
    @SerializedName("can_continue")
    val canContinue: Boolean
)
