/*
 * Checks the adapter's init against StubAdServer: the single request and its body, reuse of a
 * successful result, and failure on a refused key, an unreachable ping port or an offline network.
 * Init answers asynchronously, so results are verified with timeout(5000), which waits up to 5 s.
 */
package com.ironsource.adapters.custom.bidstack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.net.ServerSocket;

import okhttp3.mockwebserver.RecordedRequest;

public class InitTest extends AdapterTestCase {

    BidstackCustomAdapter adapter() {
        return new BidstackCustomInterstitial(settings).getNetworkAdapter();
    }

    @Test
    public void initSendsAppAndDeviceThenSucceedsOnce() throws Exception {
        BidstackCustomAdapter adapter = adapter();
        NetworkInitializationListener listener = init(adapter, API_KEY);
        verify(listener, timeout(5000)).onInitSuccess();

        // takeRequest blocks until a request arrives; init has already succeeded here, so its
        // request is recorded.
        RecordedRequest request = stub.server.takeRequest();
        assertEquals("/ironsource-adapter/init", request.getPath());
        // The raw key, with no scheme such as Bearer.
        assertEquals(API_KEY, request.getHeader("Authorization"));
        assertEquals("application/json", request.getHeader("Content-Type"));
        JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), body.get("app_bundle").getAsString());
        assertEquals("1.0.1", body.get("adapter_version").getAsString());
        JsonObject device = body.getAsJsonObject("device");
        assertFalse(device.get("user_agent").getAsString().isEmpty());
        // The value is "unknown" because ACCESS_NETWORK_STATE is not granted in this test, so
        // getConnectionType returns before reading the network.
        assertEquals("unknown", device.get("connection_type").getAsString());
        assertTrue(device.getAsJsonObject("screen").get("width").getAsInt() > 0);

        // Same adapter, same mock: times(2) with no timeout means the second success is reported
        // before init returns. The request count of 1 shows that no second request was sent.
        adapter.init(adData("apiKey", API_KEY), RuntimeEnvironment.getApplication(), listener);
        verify(listener, times(2)).onInitSuccess();
        assertEquals(1, stub.server.getRequestCount());
    }

    @Test
    public void initFailsWhenServerSaysNo() {
        // StubAdServer answers can_continue false for any key other than API_KEY, which is
        // expected as failure code 1002.
        NetworkInitializationListener listener = init(adapter(), "other-key");
        verify(listener, timeout(5000)).onInitFailed(eq(1002), anyString());
    }

    @Test
    public void initFailsOfflineBeforeAnyRequest() throws Exception {
        int closedPort;
        // Port 0 asks the system for a free port; closing the socket leaves nothing listening
        // there, so a connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("bidstack.pingPort", String.valueOf(closedPort));
        NetworkInitializationListener listener = init(adapter(), API_KEY);
        verify(listener, timeout(5000)).onInitFailed(eq(1002), anyString());
        // No request at all: the failure comes before init's call to the server.
        assertEquals(0, stub.server.getRequestCount());
    }

    @Test
    public void networkStateDecidesWhenPermitted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With the permission granted, getConnectionType reads capabilities; a fresh
        // ShadowNetworkCapabilities instance has no transports, which gives "unknown".
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ConnectivityManager connectivityManager = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.getActiveNetwork(), capabilities);

        NetworkInitializationListener offline = init(adapter(), API_KEY);
        // "unknown" is not one of the types NetworkConnectionInterceptor accepts, so init fails
        // without sending anything.
        verify(offline, timeout(5000)).onInitFailed(eq(1002), anyString());
        assertEquals(0, stub.server.getRequestCount());

        // Changes the capabilities registered above; the next init is expected to see Wi-Fi and
        // report "wifi".
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        NetworkInitializationListener online = init(adapter(), API_KEY);
        verify(online, timeout(5000)).onInitSuccess();
        JsonObject body = JsonParser.parseString(stub.server.takeRequest().getBody().readUtf8()).getAsJsonObject();
        assertEquals("wifi", body.getAsJsonObject("device").get("connection_type").getAsString());
    }
}
