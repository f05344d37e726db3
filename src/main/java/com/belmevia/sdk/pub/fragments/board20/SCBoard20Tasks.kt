package com.belmevia.sdk.pub.fragments.board20

import android.app.Activity
import android.graphics.Bitmap
import android.os.AsyncTask
import android.widget.Toast
import com.belmevia.sdk.R
import com.belmevia.sdk.pub.datasource.board20.SCBoardObjectCoreData
import com.belmevia.sdk.pub.db.util.board.BoardDeleteHandler
import com.belmevia.sdk.pub.facade.SCCoreFacade
import com.belmevia.sdk.pub.storage.SCImageLoader

/**
 * Puts a sender's picture into its cell once the image loader has it.
 */
class UserImageCallback(private val cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCell) : SCImageLoader.SCImageLoaderListener {
    override fun imageDownloadSuccess(imageKey: String?, bitmap: Bitmap?) {
        bitmap ?: return
        cell.eventCellUserImage?.let { iv -> iv.post { iv.setImageBitmap(bitmap) } }
    }

    override fun imageDownloadFailed(imageKey: String?, errorCode: Int, message: String?) {}

    override fun imageDownloadProgress(imageKey: String?, progressInPercent: Int) {}
}

/**
 * Deletes one chat message off the UI thread; a failure is shown to the user.
 */
class DeleteChatMessageTask(private val boardObject: SCBoardObjectCoreData, private val activity: Activity?) : AsyncTask<Void, Void, Boolean>() {
    override fun doInBackground(vararg params: Void?): Boolean {
        val id = boardObject.eventId
        if (id.isEmpty()) return false
        return BoardDeleteHandler.instance().deleteMessages(arrayListOf(id)) == 0
    }

    override fun onPostExecute(result: Boolean) {
        if (!result && activity != null) {
            Toast.makeText(activity, R.string.sc_msg_unknown_error, Toast.LENGTH_SHORT).show()
        }
    }
}

/**
 * Places a call to a phone number off the UI thread.
 */
class CallNumberTask(private val number: String) : Runnable {
    override fun run() {
        SCCoreFacade.instance().call(number, false, false)
    }
}
