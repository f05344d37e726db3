/*
 * Reads a content URI's display name and size through a one-column provider query, and its MIME
 * type through the resolver. Each read falls back to a default when the provider gives nothing.
 * The second object forwards to the same reads.
 */
package com.melvinia.beacon.internal.document

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.OpenableColumns

/** Reads a document's name, type and size from the content provider that serves it. */
internal object DocumentsContractHelper {
    /**
     * Reads only the first row. A null cursor, an empty result, a missing column (index -1) or a
     * null value all give the default. use closes the cursor in every case.
     */
    private fun <T> query(context: Context, uri: Uri, column: String, read: (android.database.Cursor, Int) -> T, default: T): T =
        context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use { c ->
            val i = c.getColumnIndex(column)
            if (c.moveToFirst() && i >= 0 && !c.isNull(i)) read(c, i) else default
        } ?: default

    /**
     * Falls back to the URI's last path segment when the provider gives no name.
     */
    @JvmStatic fun getName(context: Context, uri: Uri): String? =
        query(context, uri, OpenableColumns.DISPLAY_NAME, { c, i -> c.getString(i) }, uri.lastPathSegment)
    @JvmStatic fun getMimeType(context: Context, uri: Uri): String? = context.contentResolver.getType(uri)
    /**
     * Gives 0 when the size is unknown, so 0 cannot be told apart from an empty file.
     */
    @JvmStatic fun getLength(context: Context, uri: Uri): Long = query(context, uri, OpenableColumns.SIZE, { c, i -> c.getLong(i) }, 0L)
    @JvmStatic fun isDocumentUri(context: Context, uri: Uri): Boolean = DocumentsContract.isDocumentUri(context, uri)
}

/** The same reads for content URIs that are not documents. */
internal object DocumentProviderHelper {
    @JvmStatic fun getName(context: Context, uri: Uri): String? = DocumentsContractHelper.getName(context, uri)
    @JvmStatic fun getMimeType(context: Context, uri: Uri): String? = DocumentsContractHelper.getMimeType(context, uri)
    @JvmStatic fun getLength(context: Context, uri: Uri): Long = DocumentsContractHelper.getLength(context, uri)
}
