/*
 * Keeps a newest-first list of call events, one row per user (or per user and line), and reports
 * changes to a weakly held delegate. A loader delivers query results to onLoadFinished, which
 * posts reloadBoardMessages onto a private handler thread; that method dedupes by eventKey, sorts
 * the rows and swaps them into boardEvents and historyMap under contentMutex. A DAO observer,
 * attached in onCreateLoader, routes create, update and delete notifications through insertEvent
 * and deleteEvent, which report row moves or request a reload. UI-side readers take the same lock,
 * and dismiss undoes the subscriptions and stops the thread.
 */
package com.belmevia.sdk.pub.datasource.board20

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

open class SCCallHistoryDataSource : LoaderManager.LoaderCallbacks<ArrayList<SCBoardEventData>> {

    private val TAG = "sc_board20"

    /**
     * Lock object for boardEvents and historyMap, which are written on boardHandler's thread and
     * read from callers on other threads.
     */
    private val contentMutex = "__MUTEX__"

    /**
     * Held weakly so the delegate can be collected; every notification goes through get() and is
     * skipped once the reference is cleared or set to null.
     */
    var delegate: WeakReference<SCCallHistoryDataSourceDelegate?>? = null
    /**
     * When true, eventKey appends the event line, so each user and line pair gets its own row; it
     * is also passed to the loader, so set it before onCreateLoader.
     */
    var groupByLines = false

    /**
     * Rows shown to the delegate, newest timestamp first; reloadBoardMessages replaces the whole
     * list and insertEvent edits it in place.
     */
    protected var boardEvents: ArrayList<SCBoardEventData>? = null
    /**
     * Maps each eventKey to the single event shown for it, which insertEvent and deleteEvent use
     * to compare timestamps.
     */
    protected var historyMap: HashMap<String, SCBoardEventData>? = null
    /**
     * Last loader result, kept so setTextFilter can rebuild the rows without a new query.
     */
    protected var queryResult: ArrayList<SCBoardEventData>? = null
    protected var fetchLimit = 50L
    protected var fetchSize = 25L
    protected var boardEventDao: ObservableDao<SCBoardEventData, String>? = null
    /**
     * Started in init; reloads and DAO change handling are posted to its looper, so they run one
     * at a time.
     */
    protected val boardHandlerThread = HandlerThread("SCCallHistoryDataSource")
    /**
     * Set by reloadBoardMessages when filterMessage dropped at least one event; broadcast events
     * do not set it.
     */
    protected var isFilterMessages = false
    protected var boardHandler: Handler
    /**
     * Turns DAO notifications into row changes; per the existing comments, updateType 0, 1 and 2
     * mean created, updated and deleted. A batch notifies the delegate once if any event changed,
     * instead of once per event.
     */
    inner class BoardDataChangeObserver: HandlerObserver(boardHandler){
        override fun onUpdate(observable: Observable?, data: Any?) {

            data?.let {
                if (it is ObservableDao.DaoUpdate<*>)
                    Ln.d(TAG, "SCCallHistoryDataSource - onUpdate: " + it.updateType)
            }


            var eventData: SCBoardEventData? = null
            var eventDataList: Collection<SCBoardEventData>? = null
            var needsRefresh = false

            if (data is ObservableDao.DaoUpdate<*>) {
                when (data.updateType) {
                    // created
                    0 -> {
                        if (data.isSingleUpdate) {
                            val obj = data.dataObject
                            eventData = obj as? SCBoardEventData
                            eventData?.let{
                                if (!validEvent(it))
                                    // In the single-object case return leaves onUpdate entirely,
                                    // while the batch loops below skip only the rejected event.
                                    return
                                if (insertEvent(it))
                                    // False means the delegate is told the rows changed in place,
                                    // with no loader reload.
                                    contentDidChange(false)
                            }
                        } else {
                            eventDataList = data.dataObjects as? Collection<SCBoardEventData>
                            eventDataList?.let {
                                for (evnt in it) {
                                    if (!validEvent(evnt))
                                        continue
                                    if (insertEvent(evnt))
                                        needsRefresh = true
                                }
                                if (needsRefresh)
                                    contentDidChange(false)
                            }
                        }
                    }
                    // updated
                    1 -> {
                        if (data.isSingleUpdate) {
                            val obj = data.dataObject
                            eventData = obj  as? SCBoardEventData
                            eventData?.let{
                                if (!validEvent(it))
                                    return
                                if (updateEvent(it))
                                    contentDidChange(false)
                            }
                        } else {
                            eventDataList = data.dataObjects  as? Collection<SCBoardEventData>
                            eventDataList?.let { it ->
                                it.forEach { evnt ->
                                    if (!validEvent(evnt))
                                        return@forEach
                                    if (updateEvent(evnt))
                                        needsRefresh = true
                                }
                                if (needsRefresh)
                                    contentDidChange(false)
                            }
                        }
                    }
                    // deleted
                    2 -> {
                        if (data.isSingleUpdate) {
                            val obj = data.dataObject
                            eventData = obj  as? SCBoardEventData
                            eventData?.let{
                                if (!validEvent(it))
                                    return
                                if (deleteEvent(it))
                                    // deleteEvent never removes the row itself, so deletions ask
                                    // the delegate to reload the loader, and the row disappears
                                    // when fresh results arrive.
                                    contentDidChange(true)
                            }
                        } else {
                            eventDataList = data.dataObjects  as? Collection<SCBoardEventData>
                            eventDataList?.let {
                                it.forEach { evnt ->
                                    if (!validEvent(evnt))
                                        return@forEach
                                    if (deleteEvent(evnt))
                                        needsRefresh = true
                                }
                                if (needsRefresh)
                                    contentDidChange(true)
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Lazy because BoardDataChangeObserver passes boardHandler to its superclass, and boardHandler
     * is only assigned in init, which runs after this property's initializer; first access is in
     * onCreateLoader.
     */
    protected val boardUpdateHandler by lazy { BoardDataChangeObserver() }

    protected var searchTextFilter: String? = null
    init {
        // Registers with the event bus so onCallDeleteEvent receives SCBoardItemDeleteEvent.
        SCCoreFacade.instance().subscribe(this)
        boardHandlerThread.start()
        this.boardHandler = Handler(boardHandlerThread.looper)
        Ln.d(TAG, "SCCallHistoryDataSource:init()")
    }

    /**
     * Returns the grouping key: with groupByLines on, userid "u1" and line "2" give "u1"+"2" =
     * "u12"; otherwise just "u1". A null userid gives null, and callers then skip the event.
     */
    protected fun eventKey(event: SCBoardEventData): String? {
        val userId = event.userid ?: return null

        return if (groupByLines && event.line != null) {
            val line = event.line ?: return userId
            userId + line
        } else {
            userId
        }
    }

    /**
     * Returns true to keep the event in the rows; the default applies only the text search.
     */
    open fun filterMessage(evnt: SCBoardEventData): Boolean {
        return  textFilter(evnt)
    }

    open fun indexPathForEvent(event: SCBoardEventData): IndexPath? {
        val eventId = event.eventId ?: return null
        return indexPathForEventId(eventId)
    }

    /**
     * Linear scan under the lock that returns the first row with this eventId; the section is
     * always 0.
     */
    open fun indexPathForEventId(eventId: String): IndexPath? {
        synchronized(contentMutex) {
            boardEvents?.forEachIndexed { index, data ->
                if (eventId == data.eventId) {
                    return IndexPath(index, 0)
                }
            }
        }
        return null
    }

    /**
     * Maps the current cursor row to an event through the DAO and refreshes its extra data; any
     * exception is printed and null returned.
     */
    protected fun onCreateData(c: Cursor): SCBoardEventData? {
        try {
            val data = SCBoardEventData
                    .dao()
                    ?.mapSelectStarRow(AndroidDatabaseResults(c, null, true))
            if (data != null)
                SCBoardEventExtraData.dao().refresh(data.extra)
            return data
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    protected fun onCreateFilter(userid: String?, textFilter: String?, filterMask: Int): IBaseFilter<SCBoardEventData, String> {
        return SCBoardFilterFactory.create(userid, textFilter, filterMask)
    }
    /**
     * Detaches the observer from the previous DAO before attaching it to the current one, so
     * repeated loader creation does not register it twice.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<ArrayList<SCBoardEventData>> {
        Ln.d(TAG, "SCCallHistoryDataSource:onCreateLoader(%d)", id)

        val loader = SCCallHistoryLoader(C2CallSdk.context(), groupByLines)

        boardEventDao?.deleteObserver(boardUpdateHandler)

        boardEventDao = SCBoardEventData.dao()
        boardEventDao?.addObserver(boardUpdateHandler)

        return loader
    }

    /**
     * The result is stored at once while the rebuild runs later on boardHandler; a null result
     * clears queryResult and triggers no reload.
     */
    override fun onLoadFinished(loader: Loader<ArrayList<SCBoardEventData>>, data: ArrayList<SCBoardEventData>?) {
        Ln.d(TAG, "SCCallHistoryDataSource:onLoadFinished()")

        queryResult = data?.let{ result ->
            boardHandler.post{
                reloadBoardMessages(result)
            }

            return@let result
        }
    }

    override fun onLoaderReset(loader: Loader<ArrayList<SCBoardEventData>>) {
        Ln.d(TAG, "SCCallHistoryDataSource:onLoaderReset")
    }

    /**
     * Rows at or past the end yield null instead of throwing.
     */
    open fun callHistoryItemAtIndexPath(indexPath: IndexPath): SCBoardEventData? {
        synchronized(contentMutex) {
            if (indexPath.row >= (boardEvents?.size ?: 0))
                return null

            return boardEvents?.get(indexPath.row)
        }
    }

    open fun numberOfRowsInSection(section: Int): Int {
        return boardEvents?.size ?: 0
    }
    open fun messagesHiddenByFilter(): Boolean {
        return isFilterMessages
    }
    /**
     * User ids are copied under the lock and the new-message cache is queried afterwards, so the
     * lock is not held during cache calls.
     */
    open fun missedChatEvents(): Int {
        var missedEvents =  0
        val chatEventUserIds = mutableListOf<String>()
        synchronized(contentMutex) {
            boardEvents?.forEach {
                val userId = it.userid ?: return@forEach
                chatEventUserIds.add(userId)
            }
        }
        chatEventUserIds.forEach {
            val list = SCNewMessageCache.instance().getNewMessages(it)
            missedEvents += list?.size ?: 0
        }
        return missedEvents
    }
    /**
     * Reverses init and onCreateLoader; quitSafely lets messages already due on the board thread
     * finish before the looper stops.
     */
    open fun dismiss() {
        boardEventDao?.deleteObserver(boardUpdateHandler)
        boardEventDao = null
        SCCoreFacade.instance().unsubscribe(this)
        delegate = null
        boardHandlerThread.quitSafely()
    }
    /**
     * Keeps the newest event per key: with timestamps 100 then 200 for one key, 200 replaces 100;
     * with 200 then 100, 100 is skipped; equal timestamps let the later event win. Events with a
     * null eventId or null key are dropped.
     */
    open fun reloadBoardMessages(data: ArrayList<SCBoardEventData>) {
        val boardMap = HashMap<String,SCBoardEventData>(data.size)
        val newEvents = ArrayList<SCBoardEventData>(data.size)
        val dateformat: SimpleDateFormat = SimpleDateFormat("MM.dd.yy")
        isFilterMessages = false

        data.forEach {  boardEvent ->
            val eventId = boardEvent.eventId

            if (SCCoreFacade.instance().isBroadcast(boardEvent.userid)) {
                return@forEach
            } else if (!filterMessage(boardEvent)) {
                isFilterMessages = true
                return@forEach
            }

            eventId?.let {
                val key = eventKey(boardEvent) ?: return@forEach
                val dataItem = boardMap[key]
                if (dataItem != null && dataItem.timestamp > boardEvent.timestamp) {
                    return@forEach
                }
                boardMap.put(key, boardEvent)

                Ln.d(TAG, "SCCallHistoryDataSource:reloadBoardMessages fetchedEvents: " + boardEvent.description)

                val timestamp: Long = boardEvent.timestamp
                val boardEventDate = Date(timestamp)
                val dateString: String = dateformat.format(boardEventDate)

                val boardEventID = boardEvent.id

            }
        }

        val historyItems = ArrayList<SCCallHistoryItem>()
        boardMap.values.forEach {
            newEvents.add(it)
            historyItems.add(SCCallHistoryItem(it))
        }

        // Map and list are swapped together under the lock so readers never see one without the
        // other.
        synchronized(contentMutex) {
            historyMap = boardMap
            boardEvents = ArrayList<SCBoardEventData>(newEvents.sortedByDescending { it.timestamp })
        }
        // Called on boardHandler's thread, not the main thread.
        delegate?.get()?.dataSourceDidReloadContent(this)
    }

    /**
     * With no row for the key, the event goes before the first row with an older timestamp: rows
     * at 300, 200, 100 place 250 at index 1 and 50 at index 3 (appended), reported as Insert. An
     * older row is removed and the event inserted in order, reported as Delete then Insert. An
     * equal timestamp replaces the row in place, reported as Update. A newer row makes it return
     * false.
     */
    open fun insertEvent(evnt: SCBoardEventData): Boolean {
        Ln.d(TAG, "insertEvent: " + evnt.description)

        val key = eventKey(evnt) ?: return false
        var oldIndex = -1
        var newIndex = -1
        var mayBeUpdate = false
        synchronized(contentMutex){
            val eventMap = this.historyMap
            // Before the first reload boardEvents is null; the fresh list is assigned below.
            var events = boardEvents ?: ArrayList<SCBoardEventData>()
            val oldItem = (eventMap?.get(key))
            oldItem?.let{
                if(it.timestamp > evnt.timestamp)
                    return false
            }

            oldItem?.let{oldEvent ->
                if(oldEvent.timestamp >= evnt.timestamp) {
                    oldIndex = events.indexOf(oldEvent)
                    if (oldIndex != -1)
                        events[oldIndex] = evnt
                    mayBeUpdate = true
                }
                else {
                    oldIndex = boardEvents?.indexOf(oldEvent) ?: -1
                    events.remove(oldEvent)
                }
            }

            // Before the first reload historyMap is null and the key is not recorded.
            eventMap?.let {
                eventMap[key] =  evnt
            }

            if (!mayBeUpdate) {
                var idx = 0
                newIndex = -1

                for (item in events) {
                    if(evnt.timestamp > item.timestamp) {
                        events.add(idx, evnt)
                        newIndex = idx
                        break
                    }
                    idx += 1
                }

                if (newIndex == -1) {
                    events.add(evnt)
                    newIndex = idx
                }
            }

            if (events != boardEvents)
                boardEvents = events
        }

        // Delegate callbacks run outside the lock, using the indices computed inside it.
        if (newIndex != -1) {
            if (oldIndex == -1) {
                delegate?.get()?.dataSourceDidChangeObject(this, evnt, SCDataSourceChangeType.Insert, null, IndexPath(newIndex, 0))
            } else {
                delegate?.get()?.dataSourceDidChangeObject(this, evnt, SCDataSourceChangeType.Delete, IndexPath(oldIndex, 0), null)
                delegate?.get()?.dataSourceDidChangeObject(this, evnt, SCDataSourceChangeType.Insert, null, IndexPath(newIndex, 0))
            }
        }

        if (mayBeUpdate && oldIndex != -1) {
            delegate?.get()?.dataSourceDidChangeObject(this, evnt, SCDataSourceChangeType.Update, IndexPath(oldIndex, 0), null)
        }

        return true
    }

    /**
     * Updates share the insert path, so an update with a newer timestamp moves the row to its
     * sorted place.
     */
    open fun updateEvent(evnt: SCBoardEventData): Boolean {
        return insertEvent(evnt)
    }

    /**
     * Returns true only when a row exists for the key and is not newer than this event; it changes
     * neither map nor list, and callers then request a reload.
     */
    open fun deleteEvent(evnt: SCBoardEventData): Boolean {
        val key = eventKey(evnt) ?: return false
        synchronized(contentMutex) {
            val oldEvent = historyMap?.get(key) ?: return false
            if (oldEvent.timestamp > evnt.timestamp)
                return false
        }
        return true
    }

    /**
     * Accepts only events whose type starts with "Call"; a null type, broadcast or meeting events,
     * and userType 6 are rejected.
     */
    fun validEvent(evnt: SCBoardEventData): Boolean {
        var result = true
        when {
            evnt.isBroadcast -> result = false
            evnt.isMeeting -> result = false
            evnt.userType.toInt() == 6 -> result = false
            evnt.type?.startsWith("Call") != true -> result = false
        }
        Ln.d(TAG, "SCCallHistoryDataSource - validEvent: " + result.toString())

        return result
    }

    /**
     * With a closed connection the builder is returned without a filter; if the filter throws
     * SQLException, the error is logged and the where clause is left unset.
     */
    protected fun setFilter(dao: ObservableDao<SCBoardEventData, String>,
                            qb: QueryBuilder<SCBoardEventData, String>, filter: IBaseFilter<SCBoardEventData, String>): QueryBuilder<SCBoardEventData, String>  {
        if(!dao.connectionSource.isOpen(null)) {
            Ln.w("sc_chat", "* * * Warning: SCDaoLoader.filter() - connection source is already closed!")
            return qb
        }

        if(filter.isValid) {
            try {
                qb.setWhere(filter.filter(dao, qb.where()))
            } catch (e: SQLException) {
                Ln.e("sc_chat", "Supplied filter was not valid: " + e.message)
            }
        }
        return qb
    }

    /**
     * Selects all columns for the user through the factory filter with mask 832; a null line
     * returns every result, otherwise rows are kept by exact line match in memory.
     */
    @Throws(SQLException::class)
    open fun listMessagesForUser(userid: String, line: String?):ArrayList<SCBoardEventData>? {

        val eventDao = SCBoardEventData.dao() ?: return null
        val qb = eventDao.queryBuilder() ?: return null
        val filter = onCreateFilter(userid, null, 832)

        setFilter(eventDao, qb.selectColumns(ArrayUtil.toList(SCBoardEventData.PROJECTION_ALL)), filter)

        val userEvents = qb.query() ?: return null
        if (line == null)
            return ArrayList<SCBoardEventData> (userEvents)

        val lineData = ArrayList<SCBoardEventData>()
        userEvents.forEach { boardEventData ->
            if (boardEventData.line == line)
                lineData.add(boardEventData)
        }

        return lineData
    }

    /**
     * Rebuilds from the last loader result on the board thread; before the first load nothing
     * runs, and onLoadFinished applies the filter when results arrive.
     */
    open fun setTextFilter(text: String?) {
        searchTextFilter = text
        queryResult?.let {result ->
            boardHandler.post {
                reloadBoardMessages(result)
            }
        }
    }
    /**
     * Case-sensitive substring match on the friend display name, then on the description; with no
     * search text every event passes.
     */
    open fun textFilter(evnt: SCBoardEventData): Boolean {
        searchTextFilter?.let{ filter ->
            if((evnt.friend?.displayName?.indexOf(filter) ?: -1) != -1)
                return true
            else if ((evnt.description?.indexOf(filter) ?: -1) != -1)
                return true
            else
                return false
        }

        return true
    }

    /**
     * Runs on the main thread; it resolves each event id to its current row, then posts the delete
     * check to the board thread.
     */
    @SCEventCallback(threadMode = SCThreadMode.MainThread)
    open fun onCallDeleteEvent(event: SCBoardItemDeleteEvent?) {
        val eventIdList: List<String>? = event?.value
        eventIdList?.forEach {
            val indexPath = indexPathForEventId(it) ?: return@forEach
            val data = callHistoryItemAtIndexPath(indexPath) ?: return@forEach
            boardHandler.post {
                if (deleteEvent(data))
                    contentDidChange(true)
            }
        }
    }
    /**
     * True asks the delegate to restart the loader; false reports that rows changed in place.
     */
    open fun contentDidChange(performReload: Boolean) {
        if (performReload)
            delegate?.get()?.loaderManagerPerformReload(this)
        else
            delegate?.get()?.dataSourceDidChangeContent(this)
    }
}
