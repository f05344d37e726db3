package com.melvinia.beacon.internal.core.api.cookies

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response

/** Keeps the cookies the docs host sets, per host, in the app's preferences. */
class CookieDatastore(context: Context) {
    private val prefs = context.getSharedPreferences("com.melvinia.beacon.prefs.cookies", Context.MODE_PRIVATE)

    fun cookies(host: String): String? = prefs.getString(host, null)

    fun save(host: String, cookies: List<String>) =
        prefs.edit().putString(host, cookies.joinToString("; ") { it.substringBefore(';') }).apply()

    fun clear() = prefs.edit().clear().apply()
}

/** Sends the stored cookies of a host and stores the ones its answers set. */
class DocsCookieInterceptor(private val datastore: CookieDatastore) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val host = request.url().host()
        val cookies = datastore.cookies(host)
        val response = chain.proceed(
            if (cookies == null) request else request.newBuilder().header("Cookie", cookies).build()
        )
        val set = response.headers("Set-Cookie")
        if (set.isNotEmpty()) datastore.save(
            host,
            (cookies?.split("; ").orEmpty() + set).associateBy { it.substringBefore('=').trim() }.values.toList()
        )
        return response
    }
}
