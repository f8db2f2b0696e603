/*
 * Runs a rewarded unit through init, load, show and close against StubAdServer. It reuses
 * InterstitialTest.showPlayer because a rewarded show starts the same
 * BidstackInterstitialActivity. The differences from the interstitial flow are the IS_REWARDED
 * extra, the AdPlay(true) call and onAdRewarded once the video completes.
 */
package com.ironsource.adapters.custom.bidstack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ironsource.adapters.custom.bidstack.player.PlayerJSInterface;
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RewardedVideoTest extends AdapterTestCase {

    @Test
    public void loadsShowsAndRewards() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        RewardedVideoAdListener listener = mock(RewardedVideoAdListener.class);
        BidstackCustomRewardedVideo rewarded = new BidstackCustomRewardedVideo(settings);
        // This unit's own adapter is initialised and awaited, so the load does not start before
        // init has succeeded.
        verify(init(rewarded.getNetworkAdapter(), API_KEY), timeout(5000)).onInitSuccess();

        rewarded.loadAd(adData("adUnitId", AD_UNIT), caller, listener);
        verify(listener, timeout(5000)).onAdLoadSuccess();
        assertTrue(rewarded.isAdAvailable(null));
        // Discards init's request so that the next one taken is the ad request.
        stub.server.takeRequest();
        assertTrue(stub.server.takeRequest().getBody().readUtf8().contains("\"ad_unit_id\":\"unit-1\""));

        rewarded.showAd(adData("adUnitId", AD_UNIT), listener);
        // The default is false, so a missing IS_REWARDED extra fails the check.
        assertTrue(shadowOf(caller).peekNextStartedActivity().getBooleanExtra("IS_REWARDED", false));
        BidstackInterstitialActivity activity =
                InterstitialTest.showPlayer(caller, stub.server.url("/vast/unit-1-1").toString()).get();
        assertEquals("javascript:AdPlay(true);", shadowOf(activity.webView).getLastLoadedUrl());

        PlayerJSInterface.INSTANCE.onAdImpression();
        verify(listener).onAdOpened();
        // onAdRewarded is expected on video completion, before onAdStopped closes the ad.
        PlayerJSInterface.INSTANCE.onAdVideoComplete();
        verify(listener).onAdRewarded();
        PlayerJSInterface.INSTANCE.onAdStopped();
        verify(listener).onAdClosed();
        assertTrue(activity.isFinishing());

        // The rewarded ad is used up: showing it again fails instead of replaying it.
        assertFalse(rewarded.isAdAvailable(null));
        rewarded.showAd(adData("adUnitId", AD_UNIT), listener);
        // Verified once: this is the listener's first show failure, since this test never showed
        // before loading.
        verify(listener).onAdShowFailed(eq(1), anyString());
    }
}
