/*
 * Both functions read the context's resource display metrics, in pixels; InitTest only checks that
 * the width is positive.
 */
package com.ironsource.adapters.custom.bidstack.utils

import android.content.Context

/**
 * The display's size in pixels, sent as the Screen of the init and ad requests.
 */
fun getDisplayWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

fun getDisplayHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
