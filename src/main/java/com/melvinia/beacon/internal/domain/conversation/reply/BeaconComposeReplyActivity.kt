/*
 * Runs the reply form for one conversation as a render loop over the view model's states plus
 * one-off effects. Each FormViewState swaps the form, bottom bar, loading and error views. Picking
 * a file goes through the Dismissed effect, the system picker and handleAttachment, which
 * dispatches the copied file as a new attachment. Sending shows the spinner, and a Sent state
 * clears the copied files and returns RESULT_OK so the conversation screen reloads. Leaving by
 * back or up goes through the store, which replies with Close.
 */
package com.melvinia.beacon.internal.domain.conversation.reply

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.snackbar.Snackbar
import com.melvinia.beacon.internal.common.BaseBeaconActivity
import com.melvinia.beacon.internal.common.BeaconComponent
import com.melvinia.beacon.internal.common.widget.BeaconComposerBottomBar
import com.melvinia.beacon.internal.common.widget.BeaconFormView
import com.melvinia.beacon.internal.common.widget.BeaconLoadingView
import com.melvinia.beacon.internal.common.widget.BeaconMessageView
import com.melvinia.beacon.internal.domain.BeaconViewModelFactory
import com.melvinia.beacon.internal.extensions.cleanUpBeaconFolder
import com.melvinia.beacon.internal.extensions.handleAttachment
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.hideKeyboard
import com.melvinia.beacon.internal.extensions.openFileFromUri
import com.melvinia.beacon.internal.extensions.openFileSelector
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.store.Attachment
import com.melvinia.beacon.internal.store.AttachmentAction
import com.melvinia.beacon.internal.store.AttachmentState2
import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.FormAction
import com.melvinia.beacon.internal.store.FormValidation
import com.melvinia.beacon.internal.store.FormViewState
import com.melvinia.beacon.internal.store.ScreenAction
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.ui.R

/** A reply to one previous conversation: the message, its attachments and the draft kept on closing. */
internal class BeaconComposeReplyActivity : BaseBeaconActivity() {
    private val form by lazy { findViewById<BeaconFormView>(R.id.beacon_reply_form)!! }
    private val bottomBar by lazy { findViewById<BeaconComposerBottomBar>(R.id.beacon_reply_bottom_bar)!! }
    private val loading by lazy { findViewById<BeaconLoadingView>(R.id.beacon_reply_loading)!! }
    private val message by lazy { findViewById<BeaconMessageView>(R.id.beacon_reply_error_view)!! }
    private val conversationId by lazy { intent.getStringExtra(CONVERSATION_ID)!! }

    private val viewModel by lazy {
        ViewModelProviders.of(this, BeaconComponent.getInstance(this).createScreen(BeaconViewModelFactory.Screen.COMPOSE_REPLY))
            .get(BeaconViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_compose_reply)
        setUpBackToolbar()
        viewModel.viewState.observe(this, Observer { it?.let(::render) })
        // Effects are a separate stream from view state: they trigger actions such as opening the
        // picker or finishing, not a redraw.
        viewModel.effects.observe(this, Observer { it?.let(::handleEffect) })
        // The form is loaded for this conversation only on a fresh start; after recreation the
        // retained view model still holds it.
        if (savedInstanceState == null) viewModel.dispatch(FormAction.LoadForm(conversationId))
    }

    override fun setUpViews() {
        title = stringResolver.addReply()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.hs_beacon_quit, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        // Up is routed through onBackPressed so the draft is kept just as with the back key; the
        // close item finishes without dispatching CloseScreen.
        android.R.id.home -> true.also { onBackPressed() }
        R.id.menu_close -> true.also { finishWithResult() }
        else -> super.onOptionsItemSelected(item)
    }

    /** Leaving keeps what was typed as the conversation's draft; the store's Close then finishes. */
    override fun onBackPressed() {
        // finish is not called here; the screen closes only when the store answers with the Close
        // effect handled below.
        viewModel.dispatch(FormAction.CloseScreen(conversationId, form.form.message))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code with RESULT_OK and data is treated as a picked file; a cancelled pick
        // is not RESULT_OK and is ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            handleAttachment(data.data, {
                // The current attachment count is sent with the new attachment; a store answer of
                // IdleAttachment is shown below as the too-many-files message.
                viewModel.dispatch(AttachmentAction.AttachmentAdded(form.attachmentCount, Attachment.create(it)))
            }, { msg -> Snackbar.make(form, msg, Snackbar.LENGTH_LONG).show() }, stringResolver)
        }
    }

    private fun handleEffect(effect: ScreenAction) {
        when (effect) {
            is ScreenAction.Dismissed -> openFileSelector()
            is ScreenAction.Close -> finish()
            else -> Unit
        }
    }

    private fun render(state: ViewState) {
        when (state) {
            is FormViewState.Form -> {
                hide(loading)
                hide(message)
                show(form)
                show(bottomBar)
                // Tapping an attachment opens its original URI, deleting one dispatches
                // DeleteAttachment, and edits are sent back for validation.
                form.renderReply(state, { openFileFromUri(Uri.parse(it.originalUri)) },
                    { viewModel.dispatch(AttachmentAction.DeleteAttachment(it)) },
                    { viewModel.dispatch(FormAction.ValidateForm(it)) })
                // send is passed as the send callback; the last lambda resets the form.
                bottomBar.render(state.options.allowAttachments, false, state.isSendable, ::send) {
                    viewModel.dispatch(FormAction.ResetForm)
                }
            }
            is FormViewState.InvalidForm -> form.renderValidation(FormValidation(false, false, true, false, emptyList()))
            is FormViewState.Sending -> {
                // The keyboard is hidden before the form disappears so it does not stay over the
                // loading view.
                hideKeyboard(form)
                hide(form)
                hide(bottomBar)
                show(loading)
            }
            is FormViewState.Sent -> {
                // Deletes filesDir/beacon, where handleAttachment copied the picked files, so the
                // copies do not outlive the upload.
                filesDir.cleanUpBeaconFolder()
                Toast.makeText(this, stringResolver.replySent(), Toast.LENGTH_SHORT).show()
                // BeaconConversationActivity reloads its threads when it receives RESULT_OK.
                setResult(Activity.RESULT_OK)
                finish()
            }
            is FormViewState.Error -> {
                hide(loading)
                // The error view's retry sends the current form again.
                message.showError(state, ::send)
            }
            is AttachmentState2.IdleAttachment -> Snackbar.make(form, stringResolver.tooManyFilesError(), Snackbar.LENGTH_LONG).show()
        }
    }

    private fun send() {
        // form.added supplies the attachments added so far, along with the typed message.
        viewModel.dispatch(FormAction.SendReply(conversationId, form.form.message, form.added))
    }

    companion object {
        private const val CONVERSATION_ID = "com.melvinia.beacon.REPLY_CONVERSATION_ID"

        fun open(activity: Activity, conversationId: String) {
            val intent = Intent(activity, BeaconComposeReplyActivity::class.java).putExtra(CONVERSATION_ID, conversationId)
            activity.startActivityForResult(intent, secondRequestCode)
        }
    }
}
