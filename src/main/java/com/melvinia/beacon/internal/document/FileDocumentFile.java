/*
 * Backs DocumentFileCompat with a plain java.io.File, reading name, size and type straight from
 * the file system.
 */
package com.melvinia.beacon.internal.document;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

class FileDocumentFile extends DocumentFileCompat {

  private File file;

  FileDocumentFile(DocumentFileCompat parent, File file) {
    super(parent);
    this.file = file;
  }

  /**
   * Looks up the lowercased text after the last dot, so "scan.PDF" gives "pdf". A name with no
   * dot, or an extension MimeTypeMap does not know, falls back to application/octet-stream.
   */
  private static String getMimeTypeFromName(String name) {
    int index = name.lastIndexOf('.');
    if (index >= 0) {
      String extension = name.substring(index + 1).toLowerCase();
      String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
      if (mime != null) {
        return mime;
      }
    }
    return "application/octet-stream";
  }

  @Override
  public String getName() {
    return file.getName();
  }

  @Override
  public String getMimeType() {
    return file.isDirectory() ? null : getMimeTypeFromName(file.getName());
  }

  @Override
  public long getLength() {
    return file.length();
  }

  @Override
  public InputStream openInputStream() throws FileNotFoundException {
    return new FileInputStream(file);
  }

  @Override
  public String getExtension() {
    // Needs a dot after the first character, so ".nomedia" yields an empty extension; case is
    // kept, unlike the MIME lookup.
    String name = file.getName();
    int index = name.lastIndexOf('.');
    return (index > 0) ? name.substring(index + 1) : "";
  }
}
