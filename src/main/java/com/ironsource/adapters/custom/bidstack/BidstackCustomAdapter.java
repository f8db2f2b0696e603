/*
 * Initializes the ad network for mediation. It waits for a WebView user agent, then records the
 * app bundle and screen size. On a separate thread it builds the device record and sends an init
 * request through a Retrofit service keyed with the configured apiKey. A reply that passes every
 * check marks this instance as initialized, so later init calls succeed at once without a network
 * call. The interstitial and rewarded classes read appBundle, device and apiService directly when
 * they build ad requests, so they need init to have finished on this adapter first.
 */
package com.ironsource.adapters.custom.bidstack;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ironsource.adapters.custom.bidstack.model.Device;
import com.ironsource.adapters.custom.bidstack.model.InitRequest;
import com.ironsource.adapters.custom.bidstack.model.InitResponse;
import com.ironsource.adapters.custom.bidstack.model.Screen;
import com.ironsource.adapters.custom.bidstack.network.ApiClientKt;
import com.ironsource.adapters.custom.bidstack.network.ApiInterface;
import com.ironsource.adapters.custom.bidstack.player.BidstackWebViewKt;
import com.ironsource.adapters.custom.bidstack.utils.ConnectionInfoKt;
import com.ironsource.adapters.custom.bidstack.utils.DisplayInfoKt;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;

import java.lang.reflect.Field;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BidstackCustomAdapter extends BaseAdapter {

    private final static String TAG = "BDK_BidstackCustomAdapter";

    /**
     * These fields stay null until the user-agent callback and the init thread have run; the ad
     * unit classes read several of them directly.
     */
    String baseUrl;
    Screen screen;
    String appBundle;
    Device device;
    ApiInterface apiService;
    String advertisingId;

    /**
     * Set only after an init reply that passes every check; a failed init leaves it false, so the
     * next init call tries again.
     */
    boolean bdkInitSuccess = false;

    @Override
    public String getAdapterVersion() {
        return "1.0.1";
    }

    @Override
    public String getNetworkSDKVersion() {
        return "1.0.1";
    }

    @Override
    public void init(AdData adData, Context context, NetworkInitializationListener networkInitializationListener) {
        Log.d(TAG, "init BidstackCustomAdapter #" + this.hashCode());

        // A repeat call on an initialized instance reuses the service built the first time and
        // sends nothing.
        if (this.bdkInitSuccess) {
            Log.d(TAG, "BidstackCustomAdapter #" + this.hashCode()+"already init.");
            networkInitializationListener.onInitSuccess();
            return;
        }

        // All setup happens inside this callback because the device record sent to the server
        // includes the user agent string.
        BidstackWebViewKt.getUserAgent(context, new UserAgentListener() {
            @Override
            public void onUserAgentRetrieved(String userAgent) {
                appBundle = context.getApplicationContext().getPackageName();
                screen = new Screen(DisplayInfoKt.getDisplayWidth(context), DisplayInfoKt.getDisplayHeight(context));
                // A JVM system property of this name overrides the built-in server address.
                baseUrl = System.getProperty("bidstack.baseUrl", "https://server.bidstack.com/");

                // The advertiser id lookup, request building and service creation run on a thread
                // of their own, not in the callback.
                Runnable initRunnable = new Runnable() {
                    @Override
                    public void run() {

                        // The network configuration must contain apiKey; if it is absent, get
                        // returns null and toString throws on the init thread, so no init result
                        // is reported.
                        String apiKey = adData.getConfiguration().get("apiKey").toString();
                        advertisingId = IronSource.getAdvertiserId(context);
                        device = new Device(
                                Build.MANUFACTURER,
                                Build.MODEL,
                                "Android",
                                String.valueOf(Build.VERSION.SDK_INT),
                                Locale.getDefault().getLanguage(),
                                ConnectionInfoKt.getCarrierName(context),
                                ConnectionInfoKt.getConnectionType(context),
                                userAgent,
                                advertisingId,
                                screen
                        );

                        // getAppVersion builds its class name from appBundle, so appBundle has to
                        // be set first, as the callback does above.
                        InitRequest request = new InitRequest(
                                getAdapterVersion(),
                                getAppVersion(),
                                appBundle,
                                device
                        );
                        Log.d(TAG, request.toString());

                        // The service kept in apiService is the one both ad unit classes use for
                        // every ad request.
                        apiService = ApiClientKt.createRetrofitService(context, baseUrl, apiKey, ApiInterface.class);
                        apiService.init(request).enqueue(new Callback<InitResponse>() {

                            @Override
                            public void onResponse(Call<InitResponse> call, Response<InitResponse> response) {
                                Log.d(TAG, "Init onResponse success: " + response.isSuccessful());
                                // All four checks must pass; for example, a 204 reply, or a 200
                                // reply whose body has canContinue false, both end in
                                // onInitFailed.
                                if (response.isSuccessful() && response.code() == 200 && response.body() != null && response.body().getCanContinue()) {
                                    bdkInitSuccess = true;
                                    networkInitializationListener.onInitSuccess();
                                } else {
                                    networkInitializationListener.onInitFailed(1002, "TODO: test error");
                                }
                            }

                            @Override
                            public void onFailure(Call<InitResponse> call, Throwable t) {
                                Log.d(TAG, "Init onFailure");
                                // A transport error reports the same code as a rejected reply, so
                                // listeners cannot tell the two apart by code.
                                networkInitializationListener.onInitFailed(1002, "TODO: test error");
                            }
                        });
                    }
                };


                new Thread(initRunnable, "BDK Init Thread").start();
            }
        });
    }

    /**
     * Reads VERSION_NAME from the class named after the bundle, e.g. bundle com.example.game gives
     * com.example.game.BuildConfig. A missing class or field leaves the empty string. A null
     * appBundle gives the name null.BuildConfig, which is not found either.
     */
    String getAppVersion() {
        String appVersion = "";
        try {
            String className = appBundle + ".BuildConfig";
            Class<?> buildConfigClass = Class.forName(className);
            Field versionNameField = buildConfigClass.getDeclaredField("VERSION_NAME");
            appVersion = (String) versionNameField.get(null);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return appVersion;
    }
}
