/*
 * Fetches help articles for the current beacon through blocking Retrofit calls that hold the
 * calling thread until the response arrives. Each method reads the beacon id from the datastore
 * when it runs, so a changed id applies to the next request. Each successful response is unwrapped
 * and returned. Any non-2xx status is thrown as an HttpException carrying the response.
 */
package com.melvinia.beacon.internal.core.api

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.core.extensions.formatWithBeaconId
import com.melvinia.beacon.internal.core.model.BeaconArticle
import com.melvinia.beacon.internal.core.model.BeaconArticleSearch
import com.melvinia.beacon.internal.core.model.BeaconArticleSearchApi
import com.melvinia.beacon.internal.core.model.BeaconArticleSuggestion
import com.melvinia.beacon.internal.core.model.BeaconArticlesSuggestionsApi

import retrofit2.HttpException
import retrofit2.Response

@JvmSuppressWildcards
internal class CoreApiClient(
    val datastore: BeaconDatastore,
    private val coreApiService: BeaconApiService
) {

    /**
     * Template whose %s placeholder takes the beacon id. For example, id "abc" gives docsUrl +
     * "abc/docs/suggestions". Suggestions take a full URL, while search and article pass the id as
     * an argument.
     */
    private val SUGGESTIONS_URL =
        BeaconApiService.docsUrl + "%s/docs/suggestions"

    @Throws(HttpException::class)
    fun getSuggestions(): List<BeaconArticleSuggestion> {
        val beaconId = datastore.beaconId
        val suggestionUrl = SUGGESTIONS_URL.formatWithBeaconId(beaconId)
        val response =
            coreApiService.suggestions(suggestionUrl).execute()

        if (response.isSuccessful) {
            // A successful response with no body yields an empty list rather than null.
            return response.body()?.items ?: emptyList()
        } else {
            throw HttpException(response)
        }
    }

    @Throws(HttpException::class)
    fun searchArticles(query: String): List<BeaconArticleSearch> {
        val beaconId = datastore.beaconId
        // Always requests page 1, so only the first page of matches is returned.
        val response =
            coreApiService.search(beaconId, query, FIRST_PAGE).execute()

        if (response.isSuccessful) {
            return response.body()?.items ?: emptyList()
        } else {
            throw HttpException(response)
        }
    }

    @Throws(HttpException::class)
    fun getArticleById(articleId: String): BeaconArticle? {
        val beaconId = datastore.beaconId
        val response = coreApiService.article(beaconId, articleId).execute()

        if (response.isSuccessful) {
            // Unlike the list methods, a successful response with no body returns null to the
            // caller.
            return response.body()
        } else {
            throw HttpException(response)
        }
    }

    companion object {
        /**
         * Starting point for pagination.
         */
        const val FIRST_PAGE = 1
    }
}
