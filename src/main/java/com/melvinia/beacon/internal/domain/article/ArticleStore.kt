/*
 * Turns article actions into view states. Opening an article emits Ready, fetches the article on
 * the IO context, records a timeline event, and then emits the article or the error. A link either
 * opens the article its id maps to or becomes an external link state.
 */
package com.melvinia.beacon.internal.domain.article

import androidx.lifecycle.MutableLiveData
import com.melvinia.beacon.internal.domain.tracking.TimelineEventTracker
import com.melvinia.beacon.internal.model.TimelineEvent
import com.melvinia.beacon.internal.repository.BeaconRemoteSource
import com.melvinia.beacon.internal.store.Action
import com.melvinia.beacon.internal.store.ActionChannel
import com.melvinia.beacon.internal.store.ArticleAction
import com.melvinia.beacon.internal.store.BeaconStore
import com.melvinia.beacon.internal.store.ContentState
import com.melvinia.beacon.internal.store.ScreenAction
import com.melvinia.beacon.internal.store.ViewState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/** One article; a link inside it opens the linked article when the article names it, else the browser. */
internal class ArticleStore(
    private val repository: BeaconRemoteSource,
    private val tracker: TimelineEventTracker,
    private val uiContext: CoroutineContext = Dispatchers.Main,
    private val ioContext: CoroutineContext = Dispatchers.IO
) : BeaconStore {
    override val viewState = MutableLiveData<ViewState>()
    override val actions = ActionChannel<ScreenAction>()

    /**
     * Only the two article actions are handled; any other action is ignored. A link opens an
     * article only when the action's map has an id for that exact URL, and otherwise it emits
     * ExternalLink.
     */
    override fun dispatch(action: Action, state: ViewState) {
        when (action) {
            is ArticleAction.OpenArticle -> open(action.articleId)
            is ArticleAction.OpenArticleLink -> action.linkedArticleIds?.get(action.url)?.let { open(it) }
                ?: run { viewState.value = ContentState.ExternalLink(action.url) }
        }
    }

    /**
     * Runs on the UI context so both LiveData writes happen on it. Observers see Ready first and
     * then the result.
     */
    private fun open(articleId: String) = GlobalScope.launch(uiContext) {
        viewState.value = ViewState.Ready
        viewState.value = try {
            val article = withContext(ioContext) { repository.getArticle(articleId) }
            // Tracked only after a successful fetch. A throw here also ends in the Error state.
            tracker.track(TimelineEvent("article", article.id, article.name))
            ContentState.Article(article)
        } catch (e: Exception) {
            ContentState.Error(e)
        }
    }
}
