/*
 * Declares the contract for every remote call the widget makes: help articles, its configuration,
 * agents, conversations and their threads, attachments, identifying the customer, starting
 * conversations, replies, and push registration. Every member except downloadAttachment is a
 * suspend function that returns a parsed model or a plain value. downloadAttachment returns
 * nothing and reports back through a DownloadCallback. The interface extends BeaconApiClient, so
 * an implementation must satisfy both contracts.
 */
package com.melvinia.beacon.internal.api

import com.melvinia.beacon.BeaconUser
import com.melvinia.beacon.internal.core.model.BeaconArticle
import com.melvinia.beacon.internal.core.model.BeaconArticleSearchApi
import com.melvinia.beacon.internal.core.model.BeaconArticleSuggestion
import com.melvinia.beacon.internal.core.model.BeaconConfig
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.model.BeaconAgent
import com.melvinia.beacon.internal.model.BeaconConversation
import com.melvinia.beacon.internal.model.BeaconConversationThreadsApi
import com.melvinia.beacon.internal.model.BeaconConversationsApi
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.internal.model.BeaconCustomerStatus
import com.melvinia.beacon.internal.model.TimelineEvent
import com.melvinia.beacon.internal.store.Attachment
import com.melvinia.beacon.internal.store.FormActions
import okhttp3.ResponseBody
import java.io.IOException

internal interface BeaconRemoteDataSource : BeaconApiClient {
    suspend fun fetchCustomFields(): List<BeaconCustomField>
    suspend fun fetchArticle(articleId: String): BeaconArticle
    suspend fun fetchArticleSuggestions(): List<BeaconArticleSuggestion>
    suspend fun searchArticles(
        query: String,
        page: Int
    ): BeaconArticleSearchApi

    suspend fun fetchConfig(): BeaconConfig
    suspend fun fetchAgents(): List<BeaconAgent>
    suspend fun fetchConversationsCount(): Int

    suspend fun fetchConversations(page: Int): BeaconConversationsApi
    suspend fun fetchConversation(conversationId: String): BeaconConversation
    suspend fun fetchThreads(
        conversationId: String,
        page: Int
    ): BeaconConversationThreadsApi
    /**
     * Not a suspend function and returns Unit, so the caller gets the outcome only through
     * callback.
     */
    fun downloadAttachment(
        beaconId: String,
        attachmentId: String,
        callback: DownloadCallback
    )
    /**
     * Declared with override, so this is the same member BeaconApiClient declares, restated here.
     */
    override suspend fun deleteAttachment(
        attachmentId: String
    ): Boolean
    suspend fun identifyCustomer(
        user: BeaconUser
    ): BeaconCustomerStatus

    suspend fun createConversation(
        form: FormActions.Form,
        customFields: List<BeaconCustomFieldValue>,
        timeline: List<TimelineEvent>
    ): String
    suspend fun sendMessage(attachment: Attachment): String
    suspend fun registerPushToken(apiId: String, deviceId: String, tags: List<String>)
    @Throws(IOException::class)
    suspend fun subscribeToConversation(conversationId: String): Boolean

    interface DownloadCallback {
        fun onStart()
        /**
         * Whoever receives body owns it and must close the OkHttp ResponseBody once it has been
         * read, or the connection is not released.
         */
        fun onSuccess(body: ResponseBody)
        fun onError(throwable: Throwable)
    }
}
