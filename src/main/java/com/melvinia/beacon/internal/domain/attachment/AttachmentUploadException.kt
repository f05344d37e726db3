package com.melvinia.beacon.internal.domain.attachment

import com.melvinia.beacon.internal.domain.attachments.TimelineUseCase
import com.melvinia.beacon.internal.store.Attachment
import java.io.IOException

/** An attachment of the contact form could not be uploaded. */
internal class AttachmentUploadException(val attachment: Attachment, cause: Throwable) : IOException(cause)

internal typealias AttachmentReducer = TimelineUseCase
