/*
 * Drives Beacon's article store, conversation screen and conversations view model against
 * BeaconTestApi, which answers mapped "METHOD path" keys with a status and body and records
 * requests in received. setUp initialises Beacon and sets up the routes: article a1 linking "/x"
 * to a2, a first conversations page out of 3, conversation c1 whose one thread carries attachment
 * f1, and f1's content. Both stores run on Dispatchers.Unconfined, and last idles the main looper
 * before reading the view state.
 */
package com.melvinia.beacon

import android.content.Intent
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import com.melvinia.beacon.internal.domain.article.ArticleStore
import com.melvinia.beacon.internal.domain.conversation.BeaconConversationActivity
import com.melvinia.beacon.internal.domain.conversations.ConversationsViewModel
import com.melvinia.beacon.internal.domain.tracking.TimelineEventTracker
import com.melvinia.beacon.internal.store.Action
import com.melvinia.beacon.internal.store.ArticleAction
import com.melvinia.beacon.internal.store.AuthAction
import com.melvinia.beacon.internal.store.BeaconStore
import com.melvinia.beacon.internal.store.ContentState
import com.melvinia.beacon.internal.store.ConversationAction
import com.melvinia.beacon.internal.store.ConversationViewState
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.ui.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ArticleAndConversationsTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var api: BeaconTestApi

    @Before
    fun setUp() {
        BeaconTestApi.initBeacon(context)
        api = BeaconTestApi(mapOf(
            "GET /docs/b1/docs/articles/a1" to (200 to """{"id":"a1","name":"Start","text":"<a href='/x'>x</a>","linkedArticleIds":{"/x":"a2"}}"""),
            "GET /docs/b1/docs/articles/a2" to (200 to """{"id":"a2","name":"Next"}"""),
            "GET /v1/b1/conversations?page=1" to (200 to """{"items":[{"id":"c1","subject":"Bill","firstThread":{"preview":"hi"}}],
                "paging":{"page":1,"pages":3}}"""),
            "GET /v1/b1/conversations/c1" to (200 to """{"id":"c1","subject":"Bill"}"""),
            "GET /v1/b1/conversations/c1/threads?page=1" to (200 to """{"items":[{"id":"t1","body":"See the bill",
                "attachments":[{"id":"f1","filename":"bill.txt","size":5}]}]}"""),
            "GET /v1/b1/attachments/f1" to (200 to "hello")
        ))
    }

    @After
    fun tearDown() = api.stop()

    /**
     * Dispatches with Ready as the given state, idles the main looper so posted updates land, then
     * returns the view state; the call fails if that state is still null.
     */
    private fun last(store: BeaconStore, action: Action): ViewState {
        store.dispatch(action, ViewState.Ready)
        shadowOf(Looper.getMainLooper()).idle()
        return store.viewState.value!!
    }

    @Test
    fun anArticleOpensAndItsLinksLeadToTheLinkedArticleOrOutside() {
        val store = ArticleStore(api.repository(context), TimelineEventTracker, Dispatchers.Unconfined, Dispatchers.Unconfined)
        val article = (last(store, ArticleAction.OpenArticle("a1")) as ContentState.Article).articles
        assertEquals("Start", article.name)
        // "/x" is in linkedArticleIds and maps to a2, so following the link loads that article.
        val linked = last(store, ArticleAction.OpenArticleLink("/x", article.linkedArticleIds)) as ContentState.Article
        assertEquals("a2", linked.articles.id)
        // A link that is not in the map comes back as an external link with the same address.
        assertEquals(ContentState.ExternalLink("http://elsewhere"), last(store, ArticleAction.OpenArticleLink("http://elsewhere", article.linkedArticleIds)))
        assertTrue(last(store, ArticleAction.OpenArticle("missing")) is ContentState.Error)
    }

    @Test
    fun aThreadListsItsAttachmentsAndATapDownloadsTheFileAndHandsItOnToBeOpened() {
        val intent = Intent(context, BeaconConversationActivity::class.java).putExtra("com.melvinia.beacon.CONVERSATION_ID", "c1")
        val activity = Robolectric.buildActivity(BeaconConversationActivity::class.java, intent).setup().get()
        val threads = activity.findViewById<LinearLayout>(R.id.beacon_conversation_threads)!!
        // The row text joins the attachment's filename with its size, so 5 bytes shows as "(5 B)".
        val row = waitFor { (0 until threads.childCount).map { threads.getChildAt(it) as TextView }.firstOrNull { it.text == "bill.txt (5 B)" } }!!
        row.performClick()
        // The tap downloads f1 and starts an ACTION_VIEW intent.
        val opened = waitFor { shadowOf(activity).nextStartedActivity }!!
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The file is opened through the attachments provider, and its content, hello, sits under
        // its filename in the cache dir.
        assertEquals("com.tallanix.mobile.android.hs.beacon.attachmentsProvider", opened.data?.authority)
        assertEquals("hello", File(context.cacheDir, "bill.txt").readText())
    }

    @Test
    fun previousConversationsAskForTheEmailFirst() {
        val store = ConversationsViewModel(Beacon.datastore(), api.repository(context), Dispatchers.Unconfined, Dispatchers.Unconfined)
        // Without a stored email, the conversations list asks the user to log in first.
        assertEquals(ConversationViewState.LoggedOutState, last(store, ConversationAction.LoadConversationsAction))
        assertEquals(ConversationViewState.InvalidEmailState, last(store, AuthAction.Login("ann@")))
        val loaded = last(store, AuthAction.Login("ann@example.com")) as ConversationViewState.LoadedState
        assertEquals("Bill", loaded.conversations.single().subject)
        // Page 1 of 3 leaves a next page to load.
        assertTrue(loaded.hasNextPage)
        assertTrue(api.received.last().startsWith("GET /v1/b1/conversations?page=1"))
    }
}
