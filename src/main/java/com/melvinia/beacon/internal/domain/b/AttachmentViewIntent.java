/*
 * Builds an intent that opens a downloaded file in another app. The file is exposed through this
 * app's FileProvider under an authority derived from the package name, and the receiving app is
 * granted read access to that content URI.
 */
package com.melvinia.beacon.internal.domain.b;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

public class AttachmentViewIntent {

    public static Intent create(Context context, File file) {
        String authority = context.getApplicationContext().getPackageName() + ".hs.beacon.attachmentsProvider";
        Uri uriForFile = FileProvider.getUriForFile(context, authority, file);
        String mimeTypeFromExtension = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uriForFile.toString()));
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        viewIntent.setDataAndType(uriForFile,
                (mimeTypeFromExtension == null || mimeTypeFromExtension.length() <= 0) ? "*/*" : mimeTypeFromExtension);
        return viewIntent;
    }
}
