/*
 * OkHttp interceptor that rewrites two headers on every outgoing request before passing it down
 * the chain.
 */
package com.ironsource.adapters.custom.bidstack.network

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor() : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()

        val requestBuilder = original.newBuilder()
        // Removing first leaves exactly one Authorization header, set to apiKeyIS, even if the
        // request already carried one.
        requestBuilder.removeHeader("Authorization")
        requestBuilder.addHeader("Authorization", apiKeyIS)

        requestBuilder.removeHeader("Content-Type")
        requestBuilder.addHeader("Content-Type", "application/json")

        val request = requestBuilder.build()
        return chain.proceed(request)
    }
}
