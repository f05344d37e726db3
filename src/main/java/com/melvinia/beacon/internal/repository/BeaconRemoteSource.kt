/*
 * Declares the suspending operations BeaconRepository implements for conversations, threads,
 * config, unread count, help articles, agents and custom fields. Every one is a suspend function
 * declared to throw IOException, so callers run it from a coroutine and must handle I/O failure.
 * Paged calls take a page number and return a wrapper type instead of a bare list.
 */
package com.melvinia.beacon.internal.repository

import com.melvinia.beacon.internal.core.model.BeaconArticle
import com.melvinia.beacon.internal.core.model.BeaconArticleSearchApi
import com.melvinia.beacon.internal.core.model.BeaconArticleSuggestion
import com.melvinia.beacon.internal.core.model.BeaconConfig
import com.melvinia.beacon.internal.model.BeaconAgent
import com.melvinia.beacon.internal.model.BeaconConversation
import com.melvinia.beacon.internal.model.BeaconConversationThreadsApi
import com.melvinia.beacon.internal.model.BeaconConversationsApi
import com.melvinia.beacon.internal.model.BeaconCustomField
import java.io.IOException

internal interface BeaconRemoteSource {
    @Throws(IOException::class)
    suspend fun getConversations(page: Int): BeaconConversationsApi
    @Throws(IOException::class)
    suspend fun getConversation(id: String): BeaconConversation
    @Throws(IOException::class)
    suspend fun getConversationThreads(id: String, page: Int): BeaconConversationThreadsApi

    /**
     * In BeaconRepository this may be answered from a cached config, and overrides are merged
     * before it returns.
     */
    @Throws(IOException::class)
    suspend fun fetchConfig(): BeaconConfig

    @Throws(IOException::class)
    suspend fun getUnreadCount(): Int
    @Throws(IOException::class)
    suspend fun getArticle(id: String): BeaconArticle
    @Throws(IOException::class)
    suspend fun searchArticles(query: String, page: Int): BeaconArticleSearchApi
    @Throws(IOException::class)
    suspend fun getArticleSuggestions(): List<BeaconArticleSuggestion>

    @Throws(IOException::class)
    suspend fun getAgents(): List<BeaconAgent>

    @Throws(IOException::class)
    suspend fun getCustomFields(): List<BeaconCustomField>
}
