/*
 * Handles the video half of saving a campaign, mirroring the image handler over the same tasks
 * list and flags with the key "video". Progress is forwarded with the label "Video", and whichever
 * handler removes the last key reports the result.
 */
package com.belmevia.sdk.pub.scloyalty

import java.util.ArrayList

import kotlin.jvm.internal.Ref

class SaveCampaignVideoTransferHandler(private val videoSuccess: Ref.BooleanRef,
                                       private val tasks: ArrayList<String>,
                                       private val imagesSuccess: Ref.BooleanRef,
                                       private val completionHandler: SCLoyaltyBase.CompletionHandler?,
                                       private val campaign: SCLoyaltyCampaign) : SCLoyaltyBase.MediaTransferHandler {

    override fun transferProgress(itemsInTransfer: Int, itemsFinished: Int, progress: Int) {
        completionHandler?.transferProgress("Video", itemsInTransfer, itemsFinished, progress)
    }

    override fun transferFailed(errorCode: Int, reason: String?) {
        videoSuccess.element = false
        synchronized(tasks) {
            // A failure that does not empty the list only clears the flag; the other handler later
            // sees it and reports false.
            tasks.remove("video")
            if (tasks.isEmpty()) {
                completionHandler?.completed(false)
            }
        }
    }


    override fun transferCompleted() {
        videoSuccess.element = true
        var done = false
        synchronized(tasks){
            tasks.remove("video")
            done = tasks.isEmpty()
        }
        if (done) {
            // Both flags must be true, because images may have set theirs to false before this
            // ran.
            if (this.videoSuccess.element && this.imagesSuccess.element) {
                val success = campaign.saveCampaign()
                completionHandler?.completed(success)
            } else {
                completionHandler?.completed(false)
            }
        }
    }
}
