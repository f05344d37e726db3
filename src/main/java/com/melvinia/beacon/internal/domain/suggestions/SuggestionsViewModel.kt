/*
 * Builds the home screen state from the remote config and article suggestions, and publishes it
 * from a view-model store. SuggestionsUseCase.load decides what to show. SuggestionsViewModel runs
 * it off the main thread on LinkAction.Empty and turns an article link into an ExternalLink state
 * directly.
 */
package com.melvinia.beacon.internal.domain.suggestions

import androidx.lifecycle.MutableLiveData
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.core.model.BeaconArticleSuggestion
import com.melvinia.beacon.internal.repository.BeaconRemoteSource
import com.melvinia.beacon.internal.store.Action
import com.melvinia.beacon.internal.store.ActionChannel
import com.melvinia.beacon.internal.store.BeaconStore
import com.melvinia.beacon.internal.store.HomeState
import com.melvinia.beacon.internal.store.LinkAction
import com.melvinia.beacon.internal.store.ScreenAction
import com.melvinia.beacon.internal.store.ViewState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/** The home screen: suggested articles (or the articles set by the app), and whether to offer messaging. */
internal class SuggestionsUseCase(private val datastore: BeaconDatastore, private val repository: BeaconRemoteSource) {
    suspend fun load(): HomeState {
        val config = repository.fetchConfig()
        // With docs disabled, no articles are fetched and the home screen stays Idle.
        if (!config.docsEnabled) return HomeState.Idle
        val suggestions = if (datastore.hasOverrideSuggestions()) {
            // App-set articles are fetched with one request each, in the order given, then
            // converted to suggestions.
            datastore.suggestionArticles.map { BeaconArticleSuggestion.fromArticle(repository.getArticle(it)) }
        } else {
            repository.getArticleSuggestions()
        }
        // Both switches must allow messaging: with the config enabled but the app override off,
        // for example, neither the get-in-touch entry nor previous messages is shown.
        val messaging = config.messagingEnabled && datastore.overrideMessagingEnabled
        return HomeState.Suggestions(
            suggestions.take(Beacon.ARTICLE_SUGGESTION_LIMIT),
            showGetInTouch = messaging && config.messaging.contactForm.showGetInTouch,
            previousMessages = messaging && datastore.isLoggedIn
        )
    }
}

internal class SuggestionsViewModel(
    private val useCase: SuggestionsUseCase,
    private val uiContext: CoroutineContext = Dispatchers.Main,
    private val ioContext: CoroutineContext = Dispatchers.IO
) : BeaconStore {
    override val viewState = MutableLiveData<ViewState>()
    override val actions = ActionChannel<ScreenAction>()

    override fun dispatch(action: Action, state: ViewState) {
        when (action) {
            is LinkAction.OpenArticleLink -> viewState.value = HomeState.ExternalLink(action.url)
            is LinkAction.Empty -> GlobalScope.launch(uiContext) {
                // Ready is emitted first; any failure of the config or article requests becomes
                // ErrorState.
                viewState.value = ViewState.Ready
                viewState.value = try {
                    withContext(ioContext) { useCase.load() }
                } catch (e: Exception) {
                    ViewState.ErrorState(e)
                }
            }
        }
    }
}
