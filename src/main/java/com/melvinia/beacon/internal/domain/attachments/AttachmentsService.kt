/*
 * Turns the callback-style download of a conversation attachment into a suspend call and maps its
 * outcome to a view state. AttachmentsService.download resumes with the saved file or with the
 * failure. TimelineUseCase.download wraps that call so a failure becomes a DownloadingError state
 * rather than a thrown exception, which lets ConversationStore assign its result straight to the
 * view state.
 */
package com.melvinia.beacon.internal.domain.attachments

import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.api.BeaconRemoteDataSource
import com.melvinia.beacon.internal.model.BeaconAttachment
import com.melvinia.beacon.internal.store.AttachmentState2
import com.melvinia.beacon.internal.store.ViewState
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.ResponseBody
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** Downloads an attachment of a conversation into a folder. */
internal class AttachmentsService(private val apiClient: BeaconRemoteDataSource) {
    suspend fun download(attachment: BeaconAttachment, dir: File): File = suspendCancellableCoroutine { cont ->
        apiClient.downloadAttachment(Beacon.beaconId(), attachment.id, object : BeaconRemoteDataSource.DownloadCallback {
            override fun onStart() {}
            override fun onSuccess(body: ResponseBody) {
                try {
                    // Only the last path component of the server's filename is kept, so the file
                    // lands directly inside dir; a file of the same name already there is
                    // overwritten.
                    val file = File(dir, File(attachment.filename).name)
                    body.use { b -> file.outputStream().use { b.byteStream().copyTo(it) } }
                    cont.resume(file)
                } catch (e: Exception) {
                    cont.resumeWithException(e)
                }
            }
            override fun onError(throwable: Throwable) = cont.resumeWithException(throwable)
        })
    }
}

/** The attachment steps of a conversation's timeline. */
internal class TimelineUseCase(private val attachmentsService: AttachmentsService) {
    suspend fun download(attachment: BeaconAttachment, dir: File): ViewState = try {
        AttachmentState2.DownloadedThreadAttachment(attachment, attachmentsService.download(attachment, dir))
    } catch (e: Exception) {
        AttachmentState2.DownloadingError(e)
    }
}
