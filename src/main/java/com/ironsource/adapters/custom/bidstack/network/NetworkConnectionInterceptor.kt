/*
 * OkHttp interceptor that blocks a request unless the device looks online. intercept asks
 * isConnected, which combines an optional ConnectivityManager transport check with a TCP socket
 * probe. On failure it throws NoConnectivityException instead of calling the next link; otherwise
 * the request continues unchanged.
 */
package com.ironsource.adapters.custom.bidstack.network

import android.Manifest.permission
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Build.VERSION_CODES
import androidx.annotation.RequiresApi
import androidx.annotation.RequiresPermission
import androidx.core.content.ContextCompat
import java.net.InetSocketAddress
import java.net.Socket
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

@Suppress("DEPRECATION")
class NetworkConnectionInterceptor(val context: Context) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // The probe runs on the thread executing the call and can block it for up to 1500 ms on
        // every request.
        if (!isConnected(context)) {
            throw NoConnectivityException()
        }
        val builder = chain.request().newBuilder()
        return chain.proceed(builder.build())
    }

    /**
     * Without ACCESS_NETWORK_STATE only the socket probe decides; with it, the active network must
     * also report Wi-Fi, cellular or Ethernet transport (before API 23: a Wi-Fi or mobile type).
     */
    private fun isConnected(context: Context): Boolean =
        if (hasAccessNetworkStatePermission(context))
            /**
             * && short-circuits, so no socket is opened when the active network reports none of
             * the accepted transports.
             */
            isConnectionOn(context) && ping()
        else ping()

    private fun ping(): Boolean = try {
        Socket().run {
            // Host and port come from the bidstack.pingHost and bidstack.pingPort system
            // properties, falling back to built-in defaults; connect gives up after 1500 ms.
            connect(InetSocketAddress(System.getProperty("bidstack.pingHost", "8.8.8.8"), System.getProperty("bidstack.pingPort", "53").toInt()), 1500)
            close()
        }
        true
    } catch (e: IOException) {
        false
    }

    @RequiresPermission(permission.ACCESS_NETWORK_STATE)
    private fun isConnectionOn(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // postApi23IsConnectionOn requires API 23, so older devices use the deprecated NetworkInfo
        // type check instead.
        return if (Build.VERSION.SDK_INT >= VERSION_CODES.M) connectivityManager.postApi23IsConnectionOn()
        else connectivityManager.preApi23IsConnectionOn()
    }

    private fun hasAccessNetworkStatePermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, permission.ACCESS_NETWORK_STATE) ==
                PackageManager.PERMISSION_GRANTED

    private fun ConnectivityManager.preApi23IsConnectionOn(): Boolean =
        activeNetworkInfo?.run { type == ConnectivityManager.TYPE_WIFI ||
                type == ConnectivityManager.TYPE_MOBILE
        } == true

    @RequiresApi(VERSION_CODES.M)
    private fun ConnectivityManager.postApi23IsConnectionOn(): Boolean =
        getNetworkCapabilities(activeNetwork)?.run {
            // A null active network or null capabilities yields false through the == true
            // comparison.
            hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        } == true

}
