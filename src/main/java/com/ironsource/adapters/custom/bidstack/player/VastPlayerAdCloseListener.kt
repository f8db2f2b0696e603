/*
 * A single-method listener interface; each implementation decides what closing means.
 */
package com.ironsource.adapters.custom.bidstack.player

/**
 * Told by PlayerJSInterface when the ad has ended, so that its host can close.
 */
interface VastPlayerAdCloseListener {
    fun onAdClosed()
}
