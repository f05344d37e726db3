/*
 * Drives the reply screen for conversation c1, opening it twice within one test. The first time,
 * text is typed and the screen is left with back. The second time, the text is restored, replaced,
 * given a cached file through the picker result, and sent. The loopback API answers the attachment
 * upload with id a9 and also answers customer identification and the reply post. The test checks
 * the posted body and that the draft is cleared. open builds the screen with the conversation id
 * extra and idles the main looper so its setup work has run.
 */
package com.melvinia.beacon

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.melvinia.beacon.internal.core.data.BeaconDraftsProvider
import com.melvinia.beacon.internal.domain.conversation.reply.BeaconComposeReplyActivity
import com.melvinia.beacon.ui.R
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The reply screen of a previous conversation (its own JVM: the widget keeps its reply client from the first screen). */
@RunWith(RobolectricTestRunner::class)
class ConversationReplyTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var api: BeaconTestApi

    @After
    fun tearDown() = api.stop()

    private fun open(): BeaconComposeReplyActivity = Robolectric.buildActivity(BeaconComposeReplyActivity::class.java,
        Intent(context, BeaconComposeReplyActivity::class.java).putExtra("com.melvinia.beacon.REPLY_CONVERSATION_ID", "c1")).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun anUnsentReplyStaysAsDraftAndASentOneCarriesItsTextAndAttachment() {
        BeaconTestApi.initBeacon(context)
        api = BeaconTestApi(mapOf(
            "POST /v1/b1/attachments" to (201 to """{"id":"a9"}"""),
            "PUT /v1/b1/customers" to (200 to """{"status":"NOT_CREATED"}"""),
            "POST /v1/b1/conversations/c1/reply" to (201 to "")
        ))
        var activity = open()
        // With an empty message, send starts disabled.
        assertFalse(activity.findViewById<Button>(R.id.beacon_form_send)!!.isEnabled)
        activity.findViewById<EditText>(R.id.beacon_form_message)!!.setText("Later")
        // Leaving with unsent text finishes the screen and keeps the text as the draft for c1.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)

        activity = open()
        val message = activity.findViewById<EditText>(R.id.beacon_form_message)!!
        // Reopening the same conversation restores the draft text.
        assertEquals("Later", message.text.toString())
        message.setText("Thanks")
        // The first child of the bottom bar is tapped as the attachment control. It starts an
        // activity for a result, which the test answers directly.
        activity.findViewById<LinearLayout>(R.id.beacon_reply_bottom_bar)!!.getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val file = File(context.cacheDir, "note.txt").apply { writeText("note") }
        // The result goes back with the intent the screen sent and a file URI in the cache
        // directory, as if that file had been picked.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(file)))
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<Button>(R.id.beacon_form_send)!!.performClick()
        // The screen finishes once sending is done, so isFinishing is polled rather than read
        // once.
        waitFor { activity.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val reply = api.received.single { it.startsWith("POST /v1/b1/conversations/c1/reply") }
        // The reply body must carry the new text and the attachment id a9 from the upload answer.
        assertTrue(reply, reply.contains("\"text\":\"Thanks\"") && reply.contains("\"attachments\":[\"a9\"]"))
        // After a successful send, the draft for c1 reads as the empty string.
        assertEquals("", BeaconDraftsProvider(context).conversationDraft("c1"))
    }
}
