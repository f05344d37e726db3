/*
 * Covers content URIs that are not document URIs, or any content URI before KitKat. It behaves
 * like ContentDocumentFile but takes its name, MIME type and length from DocumentProviderHelper.
 */
package com.melvinia.beacon.internal.document;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.FileNotFoundException;
import java.io.InputStream;

class LegacyContentDocumentFile extends DocumentFileCompat {

  private Context context;
  private Uri uri;

  LegacyContentDocumentFile(DocumentFileCompat parent, Context context, Uri uri) {
    super(parent);
    this.context = context;
    this.uri = uri;
  }

  @Override
  public String getName() {
    return DocumentProviderHelper.getName(context, uri);
  }

  @Override
  public String getMimeType() {
    return DocumentProviderHelper.getMimeType(context, uri);
  }

  @Override
  public long getLength() {
    return DocumentProviderHelper.getLength(context, uri);
  }

  /**
   * Each call opens a new stream that the caller must close; copyTo does this through copyStream.
   */
  @Override
  public InputStream openInputStream() throws FileNotFoundException {
    return context.getContentResolver().openInputStream(getUri());
  }

  @Override
  public String getExtension() {
    String mimeType = getMimeType();
    return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
  }

  public Uri getUri() {
    return uri;
  }
}
