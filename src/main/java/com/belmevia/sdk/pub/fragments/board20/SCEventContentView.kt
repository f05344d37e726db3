package com.belmevia.sdk.pub.fragments.board20

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belmevia.sdk.R
import java.io.File

/**
 * Base view for the content of a single event.
 */
abstract class SCEventContentView(context: Context, attributeSet: AttributeSet) :
    LinearLayout(context, attributeSet) {

    /**
     * These lookups are resolved once and cached. A null found before inflation stays null.
     */
    val readStatus by lazy { findViewById<ImageView?>(R.id.eventReadStatus) }
    val timeInfo by lazy { findViewById<TextView?>(R.id.eventTimeInfo) }

    /**
     * Called when the view is detached from the window.
     */
    open fun dispose() {
    }

    /**
     * Override this to let know the String at we have to highlight in display
     *
     * @param searchText
     */
    open fun highlightSearchText(searchText: String) {
    }

    /* (non-Javadoc)
     * @see android.view.View#onDetachedFromWindow()
     */
    override fun onDetachedFromWindow() {
        // dispose runs before the base detach handling, while the view still counts as attached.
        dispose()
        super.onDetachedFromWindow()
    }

    /**
     * The Event View can hold an ImageView, with an preview image...
     *
     * @param imageKey
     * @param image
     */
    open fun imageDownloadSuccess(imageKey: String?, image: Bitmap?) {}

    /**
     * The event view can hold an ImageView, with an preview image...
     *
     * @param imageKey
     * @param errorCode
     * @param reason
     */
    open fun imageDownloadFailed(imageKey: String, errorCode: Int, reason: String?) {}

    /**
     * Call this to prepare the View for reusage.
     */
    open fun prepareForResuse() {
        // Restores the default state, with read status hidden and time shown, so a recycled view
        // shows nothing from its earlier event.
        readStatus?.visibility = View.GONE
        timeInfo?.visibility = View.VISIBLE
    }

    open fun contenDownloadSuccess(mediaKey: String, contentFile: File) {}

    open fun contenDownloadFailed(mediaKey: String, errorCode: Int, reason: String?) {}

    /**
     * Override this to prepare your UI Controls.
     */
    open fun prepareUI() {}

    /**
     * Call to present the download buttons.
     *
     * @param mediaKey
     */
    open fun presentContentDownloadControls(mediaKey: String) {}

    /**
     * Call to present two buttons for opening a file and
     * an image (if any screen shot)
     * Override this if needed.
     *
     * @param mediaKey
     */
    open fun presentContentAvailableControls(mediaKey: String) {}

    /**
     * Subclasses without a transfer or preparation step may implement these hooks as no-ops that
     * return false.
     */
    abstract fun showPrepareDataActivity(): Boolean

    abstract fun hidePrepareDataActivity(): Boolean

    abstract fun showTransferProgress(): Boolean

    abstract fun hideTransferProgress(): Boolean

    /**
     * Every argument of presentContent may be null, so implementations must check each one before
     * using it.
     */
    abstract fun updateTransferProgress(progress: Int)

    /**
     * This is the MAIN METHOD you have to override.
     *
     *
     * Presenting the UI elements with the content data found.
     *
     * @param messageText
     * @param mediaKey
     * @param previewImage
     * @param memberList
     */
    abstract fun presentContent(messageText: String?, mediaKey: String?, previewImage: Bitmap?, memberList: List<Map<String, Any?>>?)
}
