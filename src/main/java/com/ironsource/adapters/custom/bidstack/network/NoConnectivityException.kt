package com.ironsource.adapters.custom.bidstack.network

import java.io.IOException

/**
 * An IOException, so that OkHttp hands it to the call's onFailure instead of ending its thread.
 */
class NoConnectivityException : IOException("No network connection")
