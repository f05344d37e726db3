/*
 * Holds the reply form state for one conversation and turns dispatched actions into posted view
 * states and one-shot screen actions. dispatch routes each action to a handler. Most handlers
 * rebuild the cached form with copy and post it. sendReply instead runs the network work in a
 * coroutine on ioContext and posts Sending, then Sent or Error. A LoadForm action must arrive
 * before attachment, validation or close actions, since those read the lateinit form and
 * originalDraft. The sending flag is shared between the send coroutine and updateDraft.
 */
package com.melvinia.beacon.internal.domain.conversation.reply

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.api.BeaconRemoteDataSource
import com.melvinia.beacon.internal.core.data.BeaconDraftsProvider
import com.melvinia.beacon.internal.domain.attachment.AttachmentReducer
import com.melvinia.beacon.internal.domain.send.ContactFormStore
import com.melvinia.beacon.internal.model.BeaconCustomerStatus
import com.melvinia.beacon.internal.store.Action
import com.melvinia.beacon.internal.store.ActionChannel
import com.melvinia.beacon.internal.store.Attachment
import com.melvinia.beacon.internal.store.AttachmentAction
import com.melvinia.beacon.internal.store.AttachmentState
import com.melvinia.beacon.internal.store.AttachmentState2
import com.melvinia.beacon.internal.store.AttachmentState2.AddedAttachment
import com.melvinia.beacon.internal.store.AttachmentState2.DeletedAttachment
import com.melvinia.beacon.internal.store.AttachmentState2.IdleAttachment
import com.melvinia.beacon.internal.store.AttachmentState2.UploadingAttachment
import com.melvinia.beacon.internal.store.AttachmentState.Added
import com.melvinia.beacon.internal.store.AttachmentState.Deleted
import com.melvinia.beacon.internal.store.AttachmentState.Uploading
import com.melvinia.beacon.internal.store.BeaconStore
import com.melvinia.beacon.internal.store.FormAction
import com.melvinia.beacon.internal.store.FormViewState.Error
import com.melvinia.beacon.internal.store.FormViewState.Form
import com.melvinia.beacon.internal.store.FormViewState.InvalidForm
import com.melvinia.beacon.internal.store.FormViewState.Sending
import com.melvinia.beacon.internal.store.FormViewState.Sent
import com.melvinia.beacon.internal.store.ScreenAction
import com.melvinia.beacon.internal.store.ScreenAction.Close
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.internal.store.ViewState.Offline
import java.io.IOException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ReplyStore(
    private val service: ReplyRepository,
    private val attachmentReducer: AttachmentReducer,
    private val apiClient: BeaconRemoteDataSource,
    private val datastore: BeaconDatastore,
    private val draftsProvider: BeaconDraftsProvider,
    private val uiContext: CoroutineContext = Dispatchers.Main,
    private val ioContext: CoroutineContext = Dispatchers.IO
) : BeaconStore {

    /**
     * Written with postValue, so updates from the IO coroutine reach observers on the main thread,
     * and only the latest of rapid posts may be seen.
     */
    val state: MutableLiveData<ViewState> = MutableLiveData()
    override val viewState: LiveData<ViewState>
        get() = state

    /**
     * Carries one-shot events such as Dismissed and Close, kept apart from the persistent view
     * state.
     */
    private val viewStateEvents = ActionChannel<ScreenAction>()
    override val actions: ActionChannel<ScreenAction>
        get() = viewStateEvents

    /**
     * Set true before the send starts and false on success or on any exception; updateDraft reads
     * it to decide whether to save.
     */
    private var sending: Boolean = false
    /**
     * Built by initForm; reading it from any other handler before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var form: Form
    /**
     * The draft loaded at init; saveDraft compares it with form.draft to report whether the draft
     * changed.
     */
    private lateinit var originalDraft: String

    fun publishViewState(viewState: ScreenAction) {
        viewStateEvents.postValue(viewState)
    }

    fun publishState(viewState: ViewState) {
        state.postValue(viewState)
    }

    /**
     * previousState is not read; any action not matched below falls through to posting Offline.
     */
    override fun dispatch(action: Action, previousState: ViewState) {
        when (action) {
            is FormAction.SendReply -> sendReply(
                action.conversationId, action.message, action.attachments
            )
            is FormAction.LoadForm -> initForm(action.conversationId)
            is FormAction.ValidateForm -> updateSubject(action.message)
            is FormAction.ResetForm -> publishViewState(ScreenAction.Dismissed)
            is FormAction.CloseScreen -> updateDraft(
                action.conversationId, action.draft
            )
            is AttachmentAction.AttachmentAdded -> handleAttachmentAdded(
                action
            )
            is AttachmentAction.DeleteAttachment -> handleAttachmentRemoved(
                action
            )
            else -> publishState(Offline)
        }
    }

    private fun handleAttachmentAdded(
        action: AttachmentAction.AttachmentAdded
    ) {
        // When the count of added attachments equals the limit, the new file is not recorded, Idle
        // is posted and the form stays unchanged.
        val newState = if (allAttachmentsPending()) {
            IdleAttachment
        } else {
            var updatedFormState = form
            val updatedMap = form.attachments.toMutableMap()
            val updatedState = Added(action.attachment)
            // Keyed by file name, so adding a name already present replaces that entry instead of
            // adding a second one.
            updatedMap[action.attachment.fileName] =
                AddedAttachment(updatedState)

            // Example: empty subject and one AddedAttachment in the map; the map is non-empty, so
            // only an Uploading entry could block sending, giving true.
            val canSend = isSendable(updatedFormState.subject, updatedMap)
            updatedFormState = updatedFormState.copy(
                attachments = updatedMap, isSendable = canSend
            )
            form = updatedFormState
            updatedFormState
        }
        publishState(newState)
    }

    private fun handleAttachmentRemoved(
        action: AttachmentAction.DeleteAttachment
    ) {
        var updatedFormState = form
        val updatedMap = form.attachments.toMutableMap()

        // The entry is replaced by a DeletedAttachment marker rather than removed, so the map
        // keeps its size and later checks still see it as non-empty.
        updatedMap[action.fileName] = DeletedAttachment(
            Deleted(action.fileName)
        )

        // The subject is not consulted here: with an empty subject and every attachment deleted,
        // canSend is still true.
        val canSend = !hasUploadFailure(updatedMap)
        updatedFormState =
            updatedFormState.copy(attachments = updatedMap, isSendable = canSend)
        form = updatedFormState

        publishState(updatedFormState)
    }

    private fun initForm(conversationId: String) {
        // A repeated LoadForm republishes the existing form and does not reload the stored draft,
        // so edits made since then are kept.
        if (!this::form.isInitialized) {
            val options = datastore.contactFormOptions
            originalDraft = draftsProvider.conversationDraft(conversationId)
            // The subject starts empty, but a stored non-empty draft alone makes the form
            // sendable.
            form = Form(
                options,
                subject = "",
                attachments = emptyMap(),
                isSendable = originalDraft.isNotEmpty(),
                draft = originalDraft
            )
        }

        publishState(form)
    }

    /**
     * The typed message becomes both subject and draft, so the draft saved on close is the text
     * last validated.
     */
    private fun updateSubject(value: String) {
        form = form.copy(
            subject = value,
            isSendable = isSendable(value, form.attachments),
            draft = value
        )

        publishState(form)
    }

    private fun updateDraft(
        conversationId: String,
        draft: String
    ) {
        // While a send is in flight, closing posts Sending again and neither saves the draft nor
        // emits Close.
        if (sending) {
            publishState(Sending)
        } else {
            saveDraft(conversationId, draft)
        }
    }

    private fun saveDraft(conversationId: String, draft: String) {
        draftsProvider.setConversationDraft(conversationId, draft)
        // Close carries true when the text differs from the draft loaded at init, e.g.
        // originalDraft "hi" and form.draft "hello" gives true.
        publishViewState(Close(originalDraft != form.draft))
    }

    private fun clearDraft(conversationId: String) {
        draftsProvider.resetConversationDraft(conversationId)
    }

    private fun sendReply(
        conversationId: String,
        message: String,
        attachments: List<Attachment>
    ) {
        // Only the arguments are checked, not form.isSendable: a blank message with no attachments
        // posts InvalidForm and launches nothing.
        if (!hasContent(message, attachments)) {
            publishState(InvalidForm)
        } else {
            // Launched in GlobalScope, so the coroutine is not bound to this store and keeps
            // running after the screen closes.
            GlobalScope.launch(uiContext) {
                try {
                    sending = true
                    publishState(Sending)
                    withContext(ioContext) {
                        // These steps run in order. If the reply, the identification or the
                        // subscription throws, the rest is skipped, the catch posts Error and the
                        // draft stays stored.
                        service.sendReply(conversationId, message, attachments)
                        identifyCustomer()

                        // The conversation is subscribed to push only when a push token is stored.
                        if (datastore.pushToken.isNotBlank()) {
                            uploadAttachment(conversationId)
                        }

                        clearDraft(conversationId)
                        sending = false
                        // Posted from the IO context, which postValue allows off the main thread.
                        publishState(Sent)
                    }
                } catch (e: Exception) {
                    sending = false
                    publishState(Error(e))
                }
            }
        }
    }

    /**
     * Any attachment counts as content whatever the text, e.g. message "  " with one attachment
     * returns true.
     */
    private fun hasContent(
        subject: String,
        attachments: List<Attachment>
    ): Boolean {
        return if (attachments.isEmpty()) {
            subject.isNotBlank()
        } else {
            true
        }
    }

    /**
     * Once any attachment entry exists the subject no longer matters; only an entry still in the
     * Uploading state blocks sending.
     */
    private fun isSendable(
        subject: String,
        attachments: Map<String, AttachmentState2>
    ) =
        if (attachments.isEmpty()) {
            subject.isNotBlank()
        } else {
            hasUploadFailure(attachments).not()
        }

    /**
     * Only an UploadingAttachment whose inner state is Uploading counts; Added and Deleted entries
     * never match.
     */
    private fun hasUploadFailure(attachments: Map<String, AttachmentState2>) =
        attachments.values.any { state ->
            state is UploadingAttachment && state.attachmentState is Uploading
        }

    // True once the number of added attachments has reached the limit
    private fun allAttachmentsPending() =
        form.attachments.filter {
            // Deleted entries stay in the map but are not AddedAttachment, so they do not count
            // toward the limit.
            it.value is AddedAttachment
        }.count() == ContactFormStore.attachmentLimit()

    @Throws(IOException::class)
    internal suspend fun uploadAttachment(conversationId: String) {
        // An IOException from here propagates into sendReply's catch and becomes an Error state.
        apiClient.subscribeToConversation(conversationId)
    }

    internal suspend fun identifyCustomer() {
        if (datastore.shouldIdentifyCustomer) {
            val user = datastore.beaconUser
            val result =
                apiClient.identifyCustomer(user)
            // The flag stays set only when the call reports NOT_CREATED, so identification runs
            // again on the next send; any other result clears it.
            datastore.shouldIdentifyCustomer = result == BeaconCustomerStatus.NOT_CREATED
        }
    }
}
