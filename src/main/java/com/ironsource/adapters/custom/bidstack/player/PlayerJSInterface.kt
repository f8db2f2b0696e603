/*
 * Singleton bridge that the player page calls through the WebView's JavaScript interface,
 * forwarding each event to whichever listeners were last registered. The listener fields are
 * process-wide state shared by every WebView using this object, so each setter replaces the
 * previous listener and should run before the page loads. Error, load-error and stop events are
 * terminal: they notify, fire the close listener, then clear all listeners, so later events are
 * dropped until listeners are set again.
 */
package com.ironsource.adapters.custom.bidstack.player

import android.util.Log
import android.webkit.JavascriptInterface

/**
 * Interface to wrap calls from the HTML player to the relevant functions
 */
object PlayerJSInterface {

    init {
        Log.d(TAG, "init PlayerJSInterface")

    }

    private const val TAG = "BDK_VastPlayer"
    /**
     * Receives every player event; while null, events are only logged.
     */
    private var playerEventListener: VastPlayerEventListener? = null
    private var adCanPlayListener: VastPlayerAdCanPlayListener? = null
    private var url: String? = null
    private var adCloseListener: VastPlayerAdCloseListener? = null

    fun setAdUrl(adUrl: String) {
        url = adUrl
    }

    fun setPlayerEventListener(listener: VastPlayerEventListener) {
        Log.d(TAG, "adding Listener: ${listener.hashCode()}")
        playerEventListener = listener
    }

    fun setAdCloseListener(listener: VastPlayerAdCloseListener) {
        adCloseListener = listener
    }

    fun setAdCanPlayListener(listener: VastPlayerAdCanPlayListener) {
        adCanPlayListener = listener
    }

    @JavascriptInterface
    fun logMessage(message: String) {
        Log.d(TAG, message)
    }

    @JavascriptInterface
    fun onPlayerReady() {
        Log.d(TAG, "message from js: player ready")
        playerEventListener?.onPlayerReady()
        // Both listeners hear readiness; BidstackWebView starts playback only once it has seen
        // this and onAdLoaded, in either order.
        adCanPlayListener?.onPlayerReady()
    }

    @JavascriptInterface
    fun onAdLoaded() {
        Log.d(TAG, "message from js: onAdLoaded")
        playerEventListener?.onAdLoaded()
        adCanPlayListener?.onAdLoaded()
    }

    @JavascriptInterface
    fun onAdLoadError(message: String) {
        Log.d(TAG, "message from js: AdError: $message")
        playerEventListener?.onAdLoadError(message)
        adCloseListener?.onAdClosed()

        // Clearing after notifying means a second error or stop from the page reaches no listener.
        playerEventListener = null
        adCloseListener = null
        adCanPlayListener = null
    }

    @JavascriptInterface
    fun onAdStarted() {
        Log.d(TAG, "message from js: AdStarted")
        playerEventListener?.onAdStarted()
    }

    @JavascriptInterface
    fun onAdStopped() {
        Log.d(TAG, "message from js: AdStopped")
        playerEventListener?.onAdStopped()
        adCloseListener?.onAdClosed()

        playerEventListener = null
        adCloseListener = null
        adCanPlayListener = null
    }

    @JavascriptInterface
    fun onAdVideoStart() {
        Log.d(TAG, "message from js: AdVideoStart")
        playerEventListener?.onAdVideoStart()
    }

    @JavascriptInterface
    fun onAdVideoComplete() {
        Log.d(TAG, "message from js: AdVideoComplete")
        playerEventListener?.onAdVideoComplete()
    }

    @JavascriptInterface
    fun onAdClickThru() {
        Log.d(TAG, "message from js: AdClickThru")
        playerEventListener?.onAdClickThru()
    }

    @JavascriptInterface
    fun onAdImpression() {
        Log.d(TAG, "message from js: AdImpression")
        playerEventListener?.onAdImpression()
    }

    @JavascriptInterface
    fun onAdError(message: String) {
        Log.d(TAG, "message from js: AdError: $message")
        playerEventListener?.onAdError(message)
        adCloseListener?.onAdClosed()

        playerEventListener = null
        adCloseListener = null
        adCanPlayListener = null
    }

    @JavascriptInterface
    fun onPlayerUserClose() {
        Log.d(TAG, "message from js: onPlayerUserClose")
        // Unlike stop and error, a user close keeps all listeners registered and does not fire the
        // close listener.
        playerEventListener?.onAdClose()
    }

}
