package com.melvinia.beacon.internal.domain.b

import com.melvinia.beacon.internal.api.BeaconRemoteDataSource
import com.melvinia.beacon.internal.domain.attachment.AttachmentUploadException
import com.melvinia.beacon.internal.store.Attachment

/** Uploads one attachment of the contact form and answers its id on the server. */
internal class AttachmentUploader(private val apiClient: BeaconRemoteDataSource) {
    suspend fun upload(attachment: Attachment): String = try {
        apiClient.sendMessage(attachment)
    } catch (e: Exception) {
        throw AttachmentUploadException(attachment, e)
    }
}
