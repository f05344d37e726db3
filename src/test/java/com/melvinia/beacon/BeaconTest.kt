/*
 * Checks the library's public entry point under Robolectric, with each test starting from beacon
 * id b1 set in setUp. The tests cover the required beacon id at build time, login and the
 * attribute limit, and one-time identification of a new login. That identification runs against
 * the loopback API through ConfigUseCase. A final test turns a push payload into a system
 * notification.
 */
package com.melvinia.beacon

import android.app.NotificationManager
import android.content.Context
import com.melvinia.beacon.internal.domain.config.ConfigUseCase
import com.melvinia.beacon.ui.BeaconPushNotificationsProcessor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BeaconTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = BeaconTestApi.initBeacon(context)

    /**
     * Without withBeaconId the builder throws SDKInitException, which the test expects rather than
     * catches.
     */
    @Test(expected = SDKInitException::class)
    fun aBeaconIdIsRequired() {
        Beacon.Builder().build()
    }

    @Test
    fun loginNamesTheVisitorAndAttributesStopAtTheServerLimit() {
        Beacon.login("ann@example.com", null)
        // Logging in with only an email stores a user whose other text fields are empty and whose
        // attributes are an empty map.
        assertEquals(BeaconUser("", "ann@example.com", "", emptyMap()), Beacon.datastore().beaconUser)
        // The thirty keys k0 to k29 are all accepted and k30, the thirty-first, is refused. The
        // limit is therefore 30 attributes.
        repeat(30) { assertTrue(Beacon.addAttributeWithKey("k$it", "v")) }
        assertFalse(Beacon.addAttributeWithKey("k30", "v"))
        Beacon.logout()
        assertFalse(Beacon.isLoggedIn())
    }

    @Test
    fun aNewLoginIsIdentifiedAtTheHelpDeskOnceWithTheNextConfig() {
        val api = BeaconTestApi(mapOf("GET /v1/b1" to (200 to BeaconTestApi.config()),
            "PUT /v1/b1/customers" to (200 to """{"status":"CREATED"}""")))
        try {
            val config = ConfigUseCase(Beacon.datastore(), api.repository(context), api.dataSource(context))
            // The same email and name log in and load the config twice, yet only one PUT to
            // customers carrying the name may reach the server. An unchanged login is identified
            // only once.
            repeat(2) {
                Beacon.login("ann@example.com", "Ann")
                // runBlocking waits for each load to finish before the next login starts.
                runBlocking { config.load(null) }
            }
            assertEquals(1, api.received.count { it.startsWith("PUT /v1/b1/customers") && it.contains("\"name\":\"Ann\"") })
        } finally {
            api.stop()
        }
    }

    @Test
    fun aHelpDeskPushBecomesANotification() {
        val extras = mapOf("twi_action" to "reply", "conversationId" to "c1", "twi_title" to "Bob", "mailboxId" to "m1",
            "twi_message_id" to "1", "twi_body" to "Answered")
        // Without mailboxId the payload is refused. The full payload is then accepted.
        assertFalse(BeaconPushNotificationsProcessor.process(context, extras - "mailboxId"))
        assertTrue(BeaconPushNotificationsProcessor.process(context, extras))
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // twi_body becomes the notification text. single also proves that the refused payload
        // posted nothing.
        assertEquals("Answered", shadowOf(manager).allNotifications.single().extras.getString("android.text"))
    }
}
