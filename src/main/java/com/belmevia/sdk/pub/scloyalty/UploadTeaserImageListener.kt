/*
 * Reacts to the upload of the teaser bitmap and records it on the campaign as an ImageRef of type
 * IMG_MAIN, with the returned mediaKey and the bitmap's size. It follows the same protocol as the
 * other upload listeners over the shared tasks, notified and uploadMap, except that success is not
 * logged.
 */
package com.belmevia.sdk.pub.scloyalty

import android.graphics.Bitmap

import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.pub.storage.SCContentLoaderListener

import java.io.File
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

import kotlin.jvm.internal.Ref

class UploadTeaserImageListener(private val teaserImage: Bitmap,
                                private val weakself: WeakReference<SCLoyaltyCampaign>,
                                private val tasks: ArrayList<Any>,
                                private val notified: Ref.BooleanRef,
                        private val completionHandler: SCLoyaltyBase.MediaTransferHandler?,
                        private val uploadMap: ConcurrentHashMap<String, Int>,
                        private val campaign:SCLoyaltyCampaign) : SCContentLoaderListener {

    override fun contenDownloadSuccess(mediaKey: String, contentFile: File) {
        val image = SCLoyaltyBase.ImageRef()
        image.imageType = SCLoyaltyBase.ImageRef.ImageType.IMG_MAIN
        image.imageKey = mediaKey
        image.mediaWidth = teaserImage.width
        image.mediaHeight = teaserImage.height
        // The ImageRef is added before the task is removed, so when transferCompleted fires the
        // image is already on the campaign, provided the reference was still alive.
        weakself.get()?.addImage(image)
        synchronized(tasks) {
            tasks.remove(teaserImage)
            // Example: with two bitmaps pending, the first success leaves one in tasks and reports
            // nothing; the second success empties the list and reports transferCompleted.
            if (tasks.size == 0 && notified.element == false) {
                notified.element = true
                completionHandler?.transferCompleted()
            }
        }

    }

    override fun contentDownloadFailed(mediaKey: String, erroCode: Int, reason: String) {
        Ln.e("fc_media", "Teaser Image: Content Upload failed: " + mediaKey + " / " + reason);
        synchronized(tasks) {
            tasks.remove(teaserImage)
            // A failure reports at once, so a later success cannot report completion.
            if (notified.element == false) {
                notified.element = true
                completionHandler?.transferFailed(erroCode, reason)
            }
        }
    }

    override fun contentDownloadProgress(mediaKey: String, progress: Int) {
        Ln.d("fc_media", "Teaser Image: Content Upload Progress: " + mediaKey + " / " + progress);
        uploadMap.put(mediaKey, progress)
        // uploadStatistics turns the per-key percentages into the item counts and overall progress
        // passed to the handler.
        val stat = campaign.uploadStatistics(uploadMap)
        completionHandler?.transferProgress(stat.uploadItems, stat.finishedItems, stat.progress)
    }
}
