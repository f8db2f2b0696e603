/*
 * Gives each Robolectric test a fresh StubAdServer that accepts only API_KEY and AD_UNIT. It
 * points the bidstack.baseUrl and bidstack.pingPort properties at that server and builds
 * NetworkSettings under a new provider name. Subclasses create ad units from settings, start
 * initialisation through init and wrap single values with adData.
 */
package com.ironsource.adapters.custom.bidstack;

import static org.mockito.Mockito.mock;

import com.ironsource.adapters.custom.bidstack.player.PlayerJSInterface;
import com.ironsource.adapters.custom.bidstack.stubs.StubAdServer;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts the stand-in ad server for each test, points the adapter's settings at it, and builds the
 * NetworkSettings as the mediation SDK does for this custom network.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdapterTestCase {
    static final String API_KEY = "key-1";
    static final String AD_UNIT = "unit-1";
    /**
     * The counter is static, so numbering continues across test classes in one JVM: Bidstack1,
     * Bidstack2 and so on, with no name reused.
     */
    private static final AtomicInteger providers = new AtomicInteger();

    StubAdServer stub;
    NetworkSettings settings;

    @Before
    public void startStub() throws Exception {
        stub = new StubAdServer(API_KEY, AD_UNIT);
        // System properties outlive a test. This method overwrites both properties for each test,
        // so a port that InitTest changes never reaches the next test.
        System.setProperty("bidstack.baseUrl", stub.url());
        System.setProperty("bidstack.pingPort", String.valueOf(stub.server.getPort()));
        // The SDK caches the adapter by provider name for the whole JVM: one name a test.
        settings = new NetworkSettings("Bidstack" + providers.incrementAndGet());
        settings.setApplicationSettings(new JSONObject()
                .put("customNetwork", "Bidstack")
                .put("customNetworkPackage", "com.ironsource.adapters.custom.bidstack")
                .put("customNetworkAdapterName", "BidstackCustomAdapter"));
    }

    @After
    public void stopStub() throws Exception {
        // PlayerJSInterface is one object for the process: end what a test left playing, which
        // clears its listeners before the next test.
        PlayerJSInterface.INSTANCE.onAdStopped();
        stub.server.shutdown();
    }

    static AdData adData(String key, String value) {
        // Carries exactly one key: adData("adUnitId", AD_UNIT) gives the map {adUnitId=unit-1}.
        return new AdData("", Collections.singletonMap(key, value), null);
    }

    /**
     * Returns the mock without waiting. The result arrives later, so callers verify it with a
     * timeout, and they may pass the same mock to a second init.
     */
    static NetworkInitializationListener init(BidstackCustomAdapter adapter, String apiKey) {
        NetworkInitializationListener listener = mock(NetworkInitializationListener.class);
        adapter.init(adData("apiKey", apiKey), RuntimeEnvironment.getApplication(), listener);
        return listener;
    }
}
