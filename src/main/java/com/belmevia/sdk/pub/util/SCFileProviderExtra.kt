/*
 * Turns a local file into a content Uri through the support library FileProvider. The authority is
 * the SDK's content provider prefix plus ".fileprovider", and the one-argument overload supplies
 * the SDK's own context.
 */
package com.belmevia.sdk.pub.util

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.pub.core.C2CallSdk
import java.io.File

class SCFileProviderExtra {

    companion object {
        @JvmStatic
        fun getProviderFileUri(ctx: Context, file: File ) : Uri {

            // The authority must match a FileProvider declared under exactly this name, or
            // getUriForFile throws.
            val auth = C2CallSdk.instance().getContentProviderPrefix() + ".fileprovider"
            Ln.d("fc_tmp", "SCTimelineItemImage.showExternalViewer() - auth: %s", auth)
            val uri = FileProvider.getUriForFile(ctx, auth, file)

            Ln.d("fc_tmp", "SCTimelineItemImage.showExternalViewer() - provided uri: %s", uri)
            return uri
        }

        @JvmStatic
        fun getProviderFileUri(file: File) : Uri {
            val ctx = C2CallSdk.context()
            return getProviderFileUri(ctx, file)
        }
    }

}
