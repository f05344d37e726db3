/*
 * Applies one batch of board events to the local store, then queues observer notifications about
 * the result. call() runs as a batch task of the board event DAO. A deleted event is removed, and
 * a multipart piece is saved through SCMultiPartManager. Any other event with an id is flagged,
 * stored and sorted into created or changed. All notifications go to the listener's single-thread
 * storeExecutor after the loop, so they run in this order: deletions, then creations, then
 * changes, the last two in lists of at most 10.
 */
package com.belmevia.sdk.comments.events

import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.media2.EventCache
import com.belmevia.sdk.pub.common.SCMessageActionType
import com.belmevia.sdk.pub.db.data.SCBoardEventData
import com.belmevia.sdk.pub.db.datamanager.SCBoardEventManager
import com.belmevia.sdk.pub.db.datamanager.SCMultiPartManager
import com.belmevia.sdk.pub.db.util.core.ObservableDao
import com.belmevia.sdk.pub.facade.SCCoreFacade
import java.util.concurrent.Callable

internal class BoardEventBatchTask (private val events: List<SCBoardEventData>,
                                    private val listener: BoardEventListener,
                                    private val dao: ObservableDao<SCBoardEventData,String>) : Callable<Void?> {
    override fun call(): Void? {
        // Notifications are queued only after the loop, from these three lists.
        val deleted = mutableListOf<SCBoardEventData>()
        val created = mutableListOf<SCBoardEventData>()
        val changed = mutableListOf<SCBoardEventData>()
        for (next in events) {

            // status 5 marks a deleted message
            if (next.status == 5){
                Ln.d("fc_tmp", "BoardEventListener.store()... - message is deleted: %s",next)
                // A deleted event skips all the flagging and storage steps below.
                SCBoardEventData.dao()?.delete(next)
                deleted.add(next)
                continue
            }
            // Called before the checks below read next.friend.
            next.manager.refreshFriend()
            // Any of three checks sets broadcast: the BCStartCall action, a broadcast user id, or
            // a friend of user type 4. None of them clears it.
            if (next.manager.getActionType() === SCMessageActionType.BCStartCall) {
                next.broadcast = true
            }

            if (SCCoreFacade.instance().isBroadcast(next.userid)) {
                next.broadcast = true
            }

            if (null != next.friend && next.friend!!.userType == 4) {
                next.broadcast = true
            }

            if (null != next.friend && next.friend!!.isMeeting) {
                next.meeting = true
            }

            val multiPartIndex = next.manager.multiPartIndex
            // Events without an id are skipped: they are neither stored nor notified. Calls carry
            // no description; only a multipart piece needs one.
            val messageId: String = next.id ?: continue

            if (multiPartIndex > 0) {
                Ln.d("tmp", "BoardEventListener.store() - this is a multipart of a message,index: %d, id:%s", multiPartIndex, next.id)
                // A piece is saved through SCMultiPartManager only and never enters created or
                // changed, so it gets no create or change notification of its own.
                SCMultiPartManager.createOrUpdate(messageId, next.description ?: continue, true)
                val parentId = SCBoardEventManager.getMultiPartParentId(messageId)
                val parent = changed.firstOrNull { it.id == parentId } ?: continue
                changed.remove(parent)
            } else {
                // Looked up before the store calls below, so inDb reflects the table as it was
                // before this event is written.
                val inDb = SCBoardEventData.dao()?.queryForId(messageId) != null
                next.manager.createOrGetMediaData(false)
                next.manager.createOrGetSecureMessageData(false)
                next.manager.storeSecureMessage(false)
                next.manager.storeSelf(false)

                // Example: an id already in the table goes to changed (update type 1), and a new
                // id goes to created (update type 0).
                if(inDb){
                    changed.add(next)
                } else {
                    created.add(next)
                }
            }
        }

        // Cleared once, after the loop and before any notification is queued.
        EventCache.getInstance().clear()

        if(deleted.size > 0){
            Ln.d("fc_dao", "BoardEventListener: DaoUpdateDelete")

            // update type 2: delete
            listener.storeExecutor.execute {
                dao.notifyObservers(ObservableDao.DaoUpdate(deleted, 2))
            }
        }
        if (created.size > 0) {
            Ln.d("fc_dao", "BoardEventListener: DaoUpdateCreate")
            var updates = mutableListOf<SCBoardEventData?>()
            var itemsPerUpdate = 0

            // observers are notified in batches of 10; update type 0: create
            for (next in created) {
                updates.add(next)
                itemsPerUpdate++

                if (itemsPerUpdate == 10) {
                    // Each full batch gets its own list and updates is then replaced, so a queued
                    // list stays fixed. Example: 23 created events give lists of 10, 10 and 3.
                    val tmp: MutableList<SCBoardEventData?> = ArrayList<SCBoardEventData?>(updates)
                    listener.storeExecutor.execute {
                        dao.notifyObservers(ObservableDao.DaoUpdate(tmp, 0))
                    }
                    updates = mutableListOf<SCBoardEventData?>()
                    itemsPerUpdate = 0

                    // Lets other threads run between full batches.
                    Thread.yield()
                }
            }
            // Sends the remainder; when the count is an exact multiple of 10, nothing is left and
            // this is skipped.
            if (itemsPerUpdate > 0) {
                val tmp: MutableList<SCBoardEventData?> = ArrayList<SCBoardEventData?>(updates)
                listener.storeExecutor.execute {
                    dao.notifyObservers(ObservableDao.DaoUpdate(tmp, 0))
                }
            }
        }

        if (changed.size > 0) {
            Ln.d("fc_dao", "BoardEventListener: DaoUpdateChange")
            var updates = mutableListOf<SCBoardEventData?>()
            var itemsPerUpdate = 0

            // observers are notified in batches of 10; update type 1: change
            for (next in changed) {
                updates.add(next)
                itemsPerUpdate++
                if (itemsPerUpdate == 10) {
                    // Same batching as for created events, with update type 1.
                    val tmp: List<SCBoardEventData?> = ArrayList<SCBoardEventData?>(updates)
                    listener.storeExecutor.execute {
                        dao.notifyObservers(ObservableDao.DaoUpdate(tmp, 1))
                    }
                    updates = mutableListOf<SCBoardEventData?>()
                    itemsPerUpdate = 0

                    Thread.yield()
                }
            }
            if (itemsPerUpdate > 0) {
                val tmp: List<SCBoardEventData?> = ArrayList<SCBoardEventData?>(updates)
                listener.storeExecutor.execute {
                    dao.notifyObservers(ObservableDao.DaoUpdate(tmp, 1))
                }
            }
        }
        Ln.d("fc_tmp", "BoardEventListener.callBatchTasks()... - done");
        return null
    }
}
