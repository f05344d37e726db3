/*
 * Actions for the attachment flow: adding a file to the outgoing message, removing one by name,
 * and downloading or opening a file that belongs to a conversation thread. OpenThreadAttachment is
 * not a data class; it writes its own equality, hash and text form over its two fields.
 */
package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.model.BeaconAttachment
import java.io.File

internal sealed class AttachmentAction : Action() {
    data class AttachmentAdded(
        val totalAttachments: Int,
        val attachment: Attachment
    ) : AttachmentAction()

    data class DeleteAttachment(val fileName: String) : AttachmentAction()

    data class DownloadThreadAttachment(
        val conversationId: String,
        val attachment: BeaconAttachment,
        val cacheDir: File
    ) : AttachmentAction()

    /**
     * Both fields start null and have private setters, so two instances compare equal while both
     * stay unset.
     */
    class OpenThreadAttachment protected constructor() : AttachmentAction() {
        var conversationId: String? = null
            private set
        var attachment: BeaconAttachment? = null
            private set

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is OpenThreadAttachment) return false
            return conversationId == other.conversationId && attachment == other.attachment
        }

        override fun hashCode(): Int {
            val result = conversationId?.hashCode() ?: 0
            return result * 31 + (attachment?.hashCode() ?: 0)
        }

        override fun toString(): String {
            return "OpenThreadAttachment(conversationId=$conversationId, attachment=$attachment)"
        }
    }
}
