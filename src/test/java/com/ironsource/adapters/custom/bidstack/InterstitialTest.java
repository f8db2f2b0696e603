/*
 * Exercises the interstitial unit from load to close against StubAdServer. showPlayer, which
 * RewardedVideoTest shares, takes the intent showAd started and runs BidstackInterstitialActivity
 * through create and resume. It then plays the page's side up to onAdLoaded, checking each URL the
 * web view loads. The tests then fire player events and check the listener, whether the activity
 * finishes and whether the unit still reports an ad.
 */
package com.ironsource.adapters.custom.bidstack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;

import com.ironsource.adapters.custom.bidstack.player.PlayerJSInterface;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class InterstitialTest extends AdapterTestCase {
    static final String PLAYER_PAGE = "file:///android_asset/BidstackVASTPlayer.html";

    /**
     * JUnit makes a new instance per test, so each test gets its own caller activity and mock
     * listener.
     */
    Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
    InterstitialAdListener listener = mock(InterstitialAdListener.class);

    /**
     * Waits only for init. The load's outcome reaches the same listener later, so callers verify
     * onAdLoadSuccess or onAdLoadFailed with a timeout.
     */
    BidstackCustomInterstitial loaded(String adUnitId) {
        BidstackCustomInterstitial interstitial = new BidstackCustomInterstitial(settings);
        verify(init(interstitial.getNetworkAdapter(), API_KEY), timeout(5000)).onInitSuccess();
        interstitial.loadAd(adData("adUnitId", adUnitId), caller, listener);
        return interstitial;
    }

    /** Starts the activity that showAd asked for, and plays the page's part up to AdPlay. */
    static ActivityController<BidstackInterstitialActivity> showPlayer(Activity caller, String vastUrl) {
        // Removes the started intent; tests that inspect it first use peekNextStartedActivity,
        // which leaves it in place for this call.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(BidstackInterstitialActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(vastUrl, intent.getStringExtra("VAST_URL"));
        ActivityController<BidstackInterstitialActivity> controller =
                Robolectric.buildActivity(BidstackInterstitialActivity.class, intent).create();
        BidstackInterstitialActivity activity = controller.get();
        assertEquals(PLAYER_PAGE, shadowOf(activity.webView).getLastLoadedUrl());
        controller.start().resume();
        activity.webView.getWebViewClient().onPageFinished(activity.webView, PLAYER_PAGE);
        // The VAST URL is passed with every "/" escaped: a path /vast/unit-1-1 appears as
        // \/vast\/unit-1-1 inside the AdLoad call.
        assertEquals("javascript:SetIsAndroid(true); AdLoad(\"" + vastUrl.replace("/", "\\/") + "\");",
                shadowOf(activity.webView).getLastLoadedUrl());
        PlayerJSInterface.INSTANCE.onPlayerReady();
        PlayerJSInterface.INSTANCE.onAdLoaded();
        return controller;
    }

    @Test
    public void loadsAndShowsAd() throws Exception {
        BidstackCustomInterstitial interstitial = new BidstackCustomInterstitial(settings);
        interstitial.showAd(adData("adUnitId", AD_UNIT), listener);
        // Verified without a timeout, so the failure with code 1 must come before showAd returns.
        verify(listener).onAdShowFailed(eq(1), anyString());

        interstitial = loaded(AD_UNIT);
        verify(listener, timeout(5000)).onAdLoadSuccess();
        assertTrue(interstitial.isAdAvailable(null));
        // The first recorded request is init's; the second is the ad request carrying the ad unit
        // id.
        stub.server.takeRequest();
        assertTrue(stub.server.takeRequest().getBody().readUtf8().contains("\"ad_unit_id\":\"unit-1\""));

        interstitial.showAd(adData("adUnitId", AD_UNIT), listener);
        // StubAdServer numbers ad requests from 1 for each server, so the first load of unit-1 in
        // a test gets the id unit-1-1.
        String vastUrl = stub.server.url("/vast/unit-1-1").toString();
        // The default is true, so a missing IS_REWARDED extra also fails the check.
        assertFalse(shadowOf(caller).peekNextStartedActivity().getBooleanExtra("IS_REWARDED", true));
        BidstackInterstitialActivity activity = showPlayer(caller, vastUrl).get();
        assertEquals("javascript:AdPlay(false);", shadowOf(activity.webView).getLastLoadedUrl());

        PlayerJSInterface.INSTANCE.onAdImpression();
        // Checked without a timeout, so each player event must reach the listener before the
        // interface call returns.
        verify(listener).onAdOpened();
        PlayerJSInterface.INSTANCE.onAdClickThru();
        verify(listener).onAdClicked();
        // A click-through link that no installed app opens leaves the player on its page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebResourceRequest link = mock(WebResourceRequest.class);
        when(link.getUrl()).thenReturn(Uri.parse("market://details?id=advertised.app"));
        assertTrue(activity.webView.getWebViewClient().shouldOverrideUrlLoading(activity.webView, link));
        PlayerJSInterface.INSTANCE.onAdStopped();
        verify(listener).onAdClosed();
        assertTrue(activity.isFinishing());

        // The shown ad is used up: a second show needs a new load.
        assertFalse(interstitial.isAdAvailable(null));
        interstitial.showAd(adData("adUnitId", AD_UNIT), listener);
        // times(2) also counts the failed show at the start of the test.
        verify(listener, times(2)).onAdShowFailed(eq(1), anyString());
    }

    @Test
    public void unknownAdUnitIsNoFill() {
        BidstackCustomInterstitial interstitial = loaded("unit-unknown");
        // "unit-unknown" is not in StubAdServer's set, so the server answers 204 with no body,
        // which is expected as no fill.
        verify(listener, timeout(5000)).onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, 1, "TODO: test error");
        assertFalse(interstitial.isAdAvailable(null));
    }

    @Test
    public void playerErrorsReachListener() {
        BidstackCustomInterstitial interstitial = loaded(AD_UNIT);
        verify(listener, timeout(5000)).onAdLoadSuccess();
        String vastUrl = stub.server.url("/vast/unit-1-1").toString();

        interstitial.showAd(adData("adUnitId", AD_UNIT), listener);
        BidstackInterstitialActivity activity = showPlayer(caller, vastUrl).get();
        // A player error during a show is expected as onAdShowFailed with the message prefixed,
        // and the activity finishing.
        PlayerJSInterface.INSTANCE.onAdError("decode failed");
        verify(listener).onAdShowFailed(1, "onAdShowFailed decode failed");
        assertTrue(activity.isFinishing());

        // The server's counter keeps going, so this second ad request gets unit-1-2, and times(2)
        // counts both load successes.
        interstitial.loadAd(adData("adUnitId", AD_UNIT), caller, listener);
        verify(listener, timeout(5000).times(2)).onAdLoadSuccess();
        interstitial.showAd(adData("adUnitId", AD_UNIT), listener);
        activity = showPlayer(caller, stub.server.url("/vast/unit-1-2").toString()).get();
        PlayerJSInterface.INSTANCE.onAdLoadError("no MediaFile");
        verify(listener).onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, 2, "no MediaFile");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseAndResumeReachPage() {
        BidstackCustomInterstitial interstitial = loaded(AD_UNIT);
        verify(listener, timeout(5000)).onAdLoadSuccess();
        interstitial.showAd(adData("adUnitId", AD_UNIT), listener);
        ActivityController<BidstackInterstitialActivity> controller =
                showPlayer(caller, stub.server.url("/vast/unit-1-1").toString());
        BidstackInterstitialActivity activity = controller.get();

        controller.pause();
        assertEquals("javascript:AdPause();", shadowOf(activity.webView).getLastLoadedUrl());
        controller.resume();
        assertEquals("javascript:AdResume();", shadowOf(activity.webView).getLastLoadedUrl());
    }
}
