package com.belmevia.sdk.pub.fragments.board20

import android.app.Activity
import android.graphics.Bitmap
import android.os.AsyncTask
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belmevia.sdk.R
import com.belmevia.sdk.pub.datasource.board20.IndexPath
import com.belmevia.sdk.pub.datasource.board20.SCBoardObjectCoreData
import com.belmevia.sdk.pub.db.util.board.BoardDeleteHandler
import com.belmevia.sdk.pub.facade.SCCoreFacade
import com.belmevia.sdk.pub.storage.SCImageLoader
import java.lang.ref.WeakReference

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

/**
 * Reports the top row for the floating time header; near the top it reloads the board and keeps
 * the current top row in view.
 */
class recyclerViewScrollListener(fragment: SCBoard20Fragment, layoutManager: RecyclerView.LayoutManager?) :
    EndlessRecyclerViewScrollListener(layoutManager as LinearLayoutManager) {
    private val fragment = WeakReference(fragment)

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(view, dx, dy)
        fragment.get()?.onTopTimeHeader((mLayoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
    }

    override fun onLoadMore(view: RecyclerView, pos: Int) {
        val f = fragment.get() ?: return
        f.currentItem = f.dataSource?.boardObjectAtIndexPath(IndexPath(pos, 0))
        f.loadPreviousMessages = true
        f.loaderManagerPerformReload()
    }
}

/**
 * Keeps the last row in view when the list gets shorter, e.g. when the keyboard opens.
 */
class recyclerViewLayoutChangeListener(private val listView: RecyclerView) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int,
                                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        val count = listView.adapter?.itemCount ?: 0
        if (bottom < oldBottom && count > 0) {
            listView.post { listView.scrollToPosition(count - 1) }
        }
    }
}

/** Swipe right on a row replies to its message. */
class swipeControllerRightCallback(private val fragment: WeakReference<SCBoard20Fragment>) : SCSwipeControllerActions {
    override fun onSwipeRight(position: Int) {
        fragment.get()?.onSwipeRight(position)
    }
}

/** Swipe left on a row deletes its message. */
class swipeControllerLeftCallback(private val fragment: WeakReference<SCBoard20Fragment>) : SCSwipeControllerActions {
    override fun onSwipeLeft(position: Int) {
        fragment.get()?.onSwipeLeft(position)
    }
}
