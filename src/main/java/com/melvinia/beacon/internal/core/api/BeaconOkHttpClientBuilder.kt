/*
 * Builds an OkHttpClient from optional parts supplied through chained setters, each returning the
 * same builder. build starts from default timeouts and adds extra TLS setup on devices below API
 * 21. It adds logging only when enabled, plus whichever cache and interceptors were set. The
 * setters can be called in any order, but interceptors are always attached in the same fixed
 * sequence.
 */
package com.melvinia.beacon.internal.core.api

import android.content.Context
import android.os.Build

import com.melvinia.beacon.internal.core.api.cookies.DocsCookieInterceptor
import com.melvinia.beacon.internal.core.extensions.addLoggingInterceptors
import com.melvinia.beacon.internal.core.extensions.defaultTimeouts
import com.melvinia.beacon.internal.core.extensions.enableSupportForNewerTLS

import okhttp3.Cache
import okhttp3.OkHttpClient

internal class BeaconOkHttpClientBuilder {

    private val cacheSize = (10 * 1024 * 1024).toLong()
    /**
     * Null by default, in which case build attaches no cache; withCache(null) also clears a cache
     * set earlier.
     */
    private var cache: Cache? = null
    private var userAgentInterceptor: UserAgentInterceptor? = null
    private var deviceIdInterceptor: DeviceIdInterceptor? = null
    private var cookieInterceptor: DocsCookieInterceptor? = null
    private var logsEnabled = false

    fun withCache(cache: Cache?) = apply { this.cache = cache }
    fun withCookieInterceptor(cookieInterceptor: DocsCookieInterceptor) =
        apply { this.cookieInterceptor = cookieInterceptor }

    fun withUserAgentInterceptor(userAgentInterceptor: UserAgentInterceptor) =
        apply { this.userAgentInterceptor = userAgentInterceptor }

    fun withDeviceIdInterceptor(interceptor: DeviceIdInterceptor) =
        apply { this.deviceIdInterceptor = interceptor }

    private fun createCache(context: Context): Cache =
        Cache(context.cacheDir, cacheSize)

    fun withLogsEnabled(logsEnabled: Boolean) = apply { this.logsEnabled = logsEnabled }

    fun build(): OkHttpClient = createOkHttpClient()

    /**
     * Each call starts a fresh OkHttpClient.Builder, so build can be called repeatedly and each
     * client reflects the settings held at that moment.
     */
    private fun createOkHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder().defaultTimeouts()

        // Only runs below API 21 (Lollipop); on newer devices this step is skipped.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            builder.enableSupportForNewerTLS()
        }

        if (logsEnabled) {
            builder.addLoggingInterceptors()
        }

        cache?.let { builder.cache(it) }
        // Interceptors run in the order added: user agent, then device id, then cookie. Any that
        // is null is skipped without affecting the others.
        userAgentInterceptor?.let { builder.addInterceptor(it) }
        deviceIdInterceptor?.let { builder.addInterceptor(it) }
        cookieInterceptor?.let { builder.addInterceptor(it) }

        return builder.build()
    }

}
