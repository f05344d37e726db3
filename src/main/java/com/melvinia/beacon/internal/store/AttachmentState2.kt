/*
 * Describes attachment view states for adding, deleting, uploading, downloading and errors. Thread
 * downloads are keyed by conversation id and carry a BeaconAttachment instead of an
 * AttachmentState.
 */
package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.model.BeaconAttachment
import java.io.File

internal sealed class AttachmentState2 : ViewState() {
    object IdleAttachment : AttachmentState2()
    data class AddedAttachment(val attachmentState: AttachmentState) : AttachmentState2()
    data class DeletedAttachment(val attachmentState: AttachmentState) : AttachmentState2()
    data class DownloadingError(val throwable: Throwable) : AttachmentState2()
    data class DownloadingThreadAttachment(val attachment: BeaconAttachment) : AttachmentState2()
    data class DownloadThreadAttachment(val conversationId: String, val attachment: BeaconAttachment) : AttachmentState2()
    data class DownloadedThreadAttachment(val attachment: BeaconAttachment, val downloadedFile: File) : AttachmentState2()
    /**
     * The error defaults to null and is a var, so code reading this state must handle a missing
     * cause.
     */
    data class DeleteAttachmentError(var error: Throwable? = null) : AttachmentState2()

    /**
     * Both fields default to null and are mutable, so this state can hold neither an attachment
     * state nor a file. Equality and copy still cover both fields.
     */
    data class DownloadedAttachment(
        var attachmentState: AttachmentState? = null,
        var downloadedFile: File? = null
    ) : AttachmentState2()

    data class DownloadingAttachment(
        var attachmentState: AttachmentState? = null
    ) : AttachmentState2()

    data class UploadingAttachment(
        var attachmentState: AttachmentState? = null
    ) : AttachmentState2()
}
