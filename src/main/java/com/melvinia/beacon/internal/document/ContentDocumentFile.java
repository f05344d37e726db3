/*
 * Represents a content URI recognised as a document URI, answering name, MIME type and length
 * through DocumentsContractHelper queries and reading bytes through the ContentResolver.
 */
package com.melvinia.beacon.internal.document;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.FileNotFoundException;
import java.io.InputStream;

class ContentDocumentFile extends DocumentFileCompat {

  private Context context;
  private Uri uri;

  ContentDocumentFile(DocumentFileCompat parent, Context context, Uri uri) {
    super(parent);
    this.context = context;
    this.uri = uri;
  }

  @Override
  public String getName() {
    return DocumentsContractHelper.getName(context, uri);
  }

  @Override
  public String getMimeType() {
    return DocumentsContractHelper.getMimeType(context, uri);
  }

  @Override
  public long getLength() {
    return DocumentsContractHelper.getLength(context, uri);
  }

  @Override
  public InputStream openInputStream() throws FileNotFoundException {
    return context.getContentResolver().openInputStream(getUri());
  }

  /**
   * The extension comes from the MIME type, not the display name, so it has no dot and is null
   * when MimeTypeMap has no mapping.
   */
  @Override
  public String getExtension() {
    String mimeType = getMimeType();
    return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
  }

  public Uri getUri() {
    return uri;
  }
}
