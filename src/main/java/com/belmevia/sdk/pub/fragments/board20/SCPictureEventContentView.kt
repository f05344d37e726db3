/*
 * Displays a picture board event on top of the text event view: a preview bitmap fills the content
 * image, and a progress spinner is shown while data is being prepared. The image view's layout
 * drawable is captured once at inflation so that prepareForResuse can restore it after a preview
 * or failure placeholder has replaced it. Transfer progress hooks do nothing and report that no
 * indicator was shown.
 */
package com.belmevia.sdk.pub.fragments.board20

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.belmevia.sdk.R

open class SCPictureEventContentView : SCTextEventContentView {

    val contentImage: ImageView? by lazy { findViewById(R.id.eventContentImage) as ImageView? }
    val defaultDrawable: Drawable? by lazy { contentImage?.drawable }
    val activityView: ProgressBar? by lazy { findViewById(R.id.eventActivityView) as ProgressBar? }

    /**
     * Returns true only when the spinner moved from GONE to VISIBLE; an INVISIBLE or missing
     * spinner gives false.
     */
    override fun showPrepareDataActivity(): Boolean {
        if (activityView?.visibility == View.GONE) {
            activityView?.visibility = View.VISIBLE
            return true
        }
        return false
    }

    /**
     * Returns true only when a VISIBLE spinner was hidden, so callers can tell whether anything
     * changed.
     */
    override fun hidePrepareDataActivity(): Boolean {
        if (activityView?.visibility == View.VISIBLE) {
            activityView?.visibility = View.GONE
            return true
        }
        return false
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Read the layout's drawable before any preview bitmap can replace it.
        defaultDrawable
    }

    override fun presentContent(messageText: String?, mediaKey: String?, previewImage: Bitmap?, memberList: List<Map<String, Any?>>?) {
        super.presentContent(messageText, mediaKey, previewImage, memberList)

        // Text is only ever switched on here; prepareForResuse hides it again, so a reused cell
        // with no text stays hidden.
        if (messageText != null && messageText.isNotEmpty()) {
            contentText?.visibility = View.VISIBLE
        }

        if (previewImage != null) {
            contentImage?.setImageBitmap(previewImage)
        }
    }

    override fun updateTransferProgress(p : Int) {}
    override fun imageDownloadFailed(imageKey: String, errorCode: Int, reason: String?) {
        // The placeholder replaces the image until prepareForResuse restores the captured default
        // drawable.
        contentImage?.setImageResource(R.drawable.ic_sc_std_picture_image_src)
    }

    /**
     * False tells callers that no transfer indicator is shown by this view.
     */
    override fun showTransferProgress(): Boolean { return false }
    override fun hideTransferProgress(): Boolean { return false }

    override fun prepareUI(){
        super.prepareUI()

        //Clip to outline only on Lollipop (API21) and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            contentImage?.clipToOutline = true
    }

    override fun prepareForResuse(){
        super.prepareForResuse()

        // The default drawable is null when the layout set no image, and the view is then cleared.
        if (defaultDrawable != null)
            contentImage?.setImageDrawable(defaultDrawable)
        else
            contentImage?.setImageBitmap(null)

        activityView?.visibility = View.GONE

        contentText?.visibility=View.GONE
        contentText?.text = ""
    }
}
