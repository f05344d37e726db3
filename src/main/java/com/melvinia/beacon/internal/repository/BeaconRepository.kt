/*
 * Implements the remote source mostly by passing calls straight to the API client, adding a config
 * cache and theming. fetchConfig reuses the datastore's config while the last valid fetch is at
 * most a minute old, else fetches and stores it; then it merges overrides and pushes colour and
 * labels to the theme and label stores. getCustomFields returns an empty list without a network
 * call when custom fields are turned off.
 */
package com.melvinia.beacon.internal.repository

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.api.BeaconRemoteDataSource
import com.melvinia.beacon.internal.common.LabelStrings
import com.melvinia.beacon.internal.common.ThemeStore
import com.melvinia.beacon.internal.core.extensions.parseColor
import com.melvinia.beacon.internal.core.model.BeaconArticle
import com.melvinia.beacon.internal.core.model.BeaconArticleSearchApi
import com.melvinia.beacon.internal.core.model.BeaconArticleSuggestion
import com.melvinia.beacon.internal.core.model.BeaconConfig
import com.melvinia.beacon.internal.core.model.Labels
import com.melvinia.beacon.internal.model.BeaconAgent
import com.melvinia.beacon.internal.model.BeaconConversation
import com.melvinia.beacon.internal.model.BeaconConversationThreadsApi
import com.melvinia.beacon.internal.model.BeaconConversationsApi
import com.melvinia.beacon.internal.model.BeaconCustomField
import org.threeten.bp.LocalDateTime

internal class BeaconRepository(
    private val apiClient: BeaconRemoteDataSource,
    private val datastore: BeaconDatastore,
    private val beaconColours: ThemeStore,
    private val stringResolver: LabelStrings
) : BeaconRemoteSource {

    private val cacheTtlSeconds = 60L
    /**
     * Null until a valid config is stored and held only in this instance, so a new repository
     * fetches first.
     */
    private var cachedAt: LocalDateTime? = null

    private fun cacheConfig(config: BeaconConfig) {
        // An invalid config is neither stored nor timestamped, so the next call tries the network
        // again while this caller still gets the invalid one.
        if (config.isValid()) {
            datastore.config = config
            cachedAt = LocalDateTime.now()
        }
    }

    private fun applyTheme(color: String, labels: Labels) {
        beaconColours.primaryColor = parseColor(color)
        stringResolver.labels = labels
    }

    /**
     * With a config cached at t, at t+60 s the cutoff equals t and is not after it, so the cache
     * is fresh; at t+61 s it is expired.
     */
    private val isCacheExpired: Boolean
        get() = when (cachedAt) {
            null -> true
            else -> LocalDateTime.now()
                .minusSeconds(cacheTtlSeconds)
                .isAfter(cachedAt)
        }

    override suspend fun getConversations(page: Int): BeaconConversationsApi {
        return apiClient.fetchConversations(page)
    }

    override suspend fun searchArticles(query: String, page: Int): BeaconArticleSearchApi {
        return apiClient.searchArticles(query, page)
    }

    override suspend fun getArticle(id: String): BeaconArticle {
        return apiClient.fetchArticle(id)
    }

    override suspend fun getArticleSuggestions(): List<BeaconArticleSuggestion> {
        return apiClient.fetchArticleSuggestions()
    }

    override suspend fun getConversationThreads(id: String, page: Int): BeaconConversationThreadsApi {
        return apiClient.fetchThreads(id, page)
    }

    override suspend fun getConversation(id: String): BeaconConversation {
        return apiClient.fetchConversation(id)
    }

    override suspend fun fetchConfig(): BeaconConfig {
        val datastoreConfig = if (!isCacheExpired) {
            datastore.config
        } else {
            apiClient
                .fetchConfig()
                .also { cacheConfig(it) }
        }

        // Overrides are merged after caching and on every call, so changes to them apply even
        // while the cache is fresh.
        return datastoreConfig
            // Merge overrides
            .withOverrides(datastore.beaconConfigOverrides)
            // Update theme
            .also { config -> applyTheme(config.display.color, config.labels) }
    }

    override suspend fun getUnreadCount(): Int {
        return apiClient.fetchConversationsCount()
    }

    override suspend fun getAgents(): List<BeaconAgent> {
        return apiClient.fetchAgents()
    }

    override suspend fun getCustomFields(): List<BeaconCustomField> {
        return if (!datastore.contactFormOptions.customFieldsEnabled) {
            listOf()
        } else {
            apiClient.fetchCustomFields()
        }
    }
}
