/*
 * String helpers for formatting, email and extension checks, colours and HTML, plus OkHttpClient
 * builder steps for timeouts and request logging.
 */
package com.melvinia.beacon.internal.core.extensions

import android.graphics.Color
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.Patterns
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * Fills each %s with the id, for example "%s/docs" becomes "abc/docs".
 */
fun String.formatWithBeaconId(beaconId: String): String = String.format(this, beaconId)

fun String.isValidForEmail(): Boolean = isNotBlank() && Patterns.EMAIL_ADDRESS.matcher(this).matches()

/**
 * Takes the part after the last dot, lowercased, so "Photo.JPG" gives "jpg". A name without a dot
 * gives "". The list must hold lowercase entries without the dot.
 */
fun String.isExtensionValid(extensions: List<String>): Boolean =
    substringAfterLast('.', "").lowercase() in extensions

/**
 * Color.parseColor throws on a malformed string.
 */
fun String.parseColor(): Int = Color.parseColor(this)

@JvmName("parseColorOf")
fun parseColor(color: String): Int = color.parseColor()

fun String.fromHtml(): Spanned = Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)

fun String.toSpannableStringBuilder() = SpannableStringBuilder(this)

fun OkHttpClient.Builder.defaultTimeouts(): OkHttpClient.Builder =
    connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS)

fun OkHttpClient.Builder.enableSupportForNewerTLS(): OkHttpClient.Builder = this

/**
 * Logs the method and URL before sending, and the status code after the response returns.
 */
fun OkHttpClient.Builder.addLoggingInterceptors(): OkHttpClient.Builder = addInterceptor { chain ->
    val request = chain.request()
    timber.log.Timber.d("Beacon %s %s", request.method(), request.url())
    chain.proceed(request).also { timber.log.Timber.d("Beacon %d %s", it.code(), request.url()) }
}
