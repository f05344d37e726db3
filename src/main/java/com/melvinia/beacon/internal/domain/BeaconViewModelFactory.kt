/*
 * Builds the BeaconViewModel for one screen: the Screen given at construction, not the requested
 * class, picks which BeaconStore backs it. The constructor holds the shared collaborators, and a
 * chain of computed properties wires them into use cases and stores, some stores taking use cases
 * read from other properties. Each property has a custom getter and no backing field, so every
 * read constructs new objects, and each create call gets a freshly wired store rather than an
 * earlier instance.
 */
package com.melvinia.beacon.internal.domain

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.repository.BeaconRemoteSource
import com.melvinia.beacon.internal.api.BeaconRemoteDataSource
import com.melvinia.beacon.internal.core.data.BeaconDraftsProvider
import com.melvinia.beacon.internal.domain.tracking.TimelineEventTracker
import com.melvinia.beacon.internal.domain.b.AttachmentUploader
import com.melvinia.beacon.internal.domain.attachments.AttachmentsService
import com.melvinia.beacon.internal.domain.attachments.TimelineUseCase
import com.melvinia.beacon.internal.domain.config.ConfigStore
import com.melvinia.beacon.internal.domain.config.ConfigUseCase
import com.melvinia.beacon.internal.domain.article.ArticleStore
import com.melvinia.beacon.internal.domain.conversation.ConversationStore
import com.melvinia.beacon.internal.domain.conversation.reply.ReplyRepository
import com.melvinia.beacon.internal.domain.conversation.reply.ReplyStore
import com.melvinia.beacon.internal.domain.conversations.ConversationsViewModel
import com.melvinia.beacon.internal.domain.search.SearchStore
import com.melvinia.beacon.internal.domain.send.ContactFormStore
import com.melvinia.beacon.internal.domain.send.CreateConversation
import com.melvinia.beacon.internal.domain.suggestions.SuggestionsUseCase
import com.melvinia.beacon.internal.domain.suggestions.SuggestionsViewModel
import com.melvinia.beacon.internal.push.PushSubscriptionDelegate
import com.melvinia.beacon.internal.store.BeaconStore
import com.melvinia.beacon.internal.store.BeaconViewModel

internal class BeaconViewModelFactory(
    private val screen: Screen,
    private val datastore: BeaconDatastore,
    private val apiClient: BeaconRemoteDataSource,
    private val repository: BeaconRemoteSource,
    private val tracker: TimelineEventTracker,
    private val attachmentsService: AttachmentsService,
    private val replyService: ReplyRepository,
    private val draftsProvider: BeaconDraftsProvider,
    private val pushSubscriptionDelegate: PushSubscriptionDelegate
) : ViewModelProvider.Factory {

    /**
     * Each value maps to one branch in create, and that branch picks its store.
     */
    enum class Screen {
        CONFIG,
        SUGGESTIONS,
        SEARCH,
        SEND_MESSAGE,
        ARTICLE,
        CONVERSATIONS,
        CONVERSATION,
        COMPOSE_REPLY
    }

    /**
     * Computed on every read, so ContactFormStore gets a new CreateConversation each time, built
     * over the datastore, push delegate and tracker this factory holds.
     */
    private val createSendUseCase: CreateConversation
        get() = CreateConversation(
            apiClient = apiClient,
            pushSubscriptionDelegate = pushSubscriptionDelegate,
            datastore = datastore,
            tracker = tracker
        )

    private val createFetchUseCase: AttachmentUploader
        get() = AttachmentUploader(apiClient)

    private val createConfigUseCase: ConfigUseCase
        get() = ConfigUseCase(datastore, repository, apiClient)

    private val createSuggestionsUseCase: SuggestionsUseCase
        get() = SuggestionsUseCase(datastore, repository)

    /**
     * Each store property below reads its use-case getter inside its own getter, so one read
     * builds both the store and its use case.
     */
    private val createConfigStore: BeaconStore
        get() = ConfigStore(createConfigUseCase, datastore)

    private val createSuggestionsStore: BeaconStore
        get() = SuggestionsViewModel(createSuggestionsUseCase)

    /**
     * The send store is the only one given two use cases: conversation creation and the
     * AttachmentUploader over apiClient.
     */
    private val createSendStore: BeaconStore
        get() = ContactFormStore(datastore, repository, createSendUseCase, createFetchUseCase)

    private val createArticleStore: BeaconStore
        get() = ArticleStore(repository, tracker)

    private val createConversationsStore: BeaconStore
        get() = ConversationsViewModel(datastore, repository)

    private val createSearchStore: BeaconStore
        get() = SearchStore(datastore, repository, tracker)

    /**
     * The conversation and compose-reply stores each read createTimelineUseCase separately, so
     * they get distinct TimelineUseCase objects over the same attachmentsService.
     */
    private val createConversationStore: BeaconStore
        get() = ConversationStore(repository, createTimelineUseCase, draftsProvider)

    private val createComposeReplyStore: BeaconStore
        get() = ReplyStore(replyService, createTimelineUseCase, apiClient, datastore, draftsProvider)

    /**
     * Declared after its users without harm, since a getter body runs only when read.
     */
    private val createTimelineUseCase: TimelineUseCase
        get() = TimelineUseCase(attachmentsService)

    /**
     * modelClass is not inspected; the result is always a BeaconViewModel whose store matches
     * screen, so callers must ask for BeaconViewModel or a supertype of it.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        var viewModel: ViewModel? = null
        // The when covers all eight Screen values, so viewModel is assigned on every path before
        // the cast.
        when (screen) {
            Screen.CONFIG -> {
                viewModel = BeaconViewModel(createConfigStore)
            }
            Screen.SUGGESTIONS -> {
                viewModel = BeaconViewModel(createSuggestionsStore)
            }
            Screen.SEARCH -> {
                viewModel = BeaconViewModel(createSearchStore)
            }
            Screen.SEND_MESSAGE -> {
                viewModel = BeaconViewModel(createSendStore)
            }
            Screen.ARTICLE -> {
                viewModel = BeaconViewModel(createArticleStore)
            }
            Screen.CONVERSATIONS -> {
                viewModel = BeaconViewModel(createConversationsStore)
            }
            Screen.CONVERSATION -> {
                viewModel = BeaconViewModel(createConversationStore)
            }
            Screen.COMPOSE_REPLY -> {
                viewModel = BeaconViewModel(createComposeReplyStore)
            }
        }

        // Unchecked because T is erased at runtime; a mismatched T surfaces as a
        // ClassCastException where the caller uses the result.
        @Suppress("UNCHECKED_CAST")
        return viewModel as T
    }
}
