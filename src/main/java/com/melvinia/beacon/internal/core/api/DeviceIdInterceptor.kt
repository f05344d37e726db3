package com.melvinia.beacon.internal.core.api

import com.melvinia.beacon.BeaconDatastore
import okhttp3.Interceptor
import okhttp3.Response

/** Sends the install id of this device with every request. */
internal class DeviceIdInterceptor(private val datastore: BeaconDatastore) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("X-Device-Id", datastore.installId).build())
}
