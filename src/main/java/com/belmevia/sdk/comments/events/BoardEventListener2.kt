/*
 * Persists the board events carried by a comment update event, then re-posts that event as sticky,
 * so later subscribers get it only after the data is stored. onEvent hands the event's list to a
 * private single-thread executor, which calls the synchronized store. store runs a StoreTask
 * inside a DAO batch. StoreTask sorts each entry into deleted, created or changed and writes it,
 * then clears the event cache. It then queues observer notifications on the store executor
 * borrowed from BoardEventListener, so observers are told only after every entry in the batch has
 * been written.
 */
package com.belmevia.sdk.comments.events

import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.media2.EventCache
import com.belmevia.sdk.pub.db.data.SCBoardEventData
import com.belmevia.sdk.pub.db.datamanager.SCBoardEventManager
import com.belmevia.sdk.pub.db.datamanager.SCMultiPartManager
import com.belmevia.sdk.pub.db.util.core.ObservableDao
import com.belmevia.sdk.pub.eventbus.SCEventCallback
import com.belmevia.sdk.pub.eventbus.SCThreadMode
import com.belmevia.sdk.pub.eventbus.events.SCCommentsUpdateEvent
import com.belmevia.sdk.thirdparty.eventbus.EventBus
import com.j256.ormlite.dao.Dao
import java.sql.SQLException
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class BoardEventListener2 private constructor() :
    BaseEventListener() {
    companion object {
        private val mutexKey = "__MUTEX__"

        /**
         * Lazily created singleton; getInstance checks it once before taking the lock on mutexKey
         * and once inside it.
         */
        private var instance: BoardEventListener2? = null

        @JvmStatic
        fun getInstance(): BoardEventListener2 {
            return instance ?: synchronized(mutexKey) {
                return instance ?: BoardEventListener2().also { instance = it }
            }
        }
    }

    /**
     * A single worker thread, so stores run one at a time in the order events arrive.
     */
    private val executor = Executors.newFixedThreadPool(1)

    @SCEventCallback(consume = true, threadMode = SCThreadMode.SingleBackground)
    fun onEvent(event: SCCommentsUpdateEvent) {
        Ln.d("fc_tmp", "BoardEventListener.onEvent() - evt: %s", event)

        // A null value ends handling with nothing stored or re-posted; the unchecked cast assumes
        // the value holds board event data.
        val list = event.value as List<SCBoardEventData>? ?: return
        val listener = this
        executor.execute {
            try {
                listener.store(list)
                // Re-posting happens only when store returns without throwing; on failure the
                // catch below drops the event.
                EventBus.getDefault().postSticky(event, listener)
            } catch (e: Exception) {
                Ln.d("fc_tmp", "CommentsEventListener.store()... - failed, event not reposted")
            }
        }
    }


    @Synchronized
    private fun store(list: List<SCBoardEventData>) {
        Ln.e("fc_tmp", "CommentsEventListener.store()...")
        try {
            // With no DAO nothing is written, yet store still returns normally and the event is
            // re-posted.
            val dao: ObservableDao<SCBoardEventData, String>? = SCBoardEventData.dao()
            val poller: ExecutorService =
                BoardEventListener.getInstance().storeExecutor
            if (dao != null) {
                // Runs the whole task through ORMLite's callBatchTasks; any exception is rethrown
                // below, so onEvent skips the re-post.
                dao.callBatchTasks<Void>(StoreTask(list, poller, dao))
            }
            Ln.d("fc_tmp", "CommentsEventListener.store()... - done")
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Callable run inside the DAO batch; notifications go to the given executor, so they are
     * queued rather than delivered inline.
     */
    private class StoreTask(
        private val events: List<SCBoardEventData>,
        private val executor: ExecutorService,
        private val observableDao: ObservableDao<SCBoardEventData, String>
    ) : Callable<Void?> {


        private fun notifyDeleted(
            cDao: ObservableDao<SCBoardEventData, String>,
            partList: ArrayList<SCBoardEventData>
        ) {
            // Deletions are reported with update type 2, creations with 0 and changes with 1.
            cDao.notifyObservers(ObservableDao.DaoUpdate(partList, 2))
        }

        private fun notifyCreatedChunk(
            cDao: ObservableDao<SCBoardEventData, String>,
            partList: ArrayList<SCBoardEventData>
        ) {
            cDao.notifyObservers(ObservableDao.DaoUpdate(partList, 0))
        }

        private fun notifyCreated(
            cDao: ObservableDao<SCBoardEventData, String>,
            partList: ArrayList<SCBoardEventData>
        ) {
            cDao.notifyObservers(ObservableDao.DaoUpdate(partList, 0))
        }

        private fun notifyUpdated(
            cDao: ObservableDao<SCBoardEventData, String>,
            partList: ArrayList<SCBoardEventData>
        ) {
            cDao.notifyObservers(ObservableDao.DaoUpdate(partList, 1))
        }

        private fun notifyChanged(
            cDao: ObservableDao<SCBoardEventData, String>,
            partList: ArrayList<SCBoardEventData>
        ) {
            cDao.notifyObservers(ObservableDao.DaoUpdate(partList, 1))
        }

        @Throws(SQLException::class)
        override fun call(): Void? {
            val createList: ArrayList<SCBoardEventData> = ArrayList()
            val deleteList: ArrayList<SCBoardEventData> = ArrayList()
            val changeList: ArrayList<SCBoardEventData> = ArrayList()
            for (data in events) {
                // status 5: the message was deleted
                if (data.status == 5) {
                    Ln.d(
                        "fc_tmp",
                        "CommentsEventListener.store()... - message is deleted: %s",
                        data
                    )
                    // Deleted entries are removed and reported, and skip all further processing,
                    // such as the friend refresh and multipart handling.
                    val dao: Dao<SCBoardEventData, String>? = SCBoardEventData.dao()
                    dao?.delete(data)
                    deleteList.add(data)
                    continue
                }
                data.manager.refreshFriend()
                Ln.d(
                    "fc_tmp",
                    "CommentsEventListener.store: " + data.userid + " / " + data.description
                )
                // Every stored entry is reset to a plain, non-missed board entry, and a user type
                // of 0 is replaced by 6.
                data.isBroadcast = false
                data.isMeeting = false
                data.isMissed = false
                if (data.userType == 0) {
                    data.userType = 6
                }
                val index = data.manager.multiPartIndex
                // Entries without an id are skipped; a missing description skips only multipart
                // parts, while a main entry at index 0 goes on with an empty string.
                val contactId = data.id ?: continue
                val content = data.description ?: if (index > 0) continue else ""
                var task: SCBoardEventData? = null
                // A positive index marks one part of a multipart message; it is stored through
                // SCMultiPartManager and is never created or updated as its own row.
                if (index > 0) {
                    Ln.d(
                        "tmp",
                        "CommentsEventListener.store() - this is a multipart of a message,index: %d, id:%s",
                        index, data.id
                    )
                    SCMultiPartManager.createOrUpdate(contactId, content, true)
                    val parentId = SCBoardEventManager.getMultiPartParentId(contactId)
                    // Searches only the entries already marked as changed earlier in this batch; a
                    // parent found there is removed, so no change notification is sent for it.
                    for (temp in changeList) {
                        if (temp.id == parentId) {
                            task = temp
                            break
                        }
                    }

                    if (task == null)
                        continue;

                    changeList.remove(task)

                    continue
                }

                val dao: Dao<SCBoardEventData, String>? = SCBoardEventData.dao()
                // The lookup must come before storeSelf below; afterwards every entry would
                // already exist, and all of them would be reported as changed.
                if (dao != null) task = dao.queryForId(contactId)

                val taskExists = task != null
                data.manager.createOrGetMediaData(false)
                data.manager.createOrGetSecureMessageData(false)
                data.manager.storeSecureMessage(false)
                data.manager.storeSelf(false)
                if (taskExists)
                    changeList.add(data)
                else
                    createList.add(data)
            }

            // The cache is cleared once per batch, after all writes and before any notification is
            // queued.
            EventCache.getInstance().clear()
            if (deleteList.size > 0) {
                Ln.d("fc_dao", "CommentsEventListener: DaoUpdateDelete")
                executor.execute { notifyDeleted(observableDao, deleteList) }
            }
            // observers are notified in chunks of 10 entries
            if (createList.size > 0) {
                Ln.d("fc_dao", "CommentsEventListener: DaoUpdateCreate")
                var partList: ArrayList<SCBoardEventData> = ArrayList()
                var count = 0
                for (c in createList) {
                    partList.add(c)
                    // Example: 23 created entries give two chunks of 10 from this branch and a
                    // final chunk of 3 from the count check after the loop.
                    if (++count == 10) {
                        // Copied into a val because the lambda captures the variable itself;
                        // without it, the queued task would read the new empty list assigned next.
                        val chunk = partList
                        executor.execute { notifyCreatedChunk(observableDao, chunk) }
                        partList = ArrayList()
                        count = 0
                        // Gives other threads, such as the executor's worker, a chance to run
                        // between chunks.
                        Thread.yield()
                    }
                }
                if (count > 0) {
                    // partList is not reassigned after the loop, so the lambda sees the remaining
                    // entries.
                    executor.execute { notifyCreated(observableDao, partList) }
                }
            }

            // Same chunking as above, using update type 1 for both full and final chunks.
            if (changeList.size > 0) {
                Ln.d("fc_dao", "CommentsEventListener: DaoUpdateChange")
                var partList: ArrayList<SCBoardEventData> = ArrayList()
                var count = 0
                for (c in changeList) {
                    partList.add(c)
                    if (++count == 10) {
                        val chunk = partList
                        executor.execute { notifyUpdated(observableDao, chunk) }
                        partList = ArrayList()
                        count = 0
                        Thread.yield()
                    }
                }
                if (count > 0) {
                    executor.execute { notifyChanged(observableDao, partList) }
                }
            }
            Ln.d("fc_tmp", "CommentsEventListener.callBatchTasks()... - done")


            return null
        }
    }

}
