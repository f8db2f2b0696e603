/*
 * Callbacks PlayerJSInterface forwards from the player page; every method has an empty default
 * body, so implementers override only the events they need.
 */
package com.ironsource.adapters.custom.bidstack.player

/**
 * Interface for Vast player events
 */
interface VastPlayerEventListener {
    fun onPlayerReady() {}
    fun onAdLoaded() {}
    fun onAdLoadError(message: String) {}
    fun onAdStarted() {}
    fun onAdClose() {}
    fun onAdStopped() {}
    fun onAdVideoStart() {}
    fun onAdVideoComplete() {}
    fun onAdClickThru() {}
    fun onAdImpression() {}
    fun onAdError(message: String) {}

}
