package com.melvinia.beacon.internal.common

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.melvinia.beacon.ui.R

/**
 * Holds the theme's primary color and derives a darker shade and a readable text color whenever it
 * is set.
 */
class ToolbarColors(private val context: Context) : ThemeStore {

    /**
     * Only this setter changes textColor and darkColor; the initial 0 does not run it, so both
     * stay 0 until the first assignment.
     */
    override var primaryColor: Int = 0
        set(value) {
            field = value
            darkColor = darken(value)
            textColor = textColorFor(value)
        }

    override var textColor: Int = 0
        private set

    override var darkColor: Int = 0
        private set

    @ColorInt
    private fun darken(@ColorInt color: Int, fraction: Int = 30): Int {
        val r = Color.red(color)
        val g = Color.green(color)
        val b = Color.blue(color)
        val alpha = Color.alpha(color)

        return Color.argb(
            alpha,
            (r - fraction).let { if (it < 0) 0 else it },
            (g - fraction).let { if (it < 0) 0 else it },
            (b - fraction).let { if (it < 0) 0 else it })

    }

    @ColorInt
    fun textColorFor(@ColorInt color: Int): Int {
        // Weighted brightness from 0 to 255: white scores 255 and gets the dark text color, while
        // pure blue (0,0,255) scores about 18 and gets the light one.
        val strength: Double = Color.red(color) * 0.2126 + Color.green(color) * 0.7152 + Color.blue(color) * 0.0722
        return if (strength > 140) ContextCompat.getColor(context, R.color.hs_beacon_toolbar_text_dark)
        else ContextCompat.getColor(context, R.color.hs_beacon_toolbar_text_light)
    }
}
