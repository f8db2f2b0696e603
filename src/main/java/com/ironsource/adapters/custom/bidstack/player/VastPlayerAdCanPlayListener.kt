package com.ironsource.adapters.custom.bidstack.player

/**
 * Empty default bodies let implementers override only the event they need.
 */
interface VastPlayerAdCanPlayListener {

    //called when ad is parsed and player can play video display now
    fun onPlayerReady() {}
    fun onAdLoaded() {}
}
