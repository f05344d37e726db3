/*
 * Shows one conversation as a list of text rows and lets the visitor open attachments and start a
 * reply. onCreate subscribes render to the view model's state and asks for the threads; each
 * ThreadsState rebuilds the rows. Tapping an attachment row sends a download request, and its
 * progress, file or failure comes back through the same state stream. The reply button starts the
 * compose screen for a result, and a RESULT_OK coming back triggers a fresh load so the new reply
 * appears.
 */
package com.melvinia.beacon.internal.domain.conversation

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.melvinia.beacon.internal.common.BaseBeaconActivity
import com.melvinia.beacon.internal.common.BeaconComponent
import com.melvinia.beacon.internal.common.widget.BeaconLoadingView
import com.melvinia.beacon.internal.common.widget.BeaconMessageView
import com.melvinia.beacon.internal.core.extensions.fromHtml
import com.melvinia.beacon.internal.domain.BeaconViewModelFactory
import com.melvinia.beacon.internal.domain.FileSize
import com.melvinia.beacon.internal.domain.b.AttachmentViewIntent
import com.melvinia.beacon.internal.domain.conversation.reply.BeaconComposeReplyActivity
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.model.BeaconConversationPreview
import com.melvinia.beacon.internal.store.AttachmentAction
import com.melvinia.beacon.internal.store.AttachmentState2
import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.ConversationAction
import com.melvinia.beacon.internal.store.ConversationViewState
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.ui.R

/** One previous conversation: its threads, newest first, as the help desk sends them, each with its attachments. */
internal class BeaconConversationActivity : BaseBeaconActivity() {
    private val threads by lazy { findViewById<LinearLayout>(R.id.beacon_conversation_threads)!! }
    private val loading by lazy { findViewById<BeaconLoadingView>(R.id.beacon_conversation_loading)!! }
    private val message by lazy { findViewById<BeaconMessageView>(R.id.beacon_conversation_message)!! }
    private val reply by lazy { findViewById<Button>(R.id.beacon_conversation_reply)!! }
    /**
     * Read lazily from the intent that open builds; a launch without this extra throws on first
     * use.
     */
    private val conversationId by lazy { intent.getStringExtra(CONVERSATION_ID)!! }

    private val viewModel by lazy {
        ViewModelProviders.of(this, BeaconComponent.getInstance(this).createScreen(BeaconViewModelFactory.Screen.CONVERSATION))
            .get(BeaconViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_conversation)
        setUpBackToolbar()
        viewModel.viewState.observe(this, Observer { it?.let(::render) })
        // Loading only on a fresh start avoids a second request after recreation, when the
        // retained view model already holds the state.
        if (savedInstanceState == null) viewModel.dispatch(ConversationAction.LoadConversation(conversationId))
    }

    override fun setUpViews() {
        // Falls back to the generic previous-messages label when the conversation had no subject.
        title = intent.getStringExtra(SUBJECT) ?: stringResolver.previousMessages()
        reply.text = stringResolver.addReply()
        reply.setOnClickListener { BeaconComposeReplyActivity.open(this, conversationId) }
    }

    /** A sent reply is the conversation's newest thread: the threads load again. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code with RESULT_OK reloads, and the load starts again from page 1, because
        // ConversationStore maps LoadConversation to that page.
        if (resultCode == Activity.RESULT_OK) viewModel.dispatch(ConversationAction.LoadConversation(conversationId))
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.hs_beacon_quit, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        // The home arrow only finishes this screen, while the close item goes through
        // finishWithResult.
        android.R.id.home -> true.also { finish() }
        R.id.menu_close -> true.also { finishWithResult() }
        else -> super.onOptionsItemSelected(item)
    }

    private fun render(state: ViewState) {
        when (state) {
            is ViewState.Ready -> loading.show()
            is ConversationViewState.ThreadsState -> {
                loading.hide()
                message.hide()
                reply.show()
                // Each ThreadsState carries the full page to show, so old rows are dropped first;
                // without this a reload after a reply would append duplicates.
                threads.removeAllViews()
                state.threads.forEach { thread ->
                    threads.addView(TextView(this).apply {
                        // Threads by the visitor get the localized you-label; otherwise the
                        // author's name is used, or an empty label when there is no author.
                        val who = if (thread.createdBy?.isSelf == true) stringResolver.youLabel() else thread.createdBy?.name ?: ""
                        // Each row reads author, a middle dot and the raw createdAt value, then
                        // the body converted from HTML on the next line.
                        text = "$who · ${thread.createdAt}\n${thread.body.fromHtml()}"
                        // setPadding takes pixels, so this spacing does not scale with screen
                        // density.
                        setPadding(0, 16, 0, 16)
                    })
                    thread.attachments.forEach { attachment ->
                        threads.addView(TextView(this).apply {
                            text = "${attachment.filename} (${FileSize.Formatter.format(attachment.size)})"
                            setOnClickListener {
                                // The file is saved into cacheDir; the store answers with
                                // DownloadingThreadAttachment and then a downloaded or error
                                // state, both handled below.
                                viewModel.dispatch(AttachmentAction.DownloadThreadAttachment(conversationId, attachment, cacheDir))
                            }
                        })
                    }
                }
            }
            is AttachmentState2.DownloadingThreadAttachment -> toast(stringResolver.downloadingAttachment(state.attachment.filename))
            is AttachmentState2.DownloadedThreadAttachment -> try {
                // AttachmentViewIntent guesses the MIME type from the file extension; if no
                // installed app handles it, a toast explains instead of crashing.
                startActivity(AttachmentViewIntent.create(this, state.downloadedFile))
            } catch (e: ActivityNotFoundException) {
                toast(stringResolver.activityNotFoundError())
            }
            is AttachmentState2.DownloadingError -> toast(stringResolver.errorMessageFor(state.throwable))
            is ViewState.ErrorState -> {
                loading.hide()
                // The retry action reloads the conversation from the first page.
                message.showError(state) { viewModel.dispatch(ConversationAction.LoadConversation(conversationId)) }
            }
        }
    }

    private fun toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

    companion object {
        private const val CONVERSATION_ID = "com.melvinia.beacon.CONVERSATION_ID"
        private const val SUBJECT = "com.melvinia.beacon.CONVERSATION_SUBJECT"

        fun requestCode() = firstRequestCode

        fun open(activity: Activity, preview: BeaconConversationPreview) {
            val intent = android.content.Intent(activity, BeaconConversationActivity::class.java)
                .putExtra(CONVERSATION_ID, preview.id)
                .putExtra(SUBJECT, preview.subject)
            activity.startActivityForResult(intent, requestCode())
        }
    }
}
