package com.belmevia.sdk.pub.scloyalty

import com.belmevia.sdk.pub.storage.SCContentLoaderListener

import java.io.File
import java.util.ArrayList

/**
 * taskList holds the pending media keys. The callback that empties it reports completion, and the
 * flag is false if any download failed; one instance serves all keys of the list.
 */
class LoadCampaignMediaListener(private val taskList: ArrayList<String>,
                                private val completionHandler: SCLoyaltyBase.CompletionHandler?) : SCContentLoaderListener {
    private var hasFailure = false

    override fun contenDownloadSuccess(mediaKey: String, contentFile: File) {
        synchronized(taskList) {
            taskList.remove(mediaKey)
            if (taskList.isEmpty()) {
                completionHandler?.completed(!hasFailure)
            }
        }

    }

    override fun contentDownloadFailed(mediaKey: String, erroCode: Int, reason: String) {
        synchronized(taskList) {
            hasFailure = true
            taskList.remove(mediaKey)
            if (taskList.isEmpty()) {
                completionHandler?.completed(false)
            }
        }
    }

    override fun contentDownloadProgress(mediaKey: String, progress: Int) {

    }
}
