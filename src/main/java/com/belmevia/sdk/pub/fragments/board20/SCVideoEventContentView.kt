/*
 * Shows a video event inside the picture event view, adding a duration label, a download progress
 * bar and a play/download icon. After the parent renders, presentContent asks SCContentLoader
 * whether the media key already has a local file: if it does, the play icon is shown, otherwise
 * the download icon. A successful download switches the icon to play, and a failed one hides it
 * and sets the video placeholder image. The show/hide transfer progress methods report whether
 * they changed the bar's visibility, and prepareForResuse clears all of this state.
 */
package com.belmevia.sdk.pub.fragments.board20

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.belmevia.sdk.R
import com.belmevia.sdk.pub.storage.SCContentLoader
import java.io.File

 open class SCVideoEventContentView : SCPictureEventContentView {

    /**
     * Each view is looked up once, on first access, and is null when the layout has no view with
     * that id.
     */
    val duration: TextView? by lazy { findViewById<TextView>(R.id.eventDuration) }
    val progress: ProgressBar? by lazy { findViewById<ProgressBar>(R.id.eventDownloadProgress) }
    val playDownload: ImageView? by lazy { findViewById<ImageView>(R.id.eventPlayImage) }

    constructor(context: Context, attrs: AttributeSet)
            : super(context, attrs)

    /**
     * Resets the duration to "00:00", sets the progress to 0 and hides both the bar and the icon,
     * so a reused view shows nothing left over from its previous event.
     */
    override fun prepareForResuse() {
        super.prepareForResuse()

        duration?.let {
            it.text = "00:00"
        }
        progress?.let { it.setProgress(0) }
        progress?.let { it.setVisibility(View.GONE) }
        playDownload?.let { it.setVisibility(View.GONE) }


    }

    override fun presentContent(messageText: String?, mediaKey: String?, previewImage: Bitmap?, memberList: List<Map<String, Any?>>?) {
        super.presentContent(messageText, mediaKey, previewImage, memberList)

        // A null mediaKey leaves the icon as it was, which after prepareForResuse means hidden.
        mediaKey?.let {

            val hasLocalFile = SCContentLoader.instance().hasLocalFileForMediaKey(mediaKey)

            if (!hasLocalFile) {
                presentContentDownloadControls(mediaKey)
            } else {
                presentContentAvailableControls(mediaKey)
            }
        }
    }

    override fun presentContentAvailableControls(mediaKey: String) {
        playDownload?.let {
            it.setVisibility(View.VISIBLE)
        }
        playDownload?.let {
            it.setImageResource(R.drawable.sc_av_play)

        }
    }

    override fun presentContentDownloadControls(mediaKey: String) {
        playDownload?.let {
            it.setVisibility(View.VISIBLE)
        }

        playDownload?.let {
            it.setImageResource(R.drawable.sc_av_download)

        }
    }


    /**
     * Does not call super; it only swaps in the video placeholder.
     */
    override fun imageDownloadFailed(imageKey: String, errorCode: Int, reason: String?) {

        contentImage?.let {
            it.setImageResource(R.drawable.ic_sc_std_picture_video_src)
        }
    }

    override fun contenDownloadSuccess(mediaKey: String, contentFile: File) {
        super.contenDownloadSuccess(mediaKey, contentFile)
        presentContentAvailableControls(mediaKey)
    }

    /**
     * Does not call super and leaves the progress bar as it was.
     */
    override fun contenDownloadFailed(mediaKey: String, errorCode: Int, reason: String?) {

        contentImage?.let {
            it.setImageResource(R.drawable.ic_sc_std_picture_video_src)
        }

        playDownload?.let {
            it.setVisibility(View.GONE)
        }
    }

    /**
     * Returns true only on a GONE to VISIBLE change; an INVISIBLE or missing bar gives false, but
     * showPrepareDataActivity still runs.
     */
    override fun showTransferProgress(): Boolean {
        showPrepareDataActivity()
        progress?.let {
            if (it.getVisibility() == View.GONE) {
                it.setVisibility(View.VISIBLE);
                return true;
            }
        }
        return false;
    }

    /**
     * ProgressBar.setProgress clamps the value to its 0..max range.
     */
    override fun updateTransferProgress(progress: Int) {
        this.progress?.let {
            it.setProgress(progress)
        }
    }

    /**
     * Returns true only on a VISIBLE to GONE change, after hidePrepareDataActivity has run.
     */
    override fun hideTransferProgress(): Boolean {
        hidePrepareDataActivity()
        progress?.let {
            if (it.getVisibility() == View.VISIBLE) {
                it.setVisibility(View.GONE)
                return true
            }
        }
        return false
    }

}
