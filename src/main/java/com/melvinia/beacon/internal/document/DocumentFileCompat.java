/*
 * Gives the library one read-only view of a single file, whether it comes from a content provider
 * or the file system. fromUri picks the subclass from the URI scheme and platform level, and each
 * subclass supplies the name, MIME type, length, extension and input stream. copyTo and saveTo use
 * openInputStream to stream the bytes out.
 */
package com.melvinia.beacon.internal.document;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class DocumentFileCompat {

  private final DocumentFileCompat parent;

  protected DocumentFileCompat(DocumentFileCompat parent) {
    this.parent = parent;
  }

  /**
   * A content URI becomes ContentDocumentFile only on KitKat or later when it is recognised as a
   * document URI, otherwise LegacyContentDocumentFile. A file URI maps to FileDocumentFile unless
   * its path is an existing directory, and any other scheme, such as http, throws.
   */
  public static DocumentFileCompat fromUri(Context context, Uri uri) {
    final int sdk = Build.VERSION.SDK_INT;
    String uriScheme = uri.getScheme();
    if (ContentResolver.SCHEME_CONTENT.equals(uriScheme)) {
      if (sdk >= Build.VERSION_CODES.KITKAT && isDocumentUri(context, uri)) {
        return new ContentDocumentFile(null, context, uri);
      } else {
        return new LegacyContentDocumentFile(null, context, uri);
      }
    } else if (ContentResolver.SCHEME_FILE.equals(uriScheme)) {
      File file = new File(uri.getPath());
      if (file.exists() && file.isDirectory()) {
        throw new IllegalArgumentException("Cannot create a DocumentFileCompat for a directory");
      }
      return new FileDocumentFile(null, file);
    } else {
      throw new IllegalArgumentException("Could not create a DocumentFileCompat for scheme:"
          + uriScheme);
    }
  }

  public static DocumentFileCompat fromFile(File file) {
    return new FileDocumentFile(null, file);
  }

  /**
   * The finally block closes both streams even when a read or write fails. For file output it
   * first syncs the descriptor so the bytes reach storage before closing.
   */
  private static void copyStream(InputStream in, OutputStream out) throws IOException {
    byte[] buf = new byte[8192];
    int len;
    try {
      while ((len = in.read(buf)) > 0) {
        out.write(buf, 0, len);
      }
    } finally {
      in.close();
      out.flush();

      if (out instanceof FileOutputStream) {
        ((FileOutputStream) out).getFD().sync();
      }

      out.close();
    }
  }

  /**
   * Below KitKat the DocumentsContract check is not attempted and the answer is always false.
   */
  public static boolean isDocumentUri(Context context, Uri uri) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      return DocumentsContractHelper.isDocumentUri(context, uri);
    }
    return false;
  }

  public abstract String getName();

  /**
   * If openInputStream throws, in stays null and out is closed before the exception propagates; on
   * success, copyStream takes over closing both.
   */
  public void copyTo(OutputStream out) throws IOException {
    InputStream in = null;
    try {
      in = openInputStream();
    } finally {
      if (in == null) {
        out.close();
      }
    }
    copyStream(in, out);
  }

  public abstract String getMimeType();

  public void saveTo(File file) throws IOException {
    this.copyTo(new FileOutputStream(file));
  }

  public abstract long getLength();

  public abstract InputStream openInputStream() throws FileNotFoundException;

  public abstract String getExtension();
}
