/*
 * States of a single attachment in the upload flow: uploading, added, or deleted by file name.
 */
package com.melvinia.beacon.internal.store

internal sealed class AttachmentState {
    /**
     * Equality and hashing depend only on the private attachment field, which starts null; a null
     * field hashes to 0.
     */
    class Uploading protected constructor() : AttachmentState() {
        private var attachment: Attachment? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Uploading) return false
            return attachment == other.attachment
        }

        override fun hashCode(): Int {
            return attachment?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "Uploading(attachment=$attachment)"
        }
    }

    data class Added(val attachment: Attachment) : AttachmentState()
    data class Deleted(val fileName: String) : AttachmentState()
}
