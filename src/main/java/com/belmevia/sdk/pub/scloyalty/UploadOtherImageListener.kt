/*
 * Reacts to the upload of one additional campaign bitmap in the same way as the main image
 * listener, but records the ImageRef as IMG_OTHER. A success adds the image through the weak
 * campaign reference and removes the bitmap from tasks. Under the tasks lock, notified lets only
 * the first failure, or the success that empties the list, reach the transfer handler.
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

class UploadOtherImageListener(private val image: Bitmap,
                               private val weakself: WeakReference<SCLoyaltyCampaign>,
                               private val tasks: ArrayList<Any>,
                               private val notified: Ref.BooleanRef,
                               private val completionHandler: SCLoyaltyBase.MediaTransferHandler?,
                               private val uploadMap: ConcurrentHashMap<String, Int>,
                               private val campaign:SCLoyaltyCampaign) : SCContentLoaderListener {

    override fun contenDownloadSuccess(mediaKey: String, contentFile: File) {
        Ln.d("fc_media", "Other Image: Content Upload Success: " + mediaKey);
        val img = SCLoyaltyBase.ImageRef()
        img.imageType = SCLoyaltyBase.ImageRef.ImageType.IMG_OTHER
        img.imageKey = mediaKey
        img.mediaWidth = image.width
        img.mediaHeight = image.height
        // A collected campaign skips the ImageRef but not the task removal below.
        weakself.get()?.addImage(img)
        synchronized(tasks) {
            tasks.remove(image)
            if (tasks.size == 0 && notified.element == false) {
                notified.element = true
                completionHandler?.transferCompleted()
            }
        }

    }

    override fun contentDownloadFailed(mediaKey: String, erroCode: Int, reason: String) {
        Ln.e("fc_media", "Other Image: Content Upload failed: " + mediaKey + " / " + reason);
        synchronized(tasks) {
            // Removal happens before the notified check, so a failure still shrinks tasks even
            // when another callback has already reported.
            tasks.remove(image)
            if (notified.element == false) {
                notified.element = true
                completionHandler?.transferFailed(erroCode, reason)
            }
        }
    }

    override fun contentDownloadProgress(mediaKey: String, progress: Int) {
        Ln.d("fc_media", "Other Image: uploadProgress: " + mediaKey + " / " + progress);
        // The progress map is a ConcurrentHashMap updated outside the tasks lock, and the
        // statistics are computed from the whole map, not from this key alone.
        uploadMap.put(mediaKey, progress)
        val stat = campaign.uploadStatistics(uploadMap)
        completionHandler?.transferProgress(stat.uploadItems, stat.finishedItems, stat.progress)
    }
}
