/*
 * Receives content loader callbacks for a campaign video transfer and forwards them to an optional
 * MediaTransferHandler. On success it builds a campaign VideoRef for the media key and adds it to
 * the campaign, if the weak reference still reaches it. Failures and progress are logged and
 * passed to the handler.
 */
package com.belmevia.sdk.pub.scloyalty

import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.pub.storage.SCContentLoaderListener
import java.io.File
import java.lang.ref.WeakReference

/** Constructor.
 * @param weakSelf      Reference to the enclosing campaign instance
 * @param completionHandler an optional transfer handler instance. can be null
 *  */class UploadVideoContentListener(private val weakSelf: WeakReference<SCLoyaltyCampaign>, private val completionHandler: SCLoyaltyBase.MediaTransferHandler?) : SCContentLoaderListener {
    override fun contenDownloadSuccess(mediaKey: String, contentFile: File) {
        Ln.d("fc_media", "Video: Content Upload Success: $mediaKey")
        val videoRef = SCLoyaltyBase.VideoRef()
        videoRef.videoType = SCLoyaltyBase.VideoRef.VideoType.VID_CAMPAIN
        videoRef.videoKey = mediaKey
        // Width and height are fixed at 480 by 640 whatever the file holds.
        videoRef.mediaWidth = 480
        videoRef.mediaHeight = 640

        // If the campaign was already collected, the video is not added, but the handler is still
        // told the transfer completed.
        val parent: SCLoyaltyBase? =  this.weakSelf.get()
        parent?.addVideo(videoRef)

        completionHandler?.transferCompleted()
    }

    override fun contentDownloadFailed(mediaKey: String, erroCode: Int, reason: String) {
        Ln.e("fc_media", "Video: Content Upload Failed: $mediaKey / $erroCode / $reason")
        completionHandler?.transferFailed(erroCode, reason)
    }

    override fun contentDownloadProgress(mediaKey: String, progress: Int) {
        Ln.d("fc_media", "Video: Content Upload Progress: $mediaKey / $progress")
        // Reports one item in total, with a completed count of 1 once progress reaches 100:
        // progress 42 gives (1, 0, 42) and progress 100 gives (1, 1, 100).
        completionHandler?.transferProgress(1, if (progress >= 100) 1 else 0, progress)
    }
}
