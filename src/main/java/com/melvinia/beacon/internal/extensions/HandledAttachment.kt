/*
 * Groups, for one attachment, its file name, its original and local URIs, its DocumentFileCompat,
 * a request body and a multipart file part.
 */
package com.melvinia.beacon.internal.extensions

import android.net.Uri
import com.melvinia.beacon.internal.document.DocumentFileCompat
import okhttp3.MultipartBody
import okhttp3.RequestBody

internal data class HandledAttachment(
    val fileName: String,
    val originalUri: Uri,
    val localUri: Uri,
    val requestBody: RequestBody,
    val docFile: DocumentFileCompat,
    val filePart: MultipartBody.Part
)
