@file:JvmName("BidstackWebViewKt")

package com.ironsource.adapters.custom.bidstack.player

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.ironsource.adapters.custom.bidstack.UserAgentListener

/**
 * The WebView must be created on the main thread. The listener runs there synchronously, or later
 * through the main looper, never on the calling thread.
 */
fun getUserAgent(context: Context, listener: UserAgentListener) {
    val mainLooper = Looper.getMainLooper()

    // Check if current thread is main thread
    if (mainLooper.thread == Thread.currentThread()) {
        val userAgent = WebView(context).settings.userAgentString
        listener.onUserAgentRetrieved(userAgent)
    } else {
        // If not on main thread, post to the UI thread
        Handler(mainLooper).post {
            val userAgent = WebView(context).settings.userAgentString
            listener.onUserAgentRetrieved(userAgent)
        }
    }
}
