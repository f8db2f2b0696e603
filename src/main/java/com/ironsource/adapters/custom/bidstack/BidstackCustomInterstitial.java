/*
 * Loads and shows interstitial ads for the shared adapter. loadAd builds an ad request from the
 * adapter's bundle, device and version, sends it through the adapter's API service, and keeps the
 * returned VAST URL and an availability flag. When that flag is set, showAd registers this object
 * as the player's event listener, starts the full-screen player activity with the URL and a
 * non-rewarded flag, and clears the flag, so one load allows one show. The player then reports
 * impression, click, stop and error events, which this class passes to the listener from the
 * latest loadAd.
 */
package com.ironsource.adapters.custom.bidstack;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ironsource.adapters.custom.bidstack.model.AdRequesst;
import com.ironsource.adapters.custom.bidstack.model.AdResponse;
import com.ironsource.adapters.custom.bidstack.player.PlayerJSInterface;
import com.ironsource.adapters.custom.bidstack.player.VastPlayerEventListener;
import com.ironsource.mediationsdk.adunit.adapter.BaseInterstitial;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.model.NetworkSettings;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BidstackCustomInterstitial extends BaseInterstitial<BidstackCustomAdapter> implements VastPlayerEventListener {

    private static final String TAG = "BDK_BidstackCustomInterstitial";

    private boolean isAdAvailable = false;
    private String vastUrl;
    /**
     * Comes from the latest loadAd; the player callbacks below report through it, not through the
     * listener passed to showAd.
     */
    public InterstitialAdListener adListener;
    private BidstackCustomAdapter adapter;
    Intent intent;
    /**
     * The activity from the latest loadAd; showAd uses it to start the player activity.
     */
    Activity callingActivity;

    public BidstackCustomInterstitial(NetworkSettings networkSettings) {
        super(networkSettings);
        Log.d(TAG, "Init Interstitial: " + this.hashCode());
        // The adapter reference is taken once, but its appBundle, device and apiService are read
        // each time loadAd runs.
        adapter = getNetworkAdapter();
    }

    @Override
    public void loadAd(AdData adData, Activity activity, InterstitialAdListener adListener) {
        Log.d(TAG, "IS interstitial.loadAd: " + this.hashCode());

        this.adListener = adListener;
        this.callingActivity = activity;

        // adUnitId must be present in the configuration, or toString throws before any request is
        // sent.
        String adUnitId = adData.getConfiguration().get("adUnitId").toString();
        // getAppVersion runs its reflective lookup again on every load.
        AdRequesst adRequest = new AdRequesst(adUnitId, adapter.getAdapterVersion(), adapter.getAppVersion(), adapter.appBundle, adapter.device);
        adapter.apiService.requestAd(adRequest).enqueue(new Callback<AdResponse>() {

            @Override
            public void onResponse(Call<AdResponse> call, Response<AdResponse> response) {
                Log.d(TAG, "loadAd onResponse success: " + response.isSuccessful());
                // Only a transport failure or a show clears isAdAvailable. A non-200 reply leaves it
                // as it was.
                if (response.isSuccessful() && response.code() == 200 && response.body() != null) {
                    isAdAvailable = true;
                    vastUrl = response.body().getVastUrl();
                    Log.d(TAG, "vast url received: " + vastUrl);
                    BidstackCustomInterstitial.this.adListener.onAdLoadSuccess();
                } else {
                    Log.d(TAG, "loadAd onResponse fail");
                    BidstackCustomInterstitial.this.adListener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, 1, "TODO: test error");
                }

            }

            @Override
            public void onFailure(Call<AdResponse> call, Throwable t) {
                Log.d(TAG, "loadAd onFailure");
                isAdAvailable = false;
                BidstackCustomInterstitial.this.adListener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, 1, "TODO: test error");
            }
        });
    }

    @Override
    public void showAd(AdData adData, InterstitialAdListener adListener) {
        Log.d(TAG, "IS interstitial.showAd: " + this.hashCode());
        if (isAdAvailable) {
            // The player keeps a single event listener, so from this point its events come to this
            // instance.
            PlayerJSInterface.INSTANCE.setPlayerEventListener(this);
            Log.d(TAG, "interstitial available, launching BDKInterstitialActivity");
            intent = new Intent(callingActivity, BidstackInterstitialActivity.class);
            intent.putExtra("VAST_URL", vastUrl);
            intent.putExtra("IS_REWARDED", false);
            callingActivity.startActivity(intent);
            // Cleared right after launch, so a second showAd without a new load takes the failure
            // branch.
            isAdAvailable = false;
        } else {
            Log.d(TAG, "interstitial not available");
            // This failure goes to the listener passed to showAd, not to the stored one.
            adListener.onAdShowFailed(1, "onAdShowFailed interstitial test message");
        }
    }

    @Override
    public boolean isAdAvailable(AdData adData) {
        return isAdAvailable;
    }

    @Override
    public void onPlayerReady() {
        // no-op
    }

    @Override
    public void onAdVideoStart() {
        // no-op
    }

    @Override
    public void onAdVideoComplete() {
        // no-op
    }

    @Override
    public void onAdClose() {
        // no-op
    }

    @Override
    public void onAdError(String text) {
        Log.d(TAG, "interstitial onAdError calling IS.onAdShowFailed");
        // Player errors after launch count as show failures, with code 1.
        adListener.onAdShowFailed(1, "onAdShowFailed " + text);
    }

    @Override
    public void onAdImpression() {
        Log.d(TAG, "interstitial onAdImpression calling IS.onAdOpened"+hashCode());
        // The player's impression event is what the mediation layer sees as the ad opening.
        adListener.onAdOpened();
    }

    @Override
    public void onAdStarted() {
        // no-op
    }

    @Override
    public void onAdClickThru() {
        Log.d(TAG, "interstitial onAdClickThru calling IS.onAdClicked"+hashCode());
        adListener.onAdClicked();
    }

    @Override
    public void onAdStopped() {
        Log.d(TAG, "interstitial onAdStopped calling IS.onAdClosed"+hashCode());
        // The player's stop event is reported as the ad closing.
        adListener.onAdClosed();
    }

    @Override
    public void onAdLoaded() {
        // no-op
    }

    @Override
    public void onAdLoadError(String error) {
        Log.d(TAG, "interstitial onAdLoadError calling IS.onAdClosed"+this.hashCode());
        // A load error from the player uses code 2, which keeps it apart from the code 1 used when
        // the ad request fails.
        adListener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, 2, error);
    }
}
