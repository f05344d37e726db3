package com.melvinia.beacon.internal.common

import android.app.Activity
import androidx.annotation.ColorInt

/** The widget's colours: the primary colour from the config and the two derived from it. */
interface ThemeStore {
    @get:ColorInt
    var primaryColor: Int
    val textColor: Int
    val darkColor: Int
}

/** Opens links outside the widget, in a custom tab coloured like the widget. */
class ExternalLinkHandler(activity: Activity, @ColorInt primaryColor: Int) {
    private val launcher = CustomTabsLauncher(activity, primaryColor)

    fun launchUrl(url: String) = launcher.launchUrl(url)
}

object ActivityResultCodes {
    const val defaultRequestCode = 1002
    const val resultErrorCode = 2003
}
