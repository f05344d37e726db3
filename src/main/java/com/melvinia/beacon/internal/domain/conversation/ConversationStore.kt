/*
 * Loads a conversation's threads and downloads their attachments, publishing each step as view
 * state. Every load first emits Ready, then one ThreadsState holding the conversation, that page's
 * threads and whether more pages exist; a failure of either request becomes ErrorState. Attachment
 * downloads emit DownloadingThreadAttachment and then whatever TimelineUseCase returns.
 */
package com.melvinia.beacon.internal.domain.conversation

import androidx.lifecycle.MutableLiveData
import com.melvinia.beacon.internal.core.data.BeaconDraftsProvider
import com.melvinia.beacon.internal.domain.attachments.TimelineUseCase
import com.melvinia.beacon.internal.repository.BeaconRemoteSource
import com.melvinia.beacon.internal.store.Action
import com.melvinia.beacon.internal.store.ActionChannel
import com.melvinia.beacon.internal.store.AttachmentAction
import com.melvinia.beacon.internal.store.AttachmentState2
import com.melvinia.beacon.internal.store.BeaconStore
import com.melvinia.beacon.internal.store.ConversationAction
import com.melvinia.beacon.internal.store.ConversationViewState
import com.melvinia.beacon.internal.store.ScreenAction
import com.melvinia.beacon.internal.store.ViewState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/** One previous conversation with its threads, page by page. */
internal class ConversationStore(
    private val repository: BeaconRemoteSource,
    private val timelineUseCase: TimelineUseCase,
    private val draftsProvider: BeaconDraftsProvider,
    private val uiContext: CoroutineContext = Dispatchers.Main,
    private val ioContext: CoroutineContext = Dispatchers.IO
) : BeaconStore {
    override val viewState = MutableLiveData<ViewState>()
    override val actions = ActionChannel<ScreenAction>()

    override fun dispatch(action: Action, state: ViewState) {
        when (action) {
            is ConversationAction.LoadConversation -> load(action.conversationId, 1)
            is ConversationAction.LoadThreadsPage -> load(action.conversationId, action.page)
            is AttachmentAction.DownloadThreadAttachment -> GlobalScope.launch(uiContext) {
                viewState.value = AttachmentState2.DownloadingThreadAttachment(action.attachment)
                // TimelineUseCase.download already turns failures into a DownloadingError state,
                // so no try is needed here; the value is assigned back on uiContext.
                viewState.value = withContext(ioContext) { timelineUseCase.download(action.attachment, action.cacheDir) }
            }
        }
    }

    /**
     * Answers whether a draft is kept for this conversation, as reported by the drafts provider.
     */
    fun hasDraft(conversationId: String) = draftsProvider.conversationHasDraft(conversationId)

    /**
     * A page replaces the previous state instead of being merged into it, so the screen shows only
     * the threads of the last page loaded.
     */
    private fun load(conversationId: String, page: Int) = GlobalScope.launch(uiContext) {
        viewState.value = ViewState.Ready
        viewState.value = try {
            withContext(ioContext) {
                // Threads are fetched before the conversation itself; both requests run one after
                // the other on ioContext and must both succeed.
                val threads = repository.getConversationThreads(conversationId, page)
                ConversationViewState.ThreadsState(
                    repository.getConversation(conversationId), threads.items, threads.paging.hasMore()
                )
            }
        } catch (e: Exception) {
            ViewState.ErrorState(e)
        }
    }
}
