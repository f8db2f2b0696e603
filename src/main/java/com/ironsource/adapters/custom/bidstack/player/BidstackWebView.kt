package com.ironsource.adapters.custom.bidstack.player

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ironsource.adapters.custom.bidstack.UserAgentListener
import org.json.JSONObject

/**
 * WebView that will be loaded to show the vast player
 */
@SuppressLint("SetJavaScriptEnabled")
class BidstackWebView(private val activity: Activity, playerJsInterface: PlayerJSInterface,vastUrl: String, private val isRewarded: Boolean): WebView(activity), VastPlayerAdCanPlayListener  {

    //Status flags for ad can play, only call play when both are true
    private var isLoaded = false
    private var isPlayerReady = false

    /**
     * Registers this view in the PlayerJSInterface singleton, replacing the listener of any
     * earlier webview.
     */
    init {
        Log.d(TAG, "Init webView...")

        //Listen for when the ad and player are ready to play
        PlayerJSInterface.setAdCanPlayListener(this)

        //add the custom web view client and chrome client
        this.webViewClient = BidstackWebViewClient(vastUrl)
        this.webChromeClient = BidstackWebChromeClient()

        //add webview settings
        val webSettings: WebSettings = this.settings
        // The player page and every control call (AdLoad, AdPlay, AdPause, AdResume) run through
        // JavaScript.
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true

        //add javascript interface
        addJavascriptInterface(playerJsInterface, "PlayerJSInterface")

        //request on screen focus for webview
        requestFocus()

        //Load html player response page
        Log.d(TAG, "load url...")
        // AdLoad is only sent from onPageFinished once this asset page has finished loading.
        loadUrl("file:///android_asset/BidstackVASTPlayer.html")
    }

    /**
     * async safe pause
     */
    override fun onPause() {
        // The script is told to pause before the WebView itself pauses, so the call can still
        // reach it.
        loadUrl("javascript:AdPause();")
        super.onPause()

    }

    /**
     * async safe resume
     */
    override fun onResume() {
        loadUrl("javascript:AdResume();")
        super.onResume()
    }

    override fun onAdLoaded() {
        isLoaded = true
        tryPlaying()
    }

    override fun onPlayerReady() {
        isPlayerReady = true
        tryPlaying()
    }

    /**
     * Tries to start playback, only invokes play if both player and ad is ready
     */
    private fun tryPlaying() {
        // The two callbacks can arrive in either order; whichever arrives second starts play. The
        // flags never reset, so a repeated callback calls AdPlay again.
        if (isLoaded && isPlayerReady) {
            // JavascriptInterface callbacks arrive off the UI thread, and WebView methods must run
            // on the UI thread.
            activity.runOnUiThread {
                // Written as a JS boolean literal, e.g. "javascript:AdPlay(true);".
                loadUrl("javascript:AdPlay(" + isRewarded + ");")
            }
        }
    }

    inner class BidstackWebViewClient(private val vastUrl: String) : WebViewClient() {

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            Log.d(TAG, "onPageFinished, $url")
            //if the main html page is loaded correctly, kick off the ad load sequence
            if (url == "file:///android_asset/BidstackVASTPlayer.html") {
                Log.d(
                    TAG, "onPageFinished " +
                            "call javascript:AdLoad(" + vastUrl + ")"
                )
                // quote the url as a JS string literal so it cannot break out of the call
                view?.loadUrl("javascript:SetIsAndroid(true); AdLoad(${JSONObject.quote(vastUrl)});")
            }
        }

        /**
         * Every navigation away from the player opens in an external app, or is dropped when no app
         * handles it, and returns true, so the WebView stays on the player page.
         */
        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest
        ): Boolean {
            val url = request.url
            val intent = Intent(
                Intent.ACTION_VIEW,
                url
            )
            try {
                view.context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Log.d(TAG, "no app to open $url")
            }
            return true
        }

        /**
         * Older-API overload with the same behaviour.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(url)
            )
            try {
                view.context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Log.d(TAG, "no app to open $url")
            }
            return true
        }

    }

    /**
     * handles chrome in webview behaviour
     */
    class BidstackWebChromeClient : WebChromeClient() {
        /**
         * A newly created ARGB_8888 bitmap is fully transparent, so nothing visible shows before
         * playback.
         */
        override fun getDefaultVideoPoster(): Bitmap? { //set default image, This is shown before we start playing a video
            return Bitmap.createBitmap(
                10, 10,
                Bitmap.Config.ARGB_8888
            )
        }
    }

    companion object {
        private const val TAG = "BDK_WEBVIEW_CLIENT"
    }



}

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
