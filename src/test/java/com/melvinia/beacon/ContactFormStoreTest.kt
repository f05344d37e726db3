/*
 * Exercises the contact form's store directly, without a screen, against the loopback API. setUp
 * answers the config, the agents, one required custom field with id 7, customer identification and
 * conversation creation. It fetches the config, builds the store on Unconfined dispatchers and
 * dispatches Load. dispatch runs one action from the Ready state, idles the main looper and
 * returns the store's latest view state, so each test reads its result synchronously. The tests
 * check a valid send, validation that blocks sending, and how a required custom field counts.
 */
package com.melvinia.beacon

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.domain.b.AttachmentUploader
import com.melvinia.beacon.internal.domain.send.ContactFormStore
import com.melvinia.beacon.internal.domain.send.CreateConversation
import com.melvinia.beacon.internal.domain.tracking.TimelineEventTracker
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.internal.push.PushRegistrarImpl
import com.melvinia.beacon.internal.store.BeaconState
import com.melvinia.beacon.internal.store.FormActions
import com.melvinia.beacon.internal.store.FormInput
import com.melvinia.beacon.internal.store.ViewState
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContactFormStoreTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Matches the required singleline field with id 7 from the fields answer. Validation results
     * are compared against this instance.
     */
    private val plan = BeaconCustomField(7, "Plan", required = true)
    private lateinit var api: BeaconTestApi
    private lateinit var store: ContactFormStore

    @Before
    fun setUp() {
        BeaconTestApi.initBeacon(context)
        api = BeaconTestApi(mapOf(
            "GET /v1/b1" to (200 to BeaconTestApi.config()),
            "GET /v1/b1/agents" to (200 to """{"items":[{"id":1,"name":"Ann"}]}"""),
            "GET /v1/b1/fields/contact-form" to (200 to """{"items":[{"id":7,"name":"Plan","type":"singleline","required":true}]}"""),
            "PUT /v1/b1/customers" to (200 to """{"status":"CREATED"}"""),
            "POST /v1/b1/conversations" to (201 to "")
        ))
        val source = api.dataSource(context)
        val datastore = Beacon.datastore()
        // runBlocking makes the config fetch finish before the store is built and Load is
        // dispatched.
        api.repository(context).let { runBlockingConfig(it) }
        store = ContactFormStore(
            datastore, api.repository(context),
            CreateConversation(source, PushRegistrarImpl(source, datastore), datastore, TimelineEventTracker),
            AttachmentUploader(source), Dispatchers.Unconfined, Dispatchers.Unconfined
        )
        dispatch(FormActions.Load)
    }

    @After
    fun tearDown() = api.stop()

    /** The config holds the contact form options (custom fields on) that the store reads. */
    private fun runBlockingConfig(repository: com.melvinia.beacon.internal.repository.BeaconRepository) =
        kotlinx.coroutines.runBlocking { repository.fetchConfig() }

    private fun dispatch(action: FormActions): ViewState {
        // Every action is dispatched as if from Ready. The !! relies on the store having published
        // a state once the looper is idle.
        store.dispatch(action, ViewState.Ready)
        shadowOf(Looper.getMainLooper()).idle()
        return store.viewState.value!!
    }

    @Test
    fun sendsTheMessageWithItsCustomFieldValues() {
        val input = FormInput("Ann", "Billing", "Where is my invoice?", "ann@example.com",
            mapOf(plan to BeaconCustomFieldValue(7, "Premium")))
        // A successful send returns the store to FormIdle.
        assertEquals(BeaconState.FormIdle, dispatch(FormActions.Send(input)))
        val post = api.received.single { it.startsWith("POST /v1/b1/conversations") }
        // post is passed as the assertion message, so a failure prints the recorded request. The
        // body must carry the email and the custom field as id 7 with value Premium.
        assertTrue(post, post.contains("\"email\":\"ann@example.com\"") && post.contains("\"customFieldId\":7,\"value\":\"Premium\""))
        // Sending also leaves the visitor logged in.
        assertTrue(Beacon.isLoggedIn())
    }

    @Test
    fun reportsMissingFieldsAndInvalidEmailWithoutSending() {
        // The name is empty, the message is a single space, the email is malformed and the
        // required field's value is empty. Only the subject is filled.
        val state = dispatch(FormActions.Send(FormInput("", "Billing", " ", "not-an-email",
            mapOf(plan to BeaconCustomFieldValue(7, ""))))) as BeaconState.FormState
        assertFalse(state.isValid)
        with(state.validation) {
            // A message of one space counts as missing, so blank text is treated like empty text.
            assertTrue(nameMissing && messageMissing && emailInvalid)
            assertFalse(subjectMissing)
            assertEquals(listOf(plan), customFields)
        }
        // Invalid input reaches no endpoint: no POST of any kind is recorded.
        assertTrue(api.received.none { it.startsWith("POST") })
    }

    @Test
    fun aRequiredCustomFieldCountsOnceItHasAValue() {
        // Everything but the custom field is valid here, so this send fails on that field alone
        // and leaves a form state to update.
        dispatch(FormActions.Send(FormInput("Ann", "S", "M", "ann@example.com", mapOf(plan to BeaconCustomFieldValue(7, "")))))
        // Setting the value to Basic removes the field from the validation list and makes the
        // whole form valid.
        val filled = dispatch(FormActions.SetCustomField(plan, BeaconCustomFieldValue(7, "Basic"))) as BeaconState.FormState
        assertTrue(filled.validation.customFields.isEmpty() && filled.isValid)
        // Emptying the field again puts it back in the list, so validation is recomputed on each
        // change and not only on send.
        val emptied = dispatch(FormActions.SetCustomField(plan, BeaconCustomFieldValue(7, ""))) as BeaconState.FormState
        assertEquals(listOf(plan), emptied.validation.customFields)
    }
}
