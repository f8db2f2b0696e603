/*
 * Runs one full session of both ad units against the StubAdServer from AdapterTestCase and prints
 * every step. run() initialises the adapter, tries a show before any load, loads both units, then
 * shows each one. After each step, awaitCallback waits for a callback recorded by the listener()
 * proxies and prints the requests the server received. playAd builds the player activity from the
 * intent a show started and makes the page's PlayerJSInterface calls in order. Each step waits for
 * the previous callback, so every show follows a finished load.
 */
package com.ironsource.adapters.custom.bidstack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.ironsource.adapters.custom.bidstack.player.PlayerJSInterface;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * The start: does the ironSource mediation SDK's part against the stand-in ad server. The SDK's own
 * mediation flow needs ironSource's servers, so this example builds the units as the SDK does,
 * calls them, and plays the player page's part, since Robolectric's WebView runs no JavaScript.
 * It prints each request the stand-in received, each URL the web view was told to load and each
 * listener callback. Run: mvn -B test -Dtest=BidstackExample
 */
public class BidstackExample extends AdapterTestCase {
    /**
     * The proxy listeners write to this list and awaitCallback polls it. Nothing is ever removed,
     * so a later wait for a name that is already recorded returns at once.
     */
    private final List<String> callbacks = Collections.synchronizedList(new ArrayList<>());

    @Test
    public void run() throws Exception {
        BidstackCustomInterstitial interstitial = new BidstackCustomInterstitial(settings);
        BidstackCustomRewardedVideo rewarded = new BidstackCustomRewardedVideo(settings);
        // Only this adapter is initialised. The rewarded unit, built from the same settings, is
        // loaded later without an init of its own.
        BidstackCustomAdapter adapter = interstitial.getNetworkAdapter();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        adapter.init(adData("apiKey", API_KEY), RuntimeEnvironment.getApplication(),
                listener("init", NetworkInitializationListener.class));
        awaitCallback("init.onInitSuccess");

        // Nothing is loaded yet, so this show is expected to fail at once.
        interstitial.showAd(adData("adUnitId", AD_UNIT), listener("interstitial", InterstitialAdListener.class));
        awaitCallback("interstitial.onAdShowFailed");

        interstitial.loadAd(adData("adUnitId", AD_UNIT), activity, listener("interstitial", InterstitialAdListener.class));
        awaitCallback("interstitial.onAdLoadSuccess");
        rewarded.loadAd(adData("adUnitId", AD_UNIT), activity, listener("rewarded", RewardedVideoAdListener.class));
        awaitCallback("rewarded.onAdLoadSuccess");

        interstitial.showAd(adData("adUnitId", AD_UNIT), listener("interstitial", InterstitialAdListener.class));
        playAd(activity, true);
        awaitCallback("interstitial.onAdClosed");

        rewarded.showAd(adData("adUnitId", AD_UNIT), listener("rewarded", RewardedVideoAdListener.class));
        playAd(activity, false);
        awaitCallback("rewarded.onAdClosed");
    }

    /** Launches the activity that showAd started and makes the calls the player page would. */
    private void playAd(Activity caller, boolean clickThrough) {
        // Takes and removes the intent the show started; if the show started none, this is null
        // and the next line throws.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        System.out.println("show starts: " + intent.getComponent().getShortClassName() + " VAST_URL="
                + intent.getStringExtra("VAST_URL") + " IS_REWARDED=" + intent.getBooleanExtra("IS_REWARDED", false));
        ActivityController<BidstackInterstitialActivity> controller =
                Robolectric.buildActivity(BidstackInterstitialActivity.class, intent).create();
        BidstackInterstitialActivity player = controller.get();
        WebView webView = player.webView;
        printLoaded(webView);
        controller.start().resume();
        printLoaded(webView);
        // Called by hand, as if the player page had finished loading; the activity is then
        // expected to load its SetIsAndroid and AdLoad script.
        webView.getWebViewClient().onPageFinished(webView, InterstitialTest.PLAYER_PAGE);
        printLoaded(webView);
        PlayerJSInterface.INSTANCE.onPlayerReady();
        PlayerJSInterface.INSTANCE.onAdLoaded();
        printLoaded(webView);
        PlayerJSInterface.INSTANCE.onAdStarted();
        PlayerJSInterface.INSTANCE.onAdImpression();
        PlayerJSInterface.INSTANCE.onAdVideoStart();
        if (clickThrough) {
            PlayerJSInterface.INSTANCE.onAdClickThru();
            String vastUrl = intent.getStringExtra("VAST_URL");
            // The click URL comes from the VAST URL: a path such as /vast/unit-1-1 becomes
            // /click/unit-1-1, which StubAdServer answers.
            webView.getWebViewClient().shouldOverrideUrlLoading(webView, vastUrl.replace("/vast/", "/click/"));
            System.out.println("opened outside the app: " + shadowOf(player).getNextStartedActivity().getData());
        }
        // RewardedVideoTest shows that these give onAdRewarded for a rewarded ad, then onAdClosed
        // with the activity finishing.
        PlayerJSInterface.INSTANCE.onAdVideoComplete();
        PlayerJSInterface.INSTANCE.onAdStopped();
        System.out.println("player activity finishing: " + player.isFinishing());
    }

    private void printLoaded(WebView webView) {
        System.out.println("web view loads: " + shadowOf(webView).getLastLoadedUrl());
    }

    private void printRequests() throws InterruptedException {
        RecordedRequest request;
        // takeRequest gives null once 100 ms pass with nothing recorded, which ends the loop, so
        // each call prints everything received since the last call.
        while ((request = stub.server.takeRequest(100, TimeUnit.MILLISECONDS)) != null) {
            System.out.println("stand-in received: " + request.getMethod() + " " + request.getPath()
                    + " " + request.getBody().readUtf8());
        }
    }

    /** A listener that prints each callback with its arguments. */
    private <T> T listener(String name, Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Object methods such as toString go to this example object, so printing a listener is
            // not logged as a callback.
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            String callback = name + "." + method.getName();
            System.out.println("listener: " + callback + (args == null ? "()" : Arrays.toString(args)));
            callbacks.add(callback);
            // Returning null suits only void methods; a proxy that returns null for a primitive
            // return type throws NullPointerException.
            return null;
        }));
    }

    private void awaitCallback(String callback) throws Exception {
        // At most 100 checks, 100 ms apart, which is about 10 s; the loop exits early once the
        // name appears.
        for (int i = 0; i < 100 && !callbacks.contains(callback); i++) {
            Thread.sleep(100);
        }
        // The requests are printed before the check, so a run that times out still shows what the
        // server received.
        printRequests();
        if (!callbacks.contains(callback)) {
            throw new AssertionError("no " + callback + " within 10 s");
        }
    }
}
