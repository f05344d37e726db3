/*
 * Shows an audio event inside a board item, reusing the text view it extends for the message text.
 * presentContent checks whether the media file exists locally. If it doesn't, it shows a download
 * icon. If it does, it shows a play icon and creates a player bound to the duration, progress and
 * play views. The player belongs to the content currently shown and is disposed in
 * prepareForResuse and dispose, so a recycled view never keeps playing an earlier event. The same
 * progress bar shows transfer progress, and the spinner is toggled through the show and hide
 * overrides.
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
import com.belmevia.sdk.pub.ptt.SCPTTPlayer
import com.belmevia.sdk.pub.storage.SCContentLoader

open class SCAudioEventContentView(context: Context
                                   , attributeSet: AttributeSet)
    : SCTextEventContentView(context, attributeSet) {
    /**
     * Set only when the media file is local. While it is null, togglePlayPause does nothing.
     */
    var player : SCPTTPlayer? = null

    val play by lazy { findViewById<ImageView>(R.id.eventPlayButton) }
    val duration by lazy { findViewById<TextView>(R.id.eventDuration) }
    /**
     * Always null, so prepareForResuse skips it and the player receives null for it.
     */
    val elapsed: TextView? by lazy { null }
    val progress by lazy { findViewById<ProgressBar>(R.id.eventPlayProgress) }
    val activityView by lazy { findViewById<ProgressBar>(R.id.eventActivityView) }

    override fun dispose() {
        super.dispose()
        player?.dispose()
        player = null
    }

    /**
     * Returns true only when the spinner was visible and is now hidden. Returns false if it was
     * already gone or the view is missing.
     */
    override fun hidePrepareDataActivity(): Boolean {
        activityView?.let {
            if(it.visibility == View.VISIBLE) {
                it.visibility = View.GONE
                return true
            }
            return false
        }?:return false
    }

    /**
     * Hides the spinner and returns true whatever hidePrepareDataActivity reported.
     */
    override fun hideTransferProgress(): Boolean {
        hidePrepareDataActivity()
        return true
    }

    /**
     * Returns the controls to their idle values and disposes any player before the view shows
     * another event.
     */
    override fun prepareForResuse() {
        super.prepareForResuse()
        play?.isSelected = false
        duration?.text = "00:00"
        elapsed?.text = "00:00"
        progress?.progress = 0
        activityView?.visibility = View.GONE
        contentText?.visibility = View.GONE

        player?.dispose()
        player = null
    }

    override fun presentContent(messageText: String?, mediaKey: String?, previewImage: Bitmap?, memberList: List<Map<String, Any?>>?) {
        super.presentContent(messageText, mediaKey, previewImage, memberList)

        // prepareForResuse hides the text row, and it becomes visible again only for a non-empty
        // message.
        if (messageText != null && messageText.isNotEmpty()) {
            contentText?.visibility = View.VISIBLE
        }

        if (mediaKey != null) {
            // Without a local file, only the download icon is set and player stays null.
            if (!SCContentLoader.instance().hasLocalFileForMediaKey(mediaKey)) {
                presentContentDownloadControls(mediaKey)
            } else {
                presentContentAvailableControls(mediaKey)
                player = SCPTTPlayer(mediaKey, duration, elapsed, progress, play, false)
            }
        }

    }

    override fun presentContentAvailableControls(mediaKey: String) {
        play?.setImageResource(R.drawable.sc_av_play)
    }

    override fun presentContentDownloadControls(mediaKey: String) {
        play?.setImageResource(R.drawable.sc_av_download)
    }

    /**
     * Returns true only when the spinner was gone and is now shown. Returns false if it was
     * already visible or the view is missing.
     */
    override fun showPrepareDataActivity(): Boolean {
        activityView?.let {
            if(it.visibility == View.GONE) {
                it.visibility = View.VISIBLE
                return true
            }
            return false
        }?:return false
    }

    /**
     * Shows the spinner and returns true whatever showPrepareDataActivity reported.
     */
    override fun showTransferProgress(): Boolean {
        showPrepareDataActivity()
        return true
    }

    open fun togglePlayPause(){
        player?.let{
            it.togglePlayPause()
        }
    }

    /**
     * This bar is also passed to the player, so download and playback progress share it.
     */
    override fun updateTransferProgress(p: Int) {
        progress?.progress = p
    }
}
