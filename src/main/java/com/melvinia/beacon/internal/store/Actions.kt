package com.melvinia.beacon.internal.store

import androidx.lifecycle.MutableLiveData
import com.melvinia.beacon.internal.core.model.BeaconArticleSearch
import com.melvinia.beacon.internal.core.model.BeaconContactForm
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.core.model.PreFilledForm
import com.melvinia.beacon.internal.model.BeaconAgent
import com.melvinia.beacon.internal.model.BeaconConversation
import com.melvinia.beacon.internal.model.BeaconConversationPreview
import com.melvinia.beacon.internal.model.BeaconConversationThread
import com.melvinia.beacon.internal.model.BeaconCustomField

/** What a screen asks its store to do. */
abstract class Action

/** One-off screen events (close, opened, dismissed), kept apart from the view states. */
class ActionChannel<T> : MutableLiveData<T>()

internal data class FormValidation(
    val nameMissing: Boolean,
    val subjectMissing: Boolean,
    val messageMissing: Boolean,
    val emailInvalid: Boolean,
    val customFields: List<BeaconCustomField>
) {
    val isValid: Boolean
        get() = !nameMissing && !subjectMissing && !messageMissing && !emailInvalid && customFields.isEmpty()
}

/** What the contact form holds when it is sent or saved. */
internal data class FormInput(
    val name: String,
    val subject: String,
    val message: String,
    val email: String,
    val customFieldValues: Map<BeaconCustomField, BeaconCustomFieldValue> = emptyMap()
) {
    private var attachmentUrls: List<String> = emptyList()

    fun setAttachments(urls: List<String>) {
        attachmentUrls = urls
    }

    fun attachments() = attachmentUrls
}

internal sealed class FormActions : Action() {
    object Open : FormActions()
    object Dismiss : FormActions()
    object Load : FormActions()
    object Retry : FormActions()
    data class Send(val input: FormInput) : FormActions()
    data class SetName(val value: String) : FormActions()
    data class SetSubject(val value: String) : FormActions()
    data class SetMessage(val value: String) : FormActions()
    data class SetEmail(val value: String) : FormActions()
    data class SetEmailAndLogin(val email: String, val shouldLogin: Boolean) : FormActions()
    data class SetCustomField(val field: BeaconCustomField, val value: BeaconCustomFieldValue) : FormActions()
    data class SaveDraft(val input: FormInput) : FormActions()
    /** The message as it goes to the API. */
    data class Form(val name: String, val email: String, val subject: String, val message: String, val attachments: List<String>) : FormActions()
}

internal sealed class BeaconState : ViewState() {
    data class FormState(
        val agents: List<BeaconAgent>,
        val customFields: List<BeaconCustomField>,
        val contactFormOptions: BeaconContactForm,
        val attachments: Map<String, AttachmentState2>,
        val validation: FormValidation,
        val isValid: Boolean,
        val prefill: PreFilledForm
    ) : BeaconState()

    object FormIdle : BeaconState()
    data class AttachmentFailed(val fileName: String) : BeaconState()
    class LoadError(error: Throwable) : ErrorState(error)
    class SendError(error: Throwable) : ErrorState(error)
}

internal sealed class FormViewState : ViewState() {
    data class Form(
        val options: BeaconContactForm,
        val subject: String,
        val attachments: Map<String, AttachmentState2>,
        val isSendable: Boolean,
        val draft: String
    ) : FormViewState()

    object InvalidForm : FormViewState()
    object Sending : FormViewState()
    object Sent : FormViewState()
    class Error(error: Throwable) : ErrorState(error)
}

internal sealed class SearchAction : Action() {
    data class SearchTermAction(val searchTerm: String) : SearchAction()
    data class LoadMoreAction(val searchTerm: String, val page: Int) : SearchAction()
}

internal sealed class SearchState : ViewState() {
    data class SearchResultsState(
        val results: List<BeaconArticleSearch>,
        val isLastPage: Boolean,
        val showMessageFab: Boolean
    ) : SearchState()

    data class MoreResultsState(val results: List<BeaconArticleSearch>, val isLastPage: Boolean) : SearchState()
}

internal sealed class ConversationAction : Action() {
    object LoadConversationsAction : ConversationAction()
    data class LoadPageAction(val page: Int) : ConversationAction()
    data class LoadConversation(val conversationId: String) : ConversationAction()
    data class LoadThreadsPage(val conversationId: String, val page: Int) : ConversationAction()
}

internal sealed class ConversationViewState : ViewState() {
    data class LoadedState(
        val conversations: List<BeaconConversationPreview>,
        val hideMessageFab: Boolean,
        val hasMore: Boolean
    ) : ConversationViewState() {
        val hasNextPage get() = hasMore
    }

    data class PageLoadedState(val conversations: List<BeaconConversationPreview>, val hasMore: Boolean) :
        ConversationViewState() {
        val hasNextPage get() = hasMore
    }

    object LoggedOutState : ConversationViewState()
    object EmptyEmailState : ConversationViewState()
    object InvalidEmailState : ConversationViewState()
    data class ThreadsState(
        val conversation: BeaconConversation,
        val threads: List<BeaconConversationThread>,
        val hasMore: Boolean
    ) : ConversationViewState()
}

/** The config has been loaded; the first screen can be chosen. */
internal data class ConfigState(val config: com.melvinia.beacon.internal.core.model.BeaconConfig) : ViewState()
