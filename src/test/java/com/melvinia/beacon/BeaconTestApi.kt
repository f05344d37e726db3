package com.melvinia.beacon

import android.content.Context
import android.os.Looper
import com.melvinia.beacon.internal.api.BeaconRemoteDataSourceImpl
import com.melvinia.beacon.internal.api.BeaconUiApiService
import com.melvinia.beacon.internal.common.BeaconComponent
import com.melvinia.beacon.internal.common.LabelStrings
import com.melvinia.beacon.internal.common.ToolbarColors
import com.melvinia.beacon.internal.common.store.CookieRepository
import com.melvinia.beacon.internal.core.api.BeaconApiService
import com.melvinia.beacon.internal.core.api.cookies.CookieDatastore
import com.melvinia.beacon.internal.repository.BeaconRepository
import com.sun.net.httpserver.HttpServer
import okhttp3.OkHttpClient
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

/** Lets the API's answers reach the screen (network threads, then the main looper): [check] until it gives a value, 5 s at most. */
internal fun <T> waitFor(check: () -> T?): T? {
    val until = System.currentTimeMillis() + 5000
    var seen = check()
    while (seen == null && System.currentTimeMillis() < until) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
        seen = check()
    }
    return seen
}

/** The help desk API on loopback for the tests: answers set per "METHOD path", records what it got. */
internal class BeaconTestApi(private val answers: Map<String, Pair<Int, String>>) {
    val received = mutableListOf<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val key = "${exchange.requestMethod} ${exchange.requestURI}"
            received.add(key + " " + exchange.requestBody.reader().readText())
            val (status, body) = answers[key] ?: (404 to "{}")
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong().takeIf { it > 0 } ?: -1)
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    init {
        System.setProperty("beacon.api.url", "http://127.0.0.1:${server.address.port}/v1/")
        System.setProperty("beacon.docs.url", "http://127.0.0.1:${server.address.port}/docs/")
        // The screens' shared component holds clients built for an earlier server: the next screen builds its own.
        BeaconComponent.Companion::class.java.getDeclaredField("sharedComponent").apply { isAccessible = true }.set(null, null)
    }

    fun dataSource(context: Context) = OkHttpClient().let { client ->
        BeaconRemoteDataSourceImpl(
            Beacon.datastore(), BeaconUiApiService.createService(client), BeaconApiService.create(client),
            CookieRepository(CookieDatastore(context))
        )
    }

    fun repository(context: Context) =
        BeaconRepository(dataSource(context), Beacon.datastore(), ToolbarColors(context), LabelStrings(context))

    fun stop() = server.stop(0)

    companion object {
        fun config(docs: Boolean = true, messaging: Boolean = true) = """{"id":"b1","name":"Help","docsEnabled":$docs,
            "messagingEnabled":$messaging,"display":{"color":"#336699"},"messaging":{"contactForm":{"showName":true,
            "showSubject":true,"allowAttachments":true,"customFieldsEnabled":true,"showGetInTouch":true}},"labels":{}}"""

        /** Sets the library up with beacon id b1, as the app does at start. */
        fun initBeacon(context: Context) {
            Beacon.init(context)
            Beacon.Builder().withBeaconId("b1").build()
        }
    }
}
