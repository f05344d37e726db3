/*
 * Sets the User-Agent on every request passing through. The value combines the app label, a fixed
 * "Android/0.2.9" token and the device brand, model and OS release.
 */
package com.melvinia.beacon.internal.core.api

import android.app.Application
import android.os.Build

import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor(app: Application) : Interceptor {

    private val userAgentKey = "User-Agent"
    /**
     * Computed once when the interceptor is created.
     */
    private val userAgentName =
        "${app.applicationInfo.loadLabel(app.packageManager)} " +
                "Android/0.2.9 " +
                "(${android.os.Build.BRAND}; ${android.os.Build.MODEL}; " +
                "Android ${android.os.Build.VERSION.RELEASE})"

    /**
     * header() replaces any existing User-Agent rather than adding a second one.
     */
    override fun intercept(chain: Interceptor.Chain): Response =

        chain.proceed(
            chain.request()
                .newBuilder()
                .header(userAgentKey, userAgentName)
                .build()
        )
}
