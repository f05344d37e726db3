package com.melvinia.beacon.internal.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.annotation.ColorInt
import androidx.browser.customtabs.CustomTabsIntent

/**
 * Opens web links in a Custom Tab whose toolbar takes the given primary color.
 */
class CustomTabsLauncher(
    private val context: Context,
    @ColorInt
    primaryColor: Int
) {

    /**
     * Built once per launcher, which fixes the toolbar color at construction; each launchUrl
     * builds a fresh intent from it.
     */
    private val builder = CustomTabsIntent.Builder()
        .setToolbarColor(primaryColor)

    fun launchUrl(linkUri: String) {
        val customTabsIntent = builder.build()

        // Tells the browser which app opened the link.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            customTabsIntent.intent.putExtra(
                Intent.EXTRA_REFERRER,
                Uri.parse("android-app://${context.packageName}")
            )
        }

        // Throws ActivityNotFoundException when no app can handle the URI.
        customTabsIntent.launchUrl(context, Uri.parse(linkUri))
    }
}
