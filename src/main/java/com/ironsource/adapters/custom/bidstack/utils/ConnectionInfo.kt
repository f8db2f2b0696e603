/*
 * Reads device network details for request bodies: the carrier name from TelephonyManager and a
 * connection label from ConnectivityManager. Neither function returns null; each falls back to ""
 * or "unknown".
 */
package com.ironsource.adapters.custom.bidstack.utils

import android.Manifest.permission
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Build.VERSION_CODES
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat

/**
 * The network operator's name, "" when there is none.
 */
fun getCarrierName(context: Context): String =
    (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.networkOperatorName ?: ""

/**
 * "wifi", "cellular" or "ethernet" after the active network's transport, the three that
 * NetworkConnectionInterceptor accepts (before API 23, after the active network's type);
 * "unknown" otherwise and without ACCESS_NETWORK_STATE.
 */
fun getConnectionType(context: Context): String {
    // Checked first because reading the active network needs ACCESS_NETWORK_STATE. InitTest relies
    // on this and sees "unknown" until it grants the permission.
    if (ContextCompat.checkSelfPermission(context, permission.ACCESS_NETWORK_STATE) !=
        PackageManager.PERMISSION_GRANTED
    ) return "unknown"
    val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    @Suppress("DEPRECATION")
    if (Build.VERSION.SDK_INT < VERSION_CODES.M) return when (connectivityManager.activeNetworkInfo?.type) {
        ConnectivityManager.TYPE_WIFI -> "wifi"
        ConnectivityManager.TYPE_MOBILE -> "cellular"
        ConnectivityManager.TYPE_ETHERNET -> "ethernet"
        else -> "unknown"
    }
    val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
    return when {
        capabilities == null -> "unknown"
        // Wi-Fi is checked first, so a network with both Wi-Fi and cellular transports reports
        // "wifi".
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
        else -> "unknown"
    }
}
