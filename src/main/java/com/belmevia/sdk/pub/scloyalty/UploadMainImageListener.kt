/*
 * Reacts to the upload of a campaign's main bitmap. On success it records an IMG_PRODUCT ImageRef
 * on the campaign, with the mediaKey and the bitmap's width and height, then removes the bitmap
 * from tasks. On failure it removes the bitmap and reports transferFailed once. tasks, notified
 * and uploadMap are shared objects, and progress callbacks feed uploadMap so the campaign can
 * compute aggregate statistics.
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

/**
 * tasks holds the pending bitmaps. The notified flag lets only one callback report to the handler:
 * a failure at once, or else the first callback that finds the list empty.
 */
class UploadMainImageListener(private val mainImage: Bitmap,
                              private val weakself: WeakReference<SCLoyaltyCampaign>,
                              private val tasks: ArrayList<Any>,
                              private val notified: Ref.BooleanRef,
                              private val completionHandler: SCLoyaltyBase.MediaTransferHandler?,
                              private val uploadMap: ConcurrentHashMap<String, Int>,
                              private val campaign:SCLoyaltyCampaign) : SCContentLoaderListener {

    override fun contenDownloadSuccess(mediaKey: String, contentFile: File) {
        Ln.d("fc_media", "Main Image: Content Upload success: " + mediaKey);
        val image = SCLoyaltyBase.ImageRef()
        image.imageType = SCLoyaltyBase.ImageRef.ImageType.IMG_PRODUCT
        image.imageKey = mediaKey
        image.mediaWidth = mainImage.width
        image.mediaHeight = mainImage.height
        // If the campaign has been garbage collected, the ImageRef is dropped, but the task is
        // still removed so completion can still be reported.
        weakself.get()?.addImage(image)
        synchronized(tasks) {
            tasks.remove(mainImage)
            // Whichever upload ends last reports transferCompleted, unless a failure has already
            // been reported.
            if (tasks.size == 0 && notified.element == false) {
                notified.element = true
                completionHandler?.transferCompleted()
            }
        }

    }

    override fun contentDownloadFailed(mediaKey: String, erroCode: Int, reason: String) {
        Ln.e("fc_media", "Main Image: Content Upload failed: " + mediaKey + " / " + reason);
        synchronized(tasks) {
            // The bitmap is removed even after a failure so tasks still shrinks; because notified
            // is then true, later successes only record their images.
            tasks.remove(mainImage)
            if (notified.element == false) {
                notified.element = true
                completionHandler?.transferFailed(erroCode, reason)
            }
        }
    }

    override fun contentDownloadProgress(mediaKey: String, progress: Int) {
        Ln.d("fc_media", "Main Image: Content Upload Progress: " + mediaKey + " / " + progress);
        // put replaces the earlier percentage for the same key, so the map holds the latest
        // progress of every key reported so far.
        uploadMap.put(mediaKey, progress)
        val stat = campaign.uploadStatistics(uploadMap)
        completionHandler?.transferProgress(stat.uploadItems, stat.finishedItems, stat.progress)
    }
}
