/*
 * Sends a reply by first storing each attachment through the API client and then posting the text
 * with the resulting requests; it can also remove a stored attachment by token.
 */
package com.melvinia.beacon.internal.domain.conversation.reply

import com.melvinia.beacon.internal.SynchronizedLazy
import com.melvinia.beacon.internal.api.BeaconApiClient
import com.melvinia.beacon.internal.store.Attachment

internal class ReplyRepository(
    private val apiClient: BeaconApiClient
) {

    suspend fun sendReply(encodedCustomerEmailId: String, text: String, attachments: List<Attachment>) {
        val attachmentRequests = mutableListOf<StoreAttachmentRequest>()

        // Attachments are stored one by one in list order; if storeAttachment throws, sendReply is
        // never reached. An empty list sends the reply with no attachments.
        attachments.forEach {
            val request =
                apiClient.storeAttachment(it)

            attachmentRequests
                .add(request)
        }

        apiClient.sendReply(
            conversationId = encodedCustomerEmailId,
            body = text,
            attachments = attachmentRequests
        )
    }

    /**
     * Only deleteAttachment is called with the token; no reply is removed here.
     */
    suspend fun deleteReply(attachmentToken: String) {
        apiClient.deleteAttachment(
            attachmentToken = attachmentToken
        )
    }

    /**
     * The constructor reference is handed to SynchronizedLazy as the creator, taking a
     * BeaconApiClient.
     */
    companion object :
        SynchronizedLazy<ReplyRepository, BeaconApiClient>(
            creator = ::ReplyRepository
        )
}
