/*
 * Runs article searches off the main thread and publishes the results as view state. A new term
 * first emits Empty to clear the list, records a search event and loads page 1. A load-more
 * request keeps the current results on screen and publishes only the next page.
 */
package com.melvinia.beacon.internal.domain.search

import androidx.lifecycle.MutableLiveData
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.domain.tracking.TimelineEventTracker
import com.melvinia.beacon.internal.model.TimelineEvent
import com.melvinia.beacon.internal.repository.BeaconRemoteSource
import com.melvinia.beacon.internal.store.Action
import com.melvinia.beacon.internal.store.ActionChannel
import com.melvinia.beacon.internal.store.BeaconStore
import com.melvinia.beacon.internal.store.ScreenAction
import com.melvinia.beacon.internal.store.SearchAction
import com.melvinia.beacon.internal.store.SearchState
import com.melvinia.beacon.internal.store.ViewState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/** Article search: a new term clears the results and loads page 1; later pages are appended. */
internal class SearchStore(
    private val datastore: BeaconDatastore,
    private val repository: BeaconRemoteSource,
    private val tracker: TimelineEventTracker,
    private val uiContext: CoroutineContext = Dispatchers.Main,
    private val ioContext: CoroutineContext = Dispatchers.IO
) : BeaconStore {
    override val viewState = MutableLiveData<ViewState>()
    override val actions = ActionChannel<ScreenAction>()

    override fun dispatch(action: Action, state: ViewState) {
        when (action) {
            is SearchAction.SearchTermAction -> GlobalScope.launch(uiContext) {
                viewState.value = ViewState.Empty
                // The event is recorded before the request, so it is kept even when the search
                // fails; CreateConversation later sends such recent events with a new
                // conversation.
                tracker.track(TimelineEvent("search", action.searchTerm))
                viewState.value = try {
                    val results = withContext(ioContext) { repository.searchArticles(action.searchTerm, 1) }
                    // Only the first page carries the datastore's messaging flag, along with the
                    // items and the last-page flag.
                    SearchState.SearchResultsState(results.items, results.isLastPage(), datastore.messagingEnabled)
                } catch (e: Exception) {
                    ViewState.ErrorState(e)
                }
            }
            is SearchAction.LoadMoreAction -> GlobalScope.launch(uiContext) {
                // No Ready or Empty is emitted first, so existing results stay while the next page
                // loads; a failure here is published as FatalErrorState.
                viewState.value = try {
                    val results = withContext(ioContext) { repository.searchArticles(action.searchTerm, action.page) }
                    SearchState.MoreResultsState(results.items, results.isLastPage())
                } catch (e: Exception) {
                    ViewState.FatalErrorState(e)
                }
            }
        }
    }
}
