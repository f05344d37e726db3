/*
 * Implements the remote data source over two Retrofit services: ui for help desk calls (config,
 * agents, custom fields, conversations, attachments, push) and docs for article search. Article
 * lookups and suggestions go through a CoreApiClient built on the same docs service. The Beacon id
 * and the Basic Authorization value are read from the datastore on each call, so datastore changes
 * apply to the next request. Most calls run synchronously with execute and turn a non-success
 * status into HttpException; downloadAttachment alone is asynchronous and reports through its
 * callback.
 */
package com.melvinia.beacon.internal.api

import android.util.Base64
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.BeaconUser
import com.melvinia.beacon.internal.common.store.CookieRepository
import com.melvinia.beacon.internal.core.api.BeaconApiService
import com.melvinia.beacon.internal.core.api.CoreApiClient
import com.melvinia.beacon.internal.core.model.BeaconArticle
import com.melvinia.beacon.internal.core.model.BeaconArticleSearchApi
import com.melvinia.beacon.internal.core.model.BeaconArticleSuggestion
import com.melvinia.beacon.internal.core.model.BeaconConfig
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.core.model.BeaconPushDevice
import com.melvinia.beacon.internal.core.model.BeaconPushToken
import com.melvinia.beacon.internal.domain.conversation.reply.StoreAttachmentRequest
import com.melvinia.beacon.internal.model.BeaconAgent
import com.melvinia.beacon.internal.model.BeaconConversation
import com.melvinia.beacon.internal.model.BeaconConversationBody
import com.melvinia.beacon.internal.model.BeaconConversationReplyBody
import com.melvinia.beacon.internal.model.BeaconConversationThreadsApi
import com.melvinia.beacon.internal.model.BeaconConversationsApi
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.internal.model.BeaconCustomerBody
import com.melvinia.beacon.internal.model.BeaconCustomerStatus
import com.melvinia.beacon.internal.model.TimelineEvent
import com.melvinia.beacon.internal.store.Attachment
import com.melvinia.beacon.internal.store.FormActions
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/** Talks to the help desk API (ui) and the docs API (docs); the visitor is named by the Authorization header. */
internal class BeaconRemoteDataSourceImpl(
    private val datastore: BeaconDatastore,
    private val ui: BeaconUiApiService,
    private val docs: BeaconApiService,
    private val cookieRepository: CookieRepository
) : BeaconRemoteDataSource {

    /**
     * Built once at construction from the same datastore and docs service. If getArticleById
     * returns null, the !! in fetchArticle throws NullPointerException.
     */
    private val coreApiClient = CoreApiClient(datastore, docs)
    /**
     * A getter, not a stored value: each use rereads datastore.beaconId.
     */
    private val beaconId get() = datastore.beaconId
    /**
     * Basic scheme over email:signature, Base64 without line breaks. Email e and signature s
     * encode the bytes of e:s. The value is rebuilt on each use.
     */
    private val auth
        get() = "Basic " + Base64.encodeToString("${datastore.email}:${datastore.signature}".toByteArray(), Base64.NO_WRAP)

    /**
     * Runs the call on the current thread. A 2xx answer yields its body, and a null body fails at
     * !!. Any other status throws HttpException carrying the response.
     */
    private fun <T> Call<T>.answer(): T = execute().let { if (it.isSuccessful) it.body()!! else throw HttpException(it) }

    override suspend fun fetchCustomFields(): List<BeaconCustomField> = ui.customFields(beaconId).answer().items

    override suspend fun fetchArticle(articleId: String): BeaconArticle = coreApiClient.getArticleById(articleId)!!

    override suspend fun fetchArticleSuggestions(): List<BeaconArticleSuggestion> = coreApiClient.getSuggestions()

    override suspend fun searchArticles(query: String, page: Int): BeaconArticleSearchApi =
        docs.search(beaconId, query, page).answer()

    override suspend fun fetchConfig(): BeaconConfig = ui.beacon(beaconId).answer()

    /**
     * The agents path is the Beacon id plus /agents, so id abc gives abc/agents.
     */
    override suspend fun fetchAgents(): List<BeaconAgent> = ui.agents("$beaconId/agents").answer().items

    /**
     * From here the calls send the visitor's Authorization header; config, agents, custom fields
     * and search above do not.
     */
    override suspend fun fetchConversationsCount(): Int = ui.conversationsCount(auth, beaconId).answer().count

    override suspend fun fetchConversations(page: Int): BeaconConversationsApi = ui.conversations(auth, beaconId, page).answer()

    override suspend fun fetchConversation(conversationId: String): BeaconConversation =
        ui.conversation(auth, beaconId, conversationId).answer()

    override suspend fun fetchThreads(conversationId: String, page: Int): BeaconConversationThreadsApi =
        ui.conversationThreads(auth, beaconId, conversationId, page).answer()

    override fun downloadAttachment(beaconId: String, attachmentId: String, callback: BeaconRemoteDataSource.DownloadCallback) {
        // onStart runs before the request is queued. Retrofit then reports back once: onSuccess
        // with the body for a 2xx answer, or onError with an HttpException or the transport
        // failure. The beaconId argument is used here, not the datastore's.
        callback.onStart()
        ui.downloadAttachment(auth, beaconId, attachmentId).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) =
                if (response.isSuccessful) callback.onSuccess(response.body()!!) else callback.onError(HttpException(response))

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) = callback.onError(t)
        })
    }

    /**
     * Reports the status as a boolean instead of throwing, but a transport failure inside execute
     * still throws.
     */
    override suspend fun deleteAttachment(attachmentId: String): Boolean =
        ui.deleteAttachment(auth, beaconId, attachmentId).execute().isSuccessful

    override suspend fun identifyCustomer(user: BeaconUser): BeaconCustomerStatus =
        ui.identifyCustomer(auth, beaconId, BeaconCustomerBody(user.email, user.name, user.signature, user.attributes))
            .answer().status

    override suspend fun createConversation(
        form: FormActions.Form,
        customFields: List<BeaconCustomFieldValue>,
        timeline: List<TimelineEvent>
    ): String {
        val body = BeaconConversationBody(form.name, form.email, form.subject, form.message, form.attachments, customFields, timeline)
        val response = ui.createConversation(auth, beaconId, body).execute()
        if (!response.isSuccessful) throw HttpException(response)
        // The new conversation id is the last path segment of the Location header, so
        // .../conversations/123 gives 123. With no header the result is an empty string.
        return response.headers()["Location"]?.substringAfterLast('/') ?: ""
    }

    /** Uploads one attachment; the answer names it by id. */
    override suspend fun sendMessage(attachment: Attachment): String =
        storeAttachment(attachment).id

    /**
     * The upload answer is read as a raw string and parsed with the shared Moshi adapter. A JSON
     * null makes !! throw.
     */
    override suspend fun storeAttachment(attachment: Attachment): StoreAttachmentRequest =
        BeaconApiService.moshi.adapter(StoreAttachmentRequest::class.java)
            .fromJson(ui.uploadAttachment(auth, beaconId, attachment.part).answer().string())!!

    override suspend fun sendReply(conversationId: String, body: String, attachments: List<StoreAttachmentRequest>) {
        // Only the ids of the stored attachments are sent, so each attachment must have gone
        // through storeAttachment first.
        val response = ui.sendReply(auth, beaconId, conversationId, BeaconConversationReplyBody(body, attachments.map { it.id })).execute()
        if (!response.isSuccessful) throw HttpException(response)
    }

    override suspend fun registerPushToken(apiId: String, deviceId: String, tags: List<String>) {
        // The push token comes from the datastore. The answer body is closed at once because
        // nothing is read from it.
        ui.registerPushToken(auth, beaconId, apiId, deviceId, BeaconPushToken(datastore.pushToken, tags)).answer().close()
    }

    /**
     * Subscribes this install by the datastore's install id and returns false on a non-success
     * status.
     */
    override suspend fun subscribeToConversation(conversationId: String): Boolean =
        ui.subscribeToConversation(auth, beaconId, conversationId, BeaconPushDevice(datastore.installId)).execute().isSuccessful
}

/** The calls that replies to a conversation make. */
internal interface BeaconApiClient {
    /**
     * sendReply takes the StoreAttachmentRequest values that storeAttachment returns, so
     * attachments are stored before the reply is sent.
     */
    suspend fun storeAttachment(attachment: Attachment): StoreAttachmentRequest
    suspend fun sendReply(conversationId: String, body: String, attachments: List<StoreAttachmentRequest>)
    suspend fun deleteAttachment(attachmentToken: String): Boolean
}
