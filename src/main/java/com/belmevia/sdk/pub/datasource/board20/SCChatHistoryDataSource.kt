/*
 * Keeps an in-memory chat history list with one row per user, or per user and line when
 * groupByLines is set, sorted newest first, and reports changes to a weakly held delegate. A
 * loader supplies the full result, which reloadBoardMessages filters, de-duplicates and sorts on a
 * private background thread. After that, DAO change notifications patch the list one event at a
 * time through insertEvent, updateEvent and deleteEvent. boardEvents and historyMap are shared
 * between the background thread and callers and are swapped or edited under contentMutex. Call
 * dismiss when finished: it detaches the observers and stops the thread.
 */
package com.belmevia.sdk.pub.datasource.board20

import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.lib.util.HandlerObserver
import com.belmevia.sdk.lib.util.device.ArrayUtil
import com.belmevia.sdk.pub.core.C2CallSdk
import com.belmevia.sdk.pub.core.SCNewMessageCache
import com.belmevia.sdk.pub.db.data.SCBoardEventData
import com.belmevia.sdk.pub.db.data.SCBoardEventExtraData
import com.belmevia.sdk.pub.db.data.SCFriendData
import com.belmevia.sdk.pub.db.util.core.ObservableDao
import com.belmevia.sdk.pub.eventbus.SCEventCallback
import com.belmevia.sdk.pub.eventbus.SCThreadMode
import com.belmevia.sdk.pub.eventbus.events.SCBoardItemDeleteEvent
import com.belmevia.sdk.pub.facade.SCCoreFacade
import com.belmevia.sdk.pub.gui.core.filter.IBaseFilter
import com.belmevia.sdk.pub.gui.core.filter.SCBoardFilterFactory
import com.j256.ormlite.android.AndroidDatabaseResults
import com.j256.ormlite.stmt.QueryBuilder
import java.lang.ref.WeakReference
import java.sql.SQLException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Observable

open class SCChatHistoryDataSource  : LoaderManager.LoaderCallbacks<ArrayList<SCBoardEventData>> {

    /**
     * Log tag for this class's debug output; setFilter logs under a different tag.
     */
    private val TAG = "sc_board20"
    /**
     * A string literal used only as a lock object; every block that reads or replaces boardEvents
     * or historyMap synchronizes on it.
     */
    private val contentMutex = "__MUTEX__"

    protected var fetchLimit: Long = 50
    /**
     * Evaluated once, when the object is built, so it starts at 25 and does not follow later
     * changes to fetchLimit.
     */
    protected var fetchSize: Long = fetchLimit / 2

    /**
     * Held weakly, so every notification goes through get() and is silently dropped once the
     * delegate has been collected or dismiss cleared it.
     */
    var delegate: WeakReference<SCChatHistoryDataSourceDelegate>? = null

    /**
     * Rows in display order, newest timestamp first; row index here is the IndexPath row handed to
     * the delegate.
     */
    protected var boardEvents: ArrayList<SCBoardEventData>? = null
    /**
     * Maps each eventKey to the event currently shown for it; insertEvent and deleteEvent compare
     * timestamps against this map.
     */
    protected var historyMap: HashMap<String, SCBoardEventData>? = null

    protected val boardHandlerThread = HandlerThread("SCChatHistoryDataSource")
    /**
     * Lazy because the observer is built on boardHandler, which is only assigned in init. It is
     * created on first use in onCreateLoader or dismiss.
     */
    protected val boardUpdateHandler by lazy { BoardDataChangeObserver() }
    protected var boardHandler: Handler

    protected var boardEventDao: ObservableDao<SCBoardEventData, String>? = null

    // --- Filter Properties ---

    /** Exclude calls from results. */
    var dontShowCalls = true

    /** Set when the last reload hid messages because of the filter. */
    protected var isFilterMessages = false

    /** Text filter for matching message body or name. */
    protected var searchTextFilter: String? = null

    /**
     * Last unfiltered loader result, kept so setTextFilter can refilter without a new query.
     */
    protected var queryResult: ArrayList<SCBoardEventData>? = null

    /**
     * When true, eventKey adds the line to the key, so one user can own several rows.
     */
    var groupByLines = false

    init {
        // Registers for bus events such as onMessageDeleteEvent; dismiss undoes this.
        SCCoreFacade.instance().subscribe(this)

        boardHandlerThread.start()
        // The thread must be started before its looper exists, so this order is required.
        boardHandler = Handler(boardHandlerThread.looper)

        Ln.d(TAG, "SCChatHistoryDataSource:init()")

    }

    /**
     * Returns null for any row at or beyond the current size, including when nothing has loaded
     * yet.
     */
    open fun chatHistoryItemAtIndexPath(indexPath: IndexPath): SCBoardEventData? {
        var result: SCBoardEventData? = null
        synchronized(contentMutex) {
            result = if (indexPath.row >= (boardEvents?.size ?: 0)) {
                null
            } else {
                boardEvents?.get(indexPath.row)
            }
        }
        return result
    }

    @SCEventCallback(threadMode = SCThreadMode.MainThread)
    open fun onMessageDeleteEvent(deleteEvent: SCBoardItemDeleteEvent?) {
        deleteEvent?.value?.forEach { eventId ->
            indexPathForEventId(eventId)?.let { path ->
                chatHistoryItemAtIndexPath(path)?.let { item ->
                    boardHandler.post {
                        if (this.deleteEvent(item)) {
                            contentDidChange(true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Does not edit the list itself. It returns true when the shown event for the same key is no
     * newer than the deleted one, and callers respond with a full reload through
     * contentDidChange(true). It returns false when the event has no userid or its key has no row.
     */
    open fun deleteEvent(evnt: SCBoardEventData): Boolean {
        val key = eventKey(evnt) ?: return false

        synchronized(contentMutex) {
            val existing = historyMap?.get(key) ?: return false
            if(existing.timestamp <= evnt.timestamp) {
                return true
            }
        }
        return false
    }


    /**
     * true asks the delegate to rerun the loader; false only reports that rows changed after
     * per-row notifications were already sent.
     */
    open fun contentDidChange(performReload: Boolean) {
        if(performReload) {
            delegate?.get()?.loaderManagerPerformReload(this)
        }
        else {
            delegate?.get()?.dataSourceDidChangeContent(this)
        }
    }

    /**
     * quitSafely lets messages already due on the board thread finish, but delegate is cleared
     * first, so their notifications go nowhere.
     */
    open fun dismiss() {
        boardEventDao?.deleteObserver(boardUpdateHandler)
        boardEventDao = null

        SCCoreFacade.instance().unsubscribe(this)
        delegate = null
        boardHandlerThread.quitSafely()
    }

    /**
     * Without grouping the key is the userid. With grouping it is the userid followed directly by
     * the line, so userid "u1" and line "2" give "u12".
     */
    protected fun eventKey(event: SCBoardEventData): String? {
        val userId = event.userid ?: return null

        if(groupByLines && event.line != null) {
            event.line?.let { line ->
                return "${userId}${line}"
            }
        }

        return userId
    }
    /**
     * Evaluate whether the given message should be included based on current filter settings.
     */
    open fun filterMessage(evnt: SCBoardEventData): Boolean {

        if(!textFilter(evnt)) {
            return false
        }

        return true
    }

    open fun indexPathForEvent(event: SCBoardEventData): IndexPath? {
        val eventId = event.eventId ?: return null
        return indexPathForEventId(eventId)
    }

    /**
     * Linear scan under the lock; the section is always 0 and the row is the list position.
     */
    open fun indexPathForEventId(eventId: String): IndexPath? {
        synchronized(contentMutex) {
            val events = boardEvents ?: return null
            var i = 0
            for (item in events) {
                if (eventId == item.eventId) {
                    return IndexPath(i, 0)
                }
                i++
            }
            return null
        }
    }

    /**
     * Returns false when the event has no key or is older than the row already shown for its key,
     * and true otherwise. Delegate callbacks are fired after the lock is released.
     */
    open fun insertEvent(evnt: SCBoardEventData): Boolean {
        Ln.d(TAG, "insertEvent: ${evnt.description}")
        val key = eventKey(evnt) ?: return false

        var oldIndex: Int
        var isUpdate: Boolean
        var inserted: Boolean
        var newIndex: Int

        synchronized(contentMutex) {
            val existing = historyMap?.get(key)
            val events = boardEvents ?: ArrayList()

            if (existing != null) {
                // An older event for an existing key is ignored, so an out-of-order notification
                // cannot replace newer content.
                if (existing.timestamp > evnt.timestamp) {
                    return false
                }
                // Equal timestamps count as an in-place update, and the row keeps its position. The
                // row holds the updated event, as the map does, so a later newer event moves it.
                if (evnt.timestamp <= existing.timestamp) {
                    oldIndex = -1
                    isUpdate = true
                    val row = events.indexOf(existing)
                    if (row >= 0) events[row] = evnt
                } else {
                    // A strictly newer event leaves its old position, and the move is reported as
                    // a Delete at oldIndex followed by an Insert.
                    oldIndex = events.indexOf(existing)
                    events.remove(existing)
                    isUpdate = false
                }
            } else {
                oldIndex = -1
                isUpdate = false
            }

            historyMap?.put(key, evnt)

            if (!isUpdate) {
                // Keep the list sorted by timestamp, newest first
                newIndex = 0
                inserted = false
                // Inserts before the first row with a smaller timestamp. Equal timestamps go after
                // existing rows. Example: for rows [30, 20, 10], a new 25 gets index 1. A value
                // below every row falls through and is appended.
                for (item in events) {
                    if (evnt.timestamp <= item.timestamp) {
                        newIndex++
                        continue
                    }
                    events.add(newIndex, evnt)
                    inserted = true
                    break
                }
                if (!inserted) {
                    events.add(evnt)
                    inserted = true
                }
            } else {
                inserted = false
                newIndex = events.indexOf(evnt)
            }

            if (events != boardEvents) {
                boardEvents = events
            }
        }

        if (inserted) {
            if (oldIndex == -1) {
                delegate?.get()?.dataSourceDidChangeObject(this, evnt, SCDataSourceChangeType.Insert, null, IndexPath(newIndex, 0))
            } else {
                delegate?.get()?.dataSourceDidChangeObject(this, evnt, SCDataSourceChangeType.Delete, IndexPath(oldIndex, 0), null)
                delegate?.get()?.dataSourceDidChangeObject(this, evnt, SCDataSourceChangeType.Insert, null, IndexPath(newIndex, 0))
            }
        }

        if (isUpdate) {
            // An in-place update reports the row where the event now sits; the position does not
            // change.
            delegate?.get()?.dataSourceDidChangeObject(this, evnt, SCDataSourceChangeType.Update, IndexPath(newIndex, 0), null)
        }

        return true
    }

    /**
     * Queries all columns through the filter factory, then narrows by line in memory. A null line
     * returns every row the filter matched.
     */
    open fun listMessagesForUser(userid: String, line: String?): ArrayList<SCBoardEventData>? {
        val dao = SCBoardEventData.dao() ?: return null
        val qb = dao.queryBuilder() ?: return null

        val filter = onCreateFilter(userid, null, 832)
        val list = setFilter(dao, qb.selectColumns(ArrayUtil.toList(SCBoardEventData.PROJECTION_ALL)), filter).query()
            ?: return null

        if (line == null) {
            return ArrayList(list)
        }

        val result = ArrayList<SCBoardEventData>()
        for (item in list) {
            if (item.line == line) {
                result.add(item)
            }
        }
        return result
    }

    open fun messagesHiddenByFilter(): Boolean {
        return isFilterMessages
    }

    /**
     * Collects userids while holding the lock, then queries the message cache outside it so the
     * cache is never called under contentMutex.
     */
    open fun missedChatEvents(): Int {
        val userIds = ArrayList<String>()
        synchronized(contentMutex) {
            boardEvents?.forEach { item ->
                val userid = item.userid ?: return@forEach
                userIds.add(userid)
            }
        }

        var count = 0
        for (userid in userIds) {
            count += SCNewMessageCache.instance().getNewMessages(userid)?.size ?: 0
        }
        return count
    }

    open fun numberOfRowsInSection(section: Int): Int {
        // Reads the size without the lock and ignores section; it is 0 before the first load.
        return boardEvents?.size ?: 0
    }

    /**
     * Maps the current cursor row into an event and refreshes its extra data. Any exception is
     * printed and turns into null.
     */
    protected fun onCreateData(c: Cursor): SCBoardEventData? {
        return try {
            val data = SCBoardEventData.dao()?.mapSelectStarRow(AndroidDatabaseResults(c, null, true))
            if (data != null) {
                SCBoardEventExtraData.dao().refresh(data.extra)
            }
            data
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    protected fun onCreateFilter(userid: String?, textFilter: String?, filterMask: Int): IBaseFilter<SCBoardEventData, String> {
        return SCBoardFilterFactory.create(userid, textFilter, filterMask)
    }

    /**
     * Moves the DAO observer to the current DAO. The deleteObserver first stops a repeated loader
     * creation from registering the same observer twice.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<ArrayList<SCBoardEventData>> {
        Ln.d(TAG, "SCChatHistoryDataSource:onCreateLoader(%d)", id)

        val context: Context = C2CallSdk.context()
        val loader = SCChatHistoryLoader(context, groupByLines)

        boardEventDao?.deleteObserver(boardUpdateHandler)
        val dao = SCBoardEventData.dao()
        boardEventDao = dao
        dao?.addObserver(boardUpdateHandler)

        return loader
    }

    override fun onLoaderReset(loader: Loader<ArrayList<SCBoardEventData>>) {
        Ln.d(TAG, "SCChatHistoryDataSource:onLoaderReset")
    }

    /**
     * The raw result is kept in queryResult even when the display list is later filtered; the
     * reload is posted to the board thread.
     */
    override fun onLoadFinished(loader: Loader<ArrayList<SCBoardEventData>>, data: ArrayList<SCBoardEventData>?) {
        Ln.d(TAG, "SCChatHistoryDataSource:onLoadFinished()")
        queryResult = data
        if (data != null) {
            boardHandler.post { reloadBoardMessages(data) }
        }
    }

    /**
     * Rebuilds all state from a full result. Calls (when dontShowCalls is set) and broadcast users
     * are dropped without setting isFilterMessages; only filterMessage rejections set it. Events
     * without an eventId or key are skipped.
     */
    open fun reloadBoardMessages(data: ArrayList<SCBoardEventData>) {
        val map = HashMap<String, SCBoardEventData>(data.size)
        val list = ArrayList<SCBoardEventData>(data.size)
        val format = SimpleDateFormat("MM.dd.yy")

        isFilterMessages = false

        for (evnt in data) {
            val eventId = evnt.eventId

            if (dontShowCalls && evnt.type?.startsWith("Call") == true) {
                continue
            }

            if (SCCoreFacade.instance().isBroadcast(evnt.userid)) {
                continue
            }

            if (!filterMessage(evnt)) {
                isFilterMessages = true
                continue
            }

            if (eventId != null) {
                val key = eventKey(evnt) ?: continue

                // Keep only the newest event per key
                val existing = map[key]
                // Keeps the newest event per key. On equal timestamps the later one in data
                // replaces the earlier, because only a strictly greater timestamp is kept.
                if (existing != null && existing.timestamp > evnt.timestamp) {
                    continue
                }

                map[key] = evnt
                Ln.d(TAG, "SCChatHistoryDataSource:reloadBoardMessages fetchedEvents: ${evnt.description}")
                format.format(Date(evnt.timestamp))
                evnt.id
            }
        }

        val items = ArrayList<SCChatHistoryItem>()
        for (evnt in map.values) {
            list.add(evnt)
            items.add(SCChatHistoryItem(evnt))
        }

        // The map and the sorted list are swapped together under the lock, so readers never see
        // one updated without the other.
        synchronized(contentMutex) {
            historyMap = map
            boardEvents = ArrayList(list.sortedByDescending { it.timestamp })
        }

        delegate?.get()?.dataSourceDidReloadContent(this)
    }

    protected fun setFilter(
        dao: ObservableDao<SCBoardEventData, String>,
        qb: QueryBuilder<SCBoardEventData, String>,
        filter: IBaseFilter<SCBoardEventData, String>
    ): QueryBuilder<SCBoardEventData, String> {
        // With a closed connection the builder is returned with no where clause, so the query runs
        // unfiltered.
        if (!dao.connectionSource.isOpen(null)) {
            Ln.w("sc_chat", "* * * Warning: SCDaoLoader.filter() - connection source is already closed!")
            return qb
        }

        // A filter that throws SQLException is logged, and the builder is returned with whatever
        // clause it already had.
        if (filter.isValid()) {
            try {
                qb.setWhere(filter.filter(dao, qb.where()))
            } catch (e: SQLException) {
                Ln.e("sc_chat", "Supplied filter was not valid: ${e.message}")
            }
        }

        return qb
    }

    /**
     * Takes effect at once only if a loader result exists; otherwise it is just stored and applied
     * on the next onLoadFinished.
     */
    open fun setTextFilter(text: String?) {
        searchTextFilter = text
        queryResult?.let { result ->
            boardHandler.post { reloadBoardMessages(result) }
        }
    }

    /**
     * A null filter accepts everything. Otherwise it is a case-sensitive substring test against
     * the friend's display name and then the description. Filter "Ann" matches the name "Anna",
     * and an event with neither field fails.
     */
    open fun textFilter(evnt: SCBoardEventData): Boolean {
        val filter = searchTextFilter ?: return true

        val friend: SCFriendData? = evnt.friend
        val name = friend?.displayName
        if (name == null || name.indexOf(filter) == -1) {
            val description = evnt.description
            return description != null && description.indexOf(filter) != -1
        }

        return true
    }

    open fun updateEvent(evnt: SCBoardEventData): Boolean {
        return insertEvent(evnt)
    }

    /**
     * Only events whose type starts with "Message" pass, and broadcast, meeting and userType 6
     * events are rejected first. The observer applies this check before every insert, update or
     * delete.
     */
    fun validEvent(evnt: SCBoardEventData): Boolean {
        if (evnt.isBroadcast) {
            Ln.d(TAG, "SCChatHistoryDataSource - validEvent: false")
            return false
        }

        if (evnt.isMeeting) {
            Ln.d(TAG, "SCChatHistoryDataSource - validEvent: false")
            return false
        }

        if (evnt.userType == 6) {
            Ln.d(TAG, "SCChatHistoryDataSource - validEvent: false")
            return false
        }

        if (evnt.type?.startsWith("Message") == true) {
            Ln.d(TAG, "SCChatHistoryDataSource - validEvent: true")
            return true
        }

        Ln.d(TAG, "SCChatHistoryDataSource - validEvent: false")
        return false
    }

    /**
     * Built on boardHandler, so the insertEvent, updateEvent and deleteEvent calls made from here
     * share the thread used by reloadBoardMessages and onMessageDeleteEvent.
     */
    inner class BoardDataChangeObserver : HandlerObserver(boardHandler) {

        override fun onUpdate(observable: Observable?, data: Any?) {
            data?.let {
                if (it is ObservableDao.DaoUpdate<*>) {
                    Ln.d(TAG, "SCChatHistoryDataSource - onUpdate: ${it.updateType}")
                }
            }

            if (data is ObservableDao.DaoUpdate<*>) {
                // Handles the update types 0, 1 and 2 and ignores any other value.
                when (data.updateType) {
                    // insert
                    0 -> {
                        // A single invalid event returns early. In the batch branch, invalid items
                        // are skipped one by one and the delegate is told once if any item
                        // changed.
                        if (data.isSingleUpdate()) {
                            val item = data.dataObject as? SCBoardEventData
                            if (item != null) {
                                if (!validEvent(item)) {
                                    return
                                }
                                if (insertEvent(item)) {
                                    contentDidChange(false)
                                }
                            }
                        } else {
                            @Suppress("UNCHECKED_CAST")
                            val items = data.dataObjects as? Collection<SCBoardEventData>
                            if (items != null) {
                                var changed = false
                                for (item in items) {
                                    if (!validEvent(item) || !insertEvent(item)) {
                                        continue
                                    }
                                    changed = true
                                }
                                if (changed) {
                                    contentDidChange(false)
                                }
                            }
                        }
                    }
                    // update
                    1 -> {
                        if (data.isSingleUpdate()) {
                            val item = data.dataObject as? SCBoardEventData
                            if (item != null) {
                                if (!validEvent(item)) {
                                    return
                                }
                                if (updateEvent(item)) {
                                    contentDidChange(false)
                                }
                            }
                        } else {
                            @Suppress("UNCHECKED_CAST")
                            val items = data.dataObjects as? Collection<SCBoardEventData>
                            if (items != null) {
                                var changed = false
                                for (item in items) {
                                    if (!validEvent(item) || !updateEvent(item)) {
                                        continue
                                    }
                                    changed = true
                                }
                                if (changed) {
                                    contentDidChange(false)
                                }
                            }
                        }
                    }
                    // delete
                    2 -> {
                        // Deletes end in a full reload rather than per-row notifications, since
                        // deleteEvent leaves the list untouched.
                        if (data.isSingleUpdate()) {
                            val item = data.dataObject as? SCBoardEventData
                            if (item != null) {
                                if (!validEvent(item)) {
                                    return
                                }
                                if (deleteEvent(item)) {
                                    contentDidChange(true)
                                }
                            }
                        } else {
                            @Suppress("UNCHECKED_CAST")
                            val items = data.dataObjects as? Collection<SCBoardEventData>
                            if (items != null) {
                                var changed = false
                                for (item in items) {
                                    if (!validEvent(item) || !deleteEvent(item)) {
                                        continue
                                    }
                                    changed = true
                                }
                                if (changed) {
                                    contentDidChange(true)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
