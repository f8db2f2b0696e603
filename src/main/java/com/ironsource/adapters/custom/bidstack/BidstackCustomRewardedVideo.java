/*
 * Loads and shows rewarded video ads for the shared adapter, in the same way as the interstitial
 * class. loadAd sends an ad request built from the adapter's bundle, device and version through
 * the adapter's API service, and stores the VAST URL and an availability flag. showAd registers
 * this object with the shared player interface, launches the player activity with the rewarded
 * flag set, and clears availability. Player events go to the listener from the latest loadAd, and
 * completion of the video grants the reward.
 */
package com.ironsource.adapters.custom.bidstack;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ironsource.adapters.custom.bidstack.model.AdRequesst;
import com.ironsource.adapters.custom.bidstack.model.AdResponse;
import com.ironsource.adapters.custom.bidstack.player.PlayerJSInterface;
import com.ironsource.adapters.custom.bidstack.player.VastPlayerEventListener;
import com.ironsource.mediationsdk.adunit.adapter.BaseRewardedVideo;
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.model.NetworkSettings;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BidstackCustomRewardedVideo extends BaseRewardedVideo<BidstackCustomAdapter> implements VastPlayerEventListener {

    public static final String TAG = "BDK_BidstackCustomRewardedVideo";

    private boolean isAdAvailable = false;
    private String vastUrl;
    /**
     * Comes from the latest loadAd; all player callbacks, including the reward, report through it.
     */
    public RewardedVideoAdListener adListener;
    private BidstackCustomAdapter adapter;
    Intent intent;
    Activity callingActivity;

    public BidstackCustomRewardedVideo(NetworkSettings networkSettings) {
        super(networkSettings);
        Log.d(TAG, "Init Rewarded: " + this.hashCode());
        // The adapter is taken once; its request fields are read fresh on each load.
        adapter = getNetworkAdapter();
    }

    @Override
    public void loadAd(AdData adData, Activity activity, RewardedVideoAdListener adListener) {
        Log.d(TAG, "IS rewarded.loadAd: " + this.hashCode());
        this.adListener = adListener;
        this.callingActivity = activity;
        // A missing adUnitId makes toString throw before any request is sent.
        String adUnitId = adData.getConfiguration().get("adUnitId").toString();
        AdRequesst adRequest = new AdRequesst(adUnitId, adapter.getAdapterVersion(), adapter.getAppVersion(), adapter.appBundle, adapter.device);
        adapter.apiService.requestAd(adRequest).enqueue(new Callback<AdResponse>() {

            @Override
            public void onResponse(Call<AdResponse> call, Response<AdResponse> response) {
                Log.d(TAG, "loadAd onResponse success: " + response.isSuccessful());
                // Only a 200 reply with a body counts as a fill. A non-200 reply reports failure
                // but leaves isAdAvailable as it was, while a transport failure below clears it.
                if (response.isSuccessful() && response.code() == 200 && response.body() != null) {
                    isAdAvailable = true;
                    vastUrl = response.body().getVastUrl();
                    Log.d(TAG, "vast url received: " + vastUrl);
                    BidstackCustomRewardedVideo.this.adListener.onAdLoadSuccess();
                } else {
                    Log.d(TAG, "loadAd onResponse fail");
                    BidstackCustomRewardedVideo.this.adListener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, 1, "TODO: test error");
                }
            }

            @Override
            public void onFailure(Call<AdResponse> call, Throwable t) {
                Log.d(TAG, "loadAd onFailure");
                isAdAvailable = false;
                BidstackCustomRewardedVideo.this.adListener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, 1, "TODO: test error");
            }
        });
    }

    @Override
    public void showAd(AdData adData, RewardedVideoAdListener adListener) {
        Log.d(TAG, "IS rewarded.showAd: " + this.hashCode());
        if (isAdAvailable) {
            // The player holds one event listener, so this instance now gets its events in place
            // of any earlier ad object.
            PlayerJSInterface.INSTANCE.setPlayerEventListener(this);
            Log.d(TAG, "rewarded available, launching BDKInterstitialActivity");
            intent = new Intent(callingActivity, BidstackInterstitialActivity.class);
            intent.putExtra("VAST_URL", vastUrl);
            // The activity reads this flag when it builds the player web view.
            intent.putExtra("IS_REWARDED", true);
            callingActivity.startActivity(intent);
            // Cleared so each successful load allows only one show.
            isAdAvailable = false;
        } else {
            Log.d(TAG, "rewarded not available");
            // This goes to the listener passed to showAd, not to the stored one.
            adListener.onAdShowFailed(1, "onAdShowFailed rewarded test message");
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
        Log.d(TAG, "rewarded onAdVideoComplete calling IS.onAdRewarded"+this.hashCode());
        // The reward is granted when the video completes, not when it is closed; closing early
        // before completion sends no reward.
        adListener.onAdRewarded();
    }

    @Override
    public void onAdClose() {
        // no-op
    }

    @Override
    public void onAdError(String text) {
        Log.d(TAG, "rewarded onAdError calling IS.onAdShowFailed");
        // Player errors after launch are reported as show failures with code 1.
        adListener.onAdShowFailed(1, "onAdShowFailed " + text);
    }

    @Override
    public void onAdImpression() {
        Log.d(TAG, "rewarded onAdImpression calling IS.onAdOpened"+this.hashCode());
        // The player's impression event is reported as the ad opening.
        adListener.onAdOpened();
    }

    @Override
    public void onAdStarted() {
        // no-op
    }

    @Override
    public void onAdClickThru() {
        Log.d(TAG, "rewarded onAdClickThru calling IS.onAdClicked"+this.hashCode());
        adListener.onAdClicked();
    }

    @Override
    public void onAdStopped() {
        Log.d(TAG, "rewarded onAdStopped calling IS.onAdClosed"+this.hashCode());
        // The player's stop event is reported as the ad closing.
        adListener.onAdClosed();
    }

    @Override
    public void onAdLoaded() {
        // no-op
    }

    @Override
    public void onAdLoadError(String error) {
        Log.d(TAG, "rewarded onAdLoadError calling IS.onAdClosed"+this.hashCode());
        // Player load errors use code 2, while request failures during loadAd use code 1.
        adListener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, 2, error);
    }
}
