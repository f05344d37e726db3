/*
 * Drives the widget's screens under Robolectric against the loopback API from BeaconTestApi, with
 * one answer map per test. Each test starts the library with beacon id b1 through start, builds a
 * screen, then lets network replies reach the views before asserting on them or on the next
 * started activity. It uses waitFor for this, or it idles the main looper. The tests cover the
 * entry screen moving on once the config loads, Enter in the home search field, the send button
 * following the typed message, and the search screen recovering after an empty result. tearDown
 * stops the server that start created.
 */
package com.melvinia.beacon

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import com.melvinia.beacon.internal.domain.search.BeaconSearchActivity
import com.melvinia.beacon.internal.domain.send.BeaconSendMessageActivity
import com.melvinia.beacon.internal.domain.suggestions.BeaconSuggestionsActivity
import com.melvinia.beacon.ui.BeaconActivity
import com.melvinia.beacon.ui.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BeaconActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Nullable so tearDown also works for a test that never reached start; it holds the server
     * that must be stopped.
     */
    private var api: BeaconTestApi? = null

    @After
    fun tearDown() {
        api?.stop()
    }

    /**
     * Each answer pairs a "METHOD path" key with a status and a body. Any request without a
     * matching key gets 404 with "{}".
     */
    private fun start(vararg answers: Pair<String, Pair<Int, String>>) {
        BeaconTestApi.initBeacon(context)
        api = BeaconTestApi(mapOf(*answers))
    }

    @Test
    fun opensAndGoesOnToTheHelpHomeOnceTheConfigIsLoaded() {
        start("GET /v1/b1" to (200 to BeaconTestApi.config()))
        val activity = Robolectric.buildActivity(BeaconActivity::class.java).setup().get()
        // The entry screen moves on only after the config request returns, so the started activity
        // is polled for up to 5 s rather than read once.
        val next = waitFor { shadowOf(activity).nextStartedActivity }
        assertEquals(BeaconSuggestionsActivity::class.java.name, next?.component?.className)
    }

    @Test
    fun enterOnTheHomeSearchFieldOpensTheSearchOnce() {
        start("GET /v1/b1" to (200 to BeaconTestApi.config()))
        val activity = Robolectric.buildActivity(BeaconSuggestionsActivity::class.java).setup().get()
        val field = activity.findViewById<EditText>(R.id.search_view)!!.apply { setText("number") }
        // Enter is sent as a down event and then an up event. The second nextStartedActivity read
        // must be null, which shows the pair opened the search screen only once.
        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        assertEquals(BeaconSearchActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun sendEnablesAsTheMessageIsTypedAndAnEmptiedFieldIsRequired() {
        // The agents and contact-form field requests both come back as empty item lists. Every
        // other request gets 404.
        start("GET /v1/b1/agents" to (200 to """{"items":[]}"""), "GET /v1/b1/fields/contact-form" to (200 to """{"items":[]}"""))
        Beacon.datastore().docsEnabled = true
        val activity = Robolectric.buildActivity(BeaconSendMessageActivity::class.java).setup().get()
        val send = activity.findViewById<Button>(R.id.beacon_form_send)!!
        val message = activity.findViewById<EditText>(R.id.beacon_form_message)!!
        // Waits until the send button has text before checking its state, so the checks run
        // against a bound form.
        waitFor { send.text.takeIf { it.isNotEmpty() } }
        assertFalse(send.isEnabled)
        message.setText("Where is my number?")
        // Idling the main looper runs whatever the text change posted, so the button state is read
        // after its update.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(send.isEnabled)
        message.setText("")
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(send.isEnabled)
        // Emptying a field that held text disables send and also puts the required-field error on
        // the message field.
        assertEquals("This field is required", message.error?.toString())
    }

    @Test
    fun resultsShowAfterASearchThatFoundNothing() {
        // The search for zzz gets an empty page and the later search for number gets one result.
        // The keys carry the query and page=1 exactly as the screen requests them.
        start("GET /docs/b1/docs/search?query=zzz&page=1" to (200 to """{"items":[],"page":1,"pages":1}"""),
            "GET /docs/b1/docs/search?query=number&page=1" to (200 to """{"items":[{"id":"a1","name":"Your number","preview":"p","url":"u"}],"page":1,"pages":1}"""))
        val activity = Robolectric.buildActivity(BeaconSearchActivity::class.java,
            BeaconSearchActivity.createIntent(context, "zzz")).setup().get()
        val list = activity.findViewById<View>(R.id.beacon_data_recycler_view)!!
        // An empty result shows the message view, not the list. takeIf turns false into null, so
        // waitFor keeps polling until the view is shown.
        assertTrue(waitFor { activity.findViewById<View>(R.id.beacon_data_message_view)!!.isShown.takeIf { it } } ?: false)
        // IME_ACTION_SEARCH starts a second search inside the same screen.
        activity.findViewById<EditText>(R.id.search_view)!!.apply { setText("number") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The list is shown again, so a no-results state does not block later results.
        assertTrue(waitFor { list.isShown.takeIf { it } } ?: false)
    }
}
