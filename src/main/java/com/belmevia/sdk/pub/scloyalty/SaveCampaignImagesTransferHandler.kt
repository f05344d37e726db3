/*
 * Handles the image half of saving a campaign. It shares tasks and both success flags with the
 * video handler, and each handler removes its own key from tasks. Only the handler that empties
 * the list decides the outcome: saveCampaign runs only if both flags are true, and otherwise
 * completion is reported as false.
 */
package com.belmevia.sdk.pub.scloyalty

import java.util.ArrayList

import kotlin.jvm.internal.Ref

class SaveCampaignImagesTransferHandler(private val imagesSuccess: Ref.BooleanRef,
                                        private val tasks: ArrayList<String>,
                                        private val videoSuccess: Ref.BooleanRef,
                                        private val completionHandler: SCLoyaltyBase.CompletionHandler?,
                                        private val campaign:SCLoyaltyCampaign) : SCLoyaltyBase.MediaTransferHandler {

    override fun transferProgress(itemsInTransfer: Int, itemsFinished: Int, progress: Int) {
        completionHandler?.transferProgress("Images", itemsInTransfer, itemsFinished, progress)
    }

    override fun transferFailed(errorCode: Int, reason: String?) {
        imagesSuccess.element = false
        synchronized(tasks) {
            tasks.remove("images")
            if (tasks.isEmpty()) {
                completionHandler?.completed(false)
            }
        }
    }


    override fun transferCompleted() {
        imagesSuccess.element = true
        var done = false
        // done is read inside the lock but acted on after it, so saveCampaign runs without holding
        // tasks.
        synchronized(tasks) {
            tasks.remove("images")
            done = tasks.isEmpty()
        }
        // Save only once both the image and the video transfers have finished
        if (done) {
            if (videoSuccess.element && imagesSuccess.element) {
                val success = campaign.saveCampaign()
                completionHandler?.completed(success)
            } else {
                // Example: video failed while images were still pending, so videoSuccess is false
                // and this reports false.
                completionHandler?.completed(false)
            }
        }
    }
}
