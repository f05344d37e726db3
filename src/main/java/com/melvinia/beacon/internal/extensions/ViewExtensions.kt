/*
 * Holds extension functions that colour Android views from the colours of BeaconComponent's shared
 * instance, plus helpers for hiding the keyboard, showing snackbars, loading image thumbnails and
 * tinting menu icons. Each colour helper looks up BeaconComponent.getInstance(context) when
 * called, so it uses whatever colours that component holds at that moment.
 * setEnabledAndApplyBackgroundColor builds on Button.applyBeaconColor, and tintItems builds on
 * Drawable.tint.
 */
package com.melvinia.beacon.internal.extensions

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.media.ThumbnailUtils
import android.net.Uri
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.ImageViewCompat
import com.google.android.material.snackbar.Snackbar
import com.melvinia.beacon.internal.common.BeaconComponent
import com.melvinia.beacon.ui.R

fun Button.applyBeaconColor() {
    BeaconComponent.getInstance(context).colors.primaryColor.let { color ->
        background?.let {
            DrawableCompat.setTint(it, color)
        } ?: run {
            background = ColorDrawable(color)
        }
    }
}

fun TextView.applyBeaconTextColour() {
    setTextColor(
        BeaconComponent.getInstance(context).colors.textColor
    )
}

fun ProgressBar.applyBeaconColor() {
    indeterminateTintList = ColorStateList.valueOf(
        BeaconComponent.getInstance(context).colors.primaryColor
    )
}

fun ImageView.applyBeaconColor() {
    ImageViewCompat.setImageTintList(
        this,
        ColorStateList.valueOf(BeaconComponent.getInstance(context).colors.primaryColor)
    )
}

fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(windowToken, 0)
}

fun Button.setEnabledAndApplyBackgroundColor(enabled: Boolean) {
    isEnabled = enabled
    // Enabling reapplies the primary colour, so a button that was disabled and then enabled gets
    // its Beacon colour back. Disabling tints only an existing background; a null background stays
    // null.
    if (enabled)
        applyBeaconColor()
    else
        background?.let { DrawableCompat.setTint(it, ContextCompat.getColor(context, R.color.hs_beacon_button_disabled_bg)) }
}

fun ImageView.setThumbnailFromURI(uri: Uri, context: Context) {
    val thumbNailWidth = context.resources.getDimension(R.dimen.hs_beacon_message_attachment_thumbnail_width)
    val thumbNailHeight = context.resources.getDimension(R.dimen.hs_beacon_message_attachment_thumbnail_height)
    // The full-size bitmap is loaded first and then cut down to the dimension sizes. toInt
    // truncates, so 48.7f becomes 48 pixels.
    this.setImageBitmap(
        ThumbnailUtils.extractThumbnail(
            MediaStore.Images.Media.getBitmap(context.contentResolver, uri),
            thumbNailWidth.toInt(),
            thumbNailHeight.toInt()
        )
    )
}

fun View.snack(messageRes: Int, length: Int = Snackbar.LENGTH_LONG) {
    Snackbar.make(this, resources.getString(messageRes), length).show()
}

fun View.snack(message: String, length: Int = Snackbar.LENGTH_LONG) {
    Snackbar.make(this, message, length).show()
}

fun Drawable.tint(@ColorInt color: Int) {
    // SRC_ATOP paints the colour only over the drawable's non-transparent pixels, so its outline
    // is kept.
    setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
}

fun Menu.tintItems(@ColorInt color: Int) {
    repeat(this.size()) { index ->
        val item: MenuItem = this.getItem(index)
        item.let {
            // Items without an icon are skipped. mutate() gives the icon its own state, so the
            // colour filter does not reach other drawables that share it.
            val drawable = it.icon ?: return@let
            drawable.mutate()
            drawable.tint(color)
        }
    }
}
