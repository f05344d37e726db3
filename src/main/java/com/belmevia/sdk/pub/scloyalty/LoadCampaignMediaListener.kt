package com.belmevia.sdk.pub.scloyalty

import com.belmevia.sdk.pub.storage.SCContentLoaderListener

import java.io.File
import java.util.ArrayList

/**
 * taskList holds the pending media keys. The callback that empties it reports completion, so the
 * flag reflects only that last download.
 */
class LoadCampaignMediaListener(private val taskList: ArrayList<String>,
                                private val completionHandler: SCLoyaltyBase.CompletionHandler?) : SCContentLoaderListener {
    override fun contenDownloadSuccess(mediaKey: String, contentFile: File) {
        synchronized(taskList) {
            taskList.remove(mediaKey)
            if (taskList.isEmpty()) {
                completionHandler?.completed(true)
            }
        }

    }

    override fun contentDownloadFailed(mediaKey: String, erroCode: Int, reason: String) {
        synchronized(taskList) {
            taskList.remove(mediaKey)
            if (taskList.isEmpty()) {
                completionHandler?.completed(false)
            }
        }
    }

    override fun contentDownloadProgress(mediaKey: String, progress: Int) {

    }
}
