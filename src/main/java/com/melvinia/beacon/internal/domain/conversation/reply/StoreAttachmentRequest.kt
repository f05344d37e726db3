package com.melvinia.beacon.internal.domain.conversation.reply

/** An attachment stored on the server, named by its id. */
data class StoreAttachmentRequest(val id: String)
