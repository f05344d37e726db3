/*
 * Checks the search store and the home suggestions view model directly, each built on a repository
 * over the loopback API with Unconfined dispatchers. states observes a store's view state,
 * dispatches one action from Ready, and returns every state seen by the time dispatch returns.
 * Tests can therefore assert on the order of states as well as on the last one. They cover a first
 * search page and its timeline event, the two kinds of search failure, home suggestions, articles
 * set by the app, and home with docs turned off.
 */
package com.melvinia.beacon

import org.robolectric.RuntimeEnvironment
import com.melvinia.beacon.internal.domain.search.SearchStore
import com.melvinia.beacon.internal.domain.suggestions.SuggestionsUseCase
import com.melvinia.beacon.internal.domain.suggestions.SuggestionsViewModel
import com.melvinia.beacon.internal.domain.tracking.TimelineEventTracker
import com.melvinia.beacon.internal.store.Action
import com.melvinia.beacon.internal.store.BeaconStore
import com.melvinia.beacon.internal.store.HomeState
import com.melvinia.beacon.internal.store.LinkAction
import com.melvinia.beacon.internal.store.SearchAction
import com.melvinia.beacon.internal.store.SearchState
import com.melvinia.beacon.internal.store.ViewState
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchAndSuggestionsTest {
    private val context = RuntimeEnvironment.getApplication()
    private var api: BeaconTestApi? = null

    @After
    fun tearDown() {
        api?.stop()
    }

    private fun start(vararg answers: Pair<String, Pair<Int, String>>) =
        BeaconTestApi.initBeacon(context).also { api = BeaconTestApi(mapOf(*answers)) }

    private fun states(store: BeaconStore, action: Action): List<ViewState> {
        val seen = mutableListOf<ViewState>()
        store.viewState.observeForever { seen.add(it) }
        store.dispatch(action, ViewState.Ready)
        return seen
    }

    private fun search() = SearchStore(Beacon.datastore(), api!!.repository(context), TimelineEventTracker,
        Dispatchers.Unconfined, Dispatchers.Unconfined)

    private fun suggestions() = SuggestionsViewModel(SuggestionsUseCase(Beacon.datastore(), api!!.repository(context)),
        Dispatchers.Unconfined, Dispatchers.Unconfined)

    @Test
    fun aSearchClearsTheListThenShowsTheFirstPage() {
        // pages 2 on page 1 means more pages remain, so isLastPage must be false.
        start("GET /docs/b1/docs/search?query=invoice&page=1" to (200 to
            """{"items":[{"id":"a1","name":"Invoices","preview":"Where to find","url":"u"}],"page":1,"pages":2}"""))
        val seen = states(search(), SearchAction.SearchTermAction("invoice"))
        // A new search first clears the list with Empty, and the results follow as a second state.
        assertEquals(ViewState.Empty, seen[0])
        val results = seen[1] as SearchState.SearchResultsState
        assertEquals("Invoices", results.results.single().name)
        assertFalse(results.isLastPage)
        // The search is also recorded on the timeline, with the term as its id.
        assertTrue(TimelineEventTracker.getRecentEvents().any { it.type == "search" && it.id == "invoice" })
    }

    @Test
    fun failuresOfASearchAndOfAFurtherPageAreReportedApart() {
        // No answers are set at all, so every request gets 404.
        start()
        // A failed first search ends in the recoverable ErrorState. A failed load of page 2 yields
        // FatalErrorState as its only state.
        assertTrue(states(search(), SearchAction.SearchTermAction("x")).last() is ViewState.ErrorState)
        val more = states(search(), SearchAction.LoadMoreAction("x", 2)).single()
        assertTrue(more is ViewState.FatalErrorState)
    }

    @Test
    fun homeShowsTheSuggestionsAndOffersMessaging() {
        // The config answer has showGetInTouch true in its contact form options, and the home
        // state reports it as true.
        start("GET /v1/b1" to (200 to BeaconTestApi.config()),
            "GET /docs/b1/docs/suggestions" to (200 to """{"items":[{"type":"article","suggestion":{"id":"a1","name":"Start"}}]}"""))
        val home = states(suggestions(), LinkAction.Empty).last() as HomeState.Suggestions
        assertEquals("Start", home.suggestions.single().suggestion.name)
        assertTrue(home.showGetInTouch)
        assertFalse(home.previousMessages)
    }

    @Test
    fun articlesSetByTheAppReplaceTheSuggestions() {
        start("GET /v1/b1" to (200 to BeaconTestApi.config()),
            "GET /docs/b1/docs/articles/a9" to (200 to """{"id":"a9","name":"Numbers","text":"<p>x</p>"}"""))
        // The suggestions endpoint gets no answer here, yet home lists exactly the article fetched
        // by the id a9 set by the app.
        Beacon.setOverrideSuggestedArticles(listOf("a9"))
        val home = states(suggestions(), LinkAction.Empty).last() as HomeState.Suggestions
        assertEquals(listOf("Numbers"), home.suggestions.map { it.suggestion.name })
    }

    @Test
    fun withoutDocsHomeHandsOverToTheContactForm() {
        // With docs off in the config, home ends in Idle instead of listing suggestions.
        start("GET /v1/b1" to (200 to BeaconTestApi.config(docs = false)))
        assertEquals(HomeState.Idle, states(suggestions(), LinkAction.Empty).last())
    }
}
