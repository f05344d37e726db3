/*
 * Turns screen actions into conversation-list view states posted to one LiveData, read through
 * viewState or getViewStates. dispatch routes a login action to email checking and the two load
 * actions to coroutines. These start on uiContext and switch to ioContext for repository and
 * datastore reads. Their outcomes come back only as posted states, never as return values. Both
 * contexts are constructor parameters and default to the main and IO dispatchers.
 */
package com.melvinia.beacon.internal.domain.conversations

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.core.extensions.isValidForEmail
import com.melvinia.beacon.internal.model.BeaconConversationsApi
import com.melvinia.beacon.internal.repository.BeaconRemoteSource
import com.melvinia.beacon.internal.store.ActionChannel
import com.melvinia.beacon.internal.store.AuthAction
import com.melvinia.beacon.internal.store.BeaconStore
import com.melvinia.beacon.internal.store.ConversationAction
import com.melvinia.beacon.internal.store.ConversationViewState
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.internal.store.Action
import com.melvinia.beacon.internal.store.ScreenAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

internal class ConversationsViewModel(
    private val datastore: BeaconDatastore,
    private val repository: BeaconRemoteSource,
    private val uiContext: CoroutineContext = Dispatchers.Main,
    private val ioContext: CoroutineContext = Dispatchers.IO
) : BeaconStore {

    /**
     * Filled only through postValue, so observers get values on the main thread, and a value
     * posted before the last is delivered may be replaced unseen.
     */
    private val viewStates = MutableLiveData<ViewState>()
    private val store = ActionChannel<ScreenAction>()

    /**
     * Passed as the argument to getConversations on the first load; getPageSize exposes the same
     * value.
     */
    private val pageSize = 1

    override val viewState: LiveData<ViewState> get() {
        return viewStates
    }

    fun postViewState(viewState: ViewState) {
        viewStates.postValue(viewState)
    }

    fun getViewStates(): MutableLiveData<ViewState> {
        return viewStates
    }

    override val actions: ActionChannel<ScreenAction> get() {
        return store
    }

    /**
     * previousState is not read. Action types not matched here fall through the when and do
     * nothing.
     */
    override fun dispatch(action: Action, previousState: ViewState) {
        when (action) {
            is ConversationAction.LoadConversationsAction -> {
                loadConversations()
            }
            is ConversationAction.LoadPageAction -> loadPage(action.page)
            is AuthAction.Login -> handleEmail(action.email)
        }
    }

    fun getPageSize(): Int {
        return pageSize
    }

    private fun handleEmail(email: String) {
        when {
            // Blankness is checked before format, so whitespace-only input gives EmptyEmailState
            // rather than InvalidEmailState.
            email.isBlank() -> postViewState(ConversationViewState.EmptyEmailState)
            email.isValidForEmail() -> {
                // Login happens before loadConversations, whose first step reads
                // datastore.isLoggedIn.
                Beacon.login(email)
                loadConversations()
            }
            else -> postViewState(ConversationViewState.InvalidEmailState)
        }
    }

    private fun loadConversations() {
        GlobalScope.launch(uiContext) {
            try {

                // A logged-out datastore ends the coroutine here, so no network request is made.
                if (!datastore.isLoggedIn) {
                    postViewState(ConversationViewState.LoggedOutState)
                    return@launch
                }

                // Ready is posted before the request starts, and LoadedState replaces it once the
                // results arrive.
                postViewState(ViewState.Ready)

                // The repository call and the messaging flag read both run on ioContext, then the
                // results are posted together in one LoadedState.
                val results: Pair<BeaconConversationsApi, Boolean> = withContext(ioContext) {
                    val conversations = repository.getConversations(pageSize)
                    // The flag is inverted, so messagingEnabled false gives hideMessageFab true.
                    val hideMessageFab = !datastore.messagingEnabled
                    Pair(conversations, hideMessageFab)
                }

                postViewState(
                    ConversationViewState.LoadedState(
                        results.first.items,
                        results.second,
                        hasMore = results.first.paging.hasMore()
                    )
                )
            } catch (e: Exception) {
                // Any Exception from the datastore reads, the repository or the paging check
                // becomes ErrorState; page loads use FatalErrorState instead.
                postViewState(ViewState.ErrorState(e))
            }
        }
    }

    private fun loadPage(page: Int) {
        GlobalScope.launch(uiContext) {
            try {
                // Empty is posted first, so observers can clear the previous page before
                // PageLoadedState arrives.
                postViewState(ViewState.Empty)
                val conversations = withContext(ioContext) {
                    repository.getConversations(page)
                }

                postViewState(
                    ConversationViewState.PageLoadedState(
                        conversations.items,
                        hasMore = conversations.paging.hasMore()
                    )
                )
            } catch (e: Exception) {
                postViewState(ViewState.FatalErrorState(e))
            }
        }
    }
}
