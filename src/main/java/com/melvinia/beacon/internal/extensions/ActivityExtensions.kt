/*
 * Small helpers shared by the screens: view visibility, keyboard and app bar wrappers callable
 * from Java, text field and time formatting, and the lifecycle of picked attachments. A picked
 * file goes from openFileSelector through onActivityResult into handleAttachment, which copies it
 * under filesDir/beacon and builds the multipart upload part. cleanUpBeaconFolder later deletes
 * that folder.
 */
package com.melvinia.beacon.internal.extensions

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.View

fun Activity.requestPortraitOrientation() {
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    // GONE also removes the view from layout, unlike INVISIBLE.
    visibility = View.GONE
}

/**
 * The JVM name is needed because this function and the View.show extension would otherwise both
 * compile to show(View) in the same class.
 */
@JvmName("showView")
fun show(view: View) = view.show()

@JvmName("hideView")
fun hide(view: View) = view.hide()

fun hideKeyboard(view: View) = view.hideKeyboard()

/** Up from a screen below the first one goes back to it. */
fun Activity.handleUpFromSecondary() = onBackPressed()

fun android.widget.EditText.setTextAndSelect(text: String) {
    setText(text)
    setSelection(text.length)
}

fun android.widget.EditText.afterTextChanged(listener: (android.text.Editable) -> Unit) =
    addTextChangedListener(object : android.text.TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: android.text.Editable) = listener(s)
    })

/** "just now" within a minute, else the system's relative time of an ISO-8601 instant. */
fun String.relativeTime(justNow: String): String {
    val time = try {
        org.threeten.bp.Instant.parse(this).toEpochMilli()
    } catch (e: Exception) {
        // An unparsable string is returned unchanged.
        return this
    }
    val now = System.currentTimeMillis()
    // Future instants also give a negative difference and show justNow. With MINUTE_IN_MILLIS the
    // smallest unit shown is minutes, so 90 seconds ago reads as one minute ago.
    return if (now - time < 60_000) justNow
    else android.text.format.DateUtils.getRelativeTimeSpanString(time, now, android.text.format.DateUtils.MINUTE_IN_MILLIS).toString()
}

@JvmName("expandAppBar")
fun expand(appBar: com.google.android.material.appbar.AppBarLayout) = appBar.setExpanded(true, true)

@JvmName("collapseAppBar")
fun collapse(appBar: com.google.android.material.appbar.AppBarLayout) = appBar.setExpanded(false, true)

/** The folder where attachments picked for a message are copied before upload. */
fun java.io.File.beaconFolder() = java.io.File(this, "beacon")

fun java.io.File.cleanUpBeaconFolder() = beaconFolder().deleteRecursively()

private const val PICK_ATTACHMENT = 1011

fun Activity.openFileSelector() = startActivityForResult(
    android.content.Intent(android.content.Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(android.content.Intent.CATEGORY_OPENABLE),
    PICK_ATTACHMENT
)

/**
 * When no app can view the URI, only a warning is logged.
 */
fun Activity.openFileFromUri(uri: android.net.Uri) = try {
    startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, uri).addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION))
} catch (e: android.content.ActivityNotFoundException) {
    timber.log.Timber.w(e, "No app opens %s", uri)
}

/**
 * Copies a picked file into the beacon folder and hands it over as an upload part; a file that
 * can't be read is reported through onError.
 */
internal fun Activity.handleAttachment(
    uri: android.net.Uri?,
    onSuccess: (HandledAttachment) -> Unit,
    onError: (String) -> Unit,
    labels: com.melvinia.beacon.internal.common.LabelStrings
) {
    uri ?: return
    try {
        val doc = com.melvinia.beacon.internal.document.DocumentFileCompat.fromUri(this, uri)
        // Uses the document's display name, then the URI's last segment, then a fixed name;
        // File.name strips any directory parts so the copy stays inside the folder.
        val name = java.io.File(doc.name ?: uri.lastPathSegment ?: "attachment").name
        // A second pick with the same name overwrites the earlier copy.
        val file = java.io.File(filesDir.beaconFolder().apply { mkdirs() }, name)
        file.outputStream().use { doc.copyTo(it) }
        val body = okhttp3.RequestBody.create(okhttp3.MediaType.parse(doc.mimeType ?: "application/octet-stream"), file)
        onSuccess(HandledAttachment(name, uri, android.net.Uri.fromFile(file), body, doc,
            okhttp3.MultipartBody.Part.createFormData("file", name, body)))
    } catch (e: java.io.IOException) {
        onError(labels.uploadingAttachmentError(uri.lastPathSegment ?: ""))
    }
}
