/*
 * Full-screen activity that hosts one ad. It reads the VAST URL and rewarded flag from its intent,
 * builds the player web view with the shared JS interface, and registers itself to be told when
 * the ad closes, at which point it finishes. Back presses go to the web view instead of closing
 * the activity, and pause and resume are passed on to the web view.
 */
package com.ironsource.adapters.custom.bidstack;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.ironsource.adapters.custom.bidstack.player.BidstackWebView;
import com.ironsource.adapters.custom.bidstack.player.PlayerJSInterface;
import com.ironsource.adapters.custom.bidstack.player.VastPlayerAdCloseListener;

public class BidstackInterstitialActivity extends Activity implements VastPlayerAdCloseListener {

    private static final String TAG = "BDK_BidstackInterstitialActivity";
    BidstackWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this comes before the view
        // is attached.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final String vastUrl = getIntent().getStringExtra("VAST_URL");
        // A missing extra means the ad is treated as not rewarded.
        final boolean isRewarded = getIntent().getBooleanExtra("IS_REWARDED", false);
        webView = new BidstackWebView(
                this,
                PlayerJSInterface.INSTANCE,
                vastUrl,
                isRewarded
        );
        // Replaces any earlier close listener on the shared interface, so only this activity is
        // finished when the ad closes.
        PlayerJSInterface.INSTANCE.setAdCloseListener(this);
        setContentView(webView);
    }

    @Override
    public void onAdClosed() {
        Log.d(TAG, "received onAdClosed; closing activity");
        // Cleared so the onPause, onResume and onBackPressed calls during finishing skip the web view.
        webView = null;
        finish(); // close activity
    }

    @Override
    public void onBackPressed() {
        // Back only moves the web view's history; the activity ends only through onAdClosed.
        if (webView != null) {
            webView.goBack();
        }
    }

    @Override
    protected void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (webView != null) {
            webView.onResume();
        }
        super.onResume();
    }
}
