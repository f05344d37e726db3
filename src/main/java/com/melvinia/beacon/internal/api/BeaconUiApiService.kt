/*
 * Retrofit declaration of the widget's HTTP endpoints, plus a companion factory that builds a
 * working implementation. Relative paths resolve against the base URL from
 * BeaconApiService.apiUrl, and beaconId fills their first segment. Endpoints that touch customer
 * data take an Authorization string from the caller and send it unchanged as a header. Each method
 * only builds a Call; nothing goes over the network until the caller runs execute or enqueue on
 * it. JSON bodies are converted with the Moshi instance shared from BeaconApiService, ResponseBody
 * results come back raw, and Void results drop the body.
 */
package com.melvinia.beacon.internal.api

import com.melvinia.beacon.internal.core.model.BeaconConfig
import com.melvinia.beacon.internal.core.model.BeaconPushDevice
import com.melvinia.beacon.internal.core.model.BeaconPushToken
import com.melvinia.beacon.internal.model.BeaconAgentsApi
import com.melvinia.beacon.internal.model.BeaconConversation
import com.melvinia.beacon.internal.model.BeaconConversationBody
import com.melvinia.beacon.internal.model.BeaconConversationReplyBody
import com.melvinia.beacon.internal.model.BeaconConversationThreadsApi
import com.melvinia.beacon.internal.model.BeaconConversationsApi
import com.melvinia.beacon.internal.model.BeaconConversationsCountApi
import com.melvinia.beacon.internal.model.BeaconCustomFieldApi
import com.melvinia.beacon.internal.model.BeaconCustomerBody
import com.melvinia.beacon.internal.model.BeaconCustomerStatusApi
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

internal interface BeaconUiApiService {

    @GET
    fun beacon(@Url beaconUrl: String): Call<BeaconConfig>

    /**
     * The only relative-path endpoint that sends no Authorization header.
     */
    @GET(value = "{beaconId}/fields/contact-form")
    fun customFields(
        @Path("beaconId") beaconId: String
    ): Call<BeaconCustomFieldApi>

    @GET
    fun agents(@Url beaconUrl: String): Call<BeaconAgentsApi>

    @GET(value = "{beaconId}/conversations/count")
    fun conversationsCount(
        @Header("Authorization") authorization: String,
        @Path(value = "beaconId") beaconId: String
    ): Call<BeaconConversationsCountApi>

    @GET(value = "{beaconId}/conversations/{conversationId}")
    fun conversation(
        @Header("Authorization") authorization: String,
        @Path(value = "beaconId") beaconId: String,
        @Path(value = "conversationId") conversationId: String
    ): Call<BeaconConversation>

    /**
     * Retrofit appends the page as a query parameter. For example, page = 2 gives
     * {beaconId}/conversations/{conversationId}/threads?page=2.
     */
    @GET(value = "{beaconId}/conversations/{conversationId}/threads")
    fun conversationThreads(
        @Header("Authorization") authorization: String,
        @Path(value = "beaconId") beaconId: String,
        @Path(value = "conversationId") conversationId: String,
        @Query("page") page: Int
    ): Call<BeaconConversationThreadsApi>

    @GET(value = "{beaconId}/conversations")
    fun conversations(
        @Header("Authorization") authorization: String,
        @Path(value = "beaconId") beaconId: String,
        @Query("page") page: Int
    ): Call<BeaconConversationsApi>

    /**
     * Returns the raw body, which the caller must close even if it ignores it.
     */
    @DELETE(value = "{beaconId}/attachments/{attachmentId}")
    fun deleteAttachment(
        @Header("Authorization") authorization: String,
        @Path(value = "beaconId") beaconId: String,
        @Path(value = "attachmentId") attachmentId: String
    ): Call<ResponseBody>

    @GET(value = "{beaconId}/attachments/{attachmentId}")
    fun downloadAttachment(
        @Header("Authorization") authorization: String,
        @Path(value = "beaconId") beaconId: String,
        @Path(value = "attachmentId") attachmentId: String
    ): Call<ResponseBody>

    @Multipart
    @POST(value = "{beaconId}/attachments")
    fun uploadAttachment(
        @Header("Authorization") authorization: String,
        @Path(value = "beaconId") beaconId: String,
        @Part attachment: MultipartBody.Part
    ): Call<ResponseBody>

    @PUT(value = "{beaconId}/customers")
    fun identifyCustomer(
        @Header("Authorization") authorization: String,
        @Path(value = "beaconId") beaconId: String,
        @Body body: BeaconCustomerBody
    ): Call<BeaconCustomerStatusApi>

    /**
     * With Call<Void>, success is judged only from the HTTP status code, and any response body is
     * discarded.
     */
    @POST(value = "{beaconId}/conversations")
    fun createConversation(
        @Header("Authorization") authorization: String,
        @Path(value = "beaconId") beaconId: String,
        @Body body: BeaconConversationBody
    ): Call<Void>

    /**
     * Differs from downloadAttachment in that the attachment is addressed under a specific
     * conversation.
     */
    @GET(value = "{beaconId}/conversations/{conversationId}/attachments/{attachmentId}")
    fun downloadThreadAttachment(
        @Header("Authorization") authorization: String,
        @Path(value = "beaconId") beaconId: String,
        @Path(value = "conversationId") conversationId: String,
        @Path(value = "attachmentId") attachmentId: String
    ): Call<ResponseBody>

    @POST(value = "{beaconId}/conversations/{conversationId}/reply")
    fun sendReply(
        @Header("Authorization") authorization: String,
        @Path(value = "beaconId") beaconId: String,
        @Path(value = "conversationId") conversationId: String,
        @Body body: BeaconConversationReplyBody
    ): Call<Void>

    @PUT(value = "{beaconId}/conversations/{conversationId}/mobile-subscriber")
    fun subscribeToConversation(
        @Header("Authorization") authorization: String,
        @Path(value = "beaconId") beaconId: String,
        @Path(value = "conversationId") conversationId: String,
        @Body body: BeaconPushDevice
    ): Call<ResponseBody>

    /**
     * The vendorId path segment is filled from the apiId parameter.
     */
    @PUT(value = "{beaconId}/mobile-apps/{vendorId}/push-tokens/{deviceId}")
    fun registerPushToken(
        @Header("Authorization") authorization: String,
        @Path(value = "beaconId") beaconId: String,
        @Path(value = "vendorId") apiId: String,
        @Path(value = "deviceId") deviceId: String,
        @Body token: BeaconPushToken
    ): Call<ResponseBody>

    companion object ServiceFactory {
        // A getter, so apiUrl is read again on each createService call instead of being captured
        // once. Retrofit's baseUrl rejects a URL whose path does not end in '/', so apiUrl must
        // end with one.
        private val beaconUrl get() = com.melvinia.beacon.internal.core.api.BeaconApiService.apiUrl

        fun createService(okHttpClient: OkHttpClient): BeaconUiApiService {
            // A new Retrofit instance is built on every call, and nothing is cached here. Callers
            // that want one service should keep the returned instance.
            val retrofit = Retrofit.Builder()
                .baseUrl(beaconUrl)
                .client(okHttpClient)
                .addConverterFactory(MoshiConverterFactory.create(com.melvinia.beacon.internal.core.api.BeaconApiService.moshi))
                .build()
            // Retrofit checks each method's annotations the first time that method is called, so a
            // mistake in a declaration surfaces then, not here.
            return retrofit.create(BeaconUiApiService::class.java)
        }
    }
}
