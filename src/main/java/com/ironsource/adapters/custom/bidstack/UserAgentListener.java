/*
 * A single-method callback whose implementers are handed the user agent string.
 */
package com.ironsource.adapters.custom.bidstack;

/**
 * Receives the WebView user agent that init sends with the device details.
 */
public interface UserAgentListener {
    void onUserAgentRetrieved(String userAgent);
}
