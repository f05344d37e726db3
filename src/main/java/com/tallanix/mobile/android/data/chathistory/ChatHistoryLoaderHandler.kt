/*
 * Feeds the chat history list from a board-event query grouped by userid, ordered on timevalue and
 * narrowed by the user's line selection. The handler subscribes to the core event bus in onCreate
 * and unsubscribes in onDestroy. While it is subscribed, a FilterEvent with filterid 1 restarts
 * the loader, which runs onCreateLoader again and rebuilds the line filter from LineFilterManager.
 * Rows are shown through ChatHistoryCursorAdapter. When loading ends, a ChatHistoryUpdateEvent
 * carrying the row count is posted before the base class handles the cursor.
 */
package com.tallanix.mobile.android.data.chathistory

import android.database.Cursor
import android.os.Bundle
import androidx.loader.content.Loader
import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.pub.db.data.SCBoardEventData
import com.belmevia.sdk.pub.db.data.SCBoardEventExtraData
import com.belmevia.sdk.pub.db.util.core.ObservableDao
import com.belmevia.sdk.pub.eventbus.SCEventCallback
import com.belmevia.sdk.pub.facade.SCCoreFacade
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemBaseController
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemBaseViewHolder
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemControllerFactory
import com.belmevia.sdk.pub.gui.core.adapter.SCBaseControllerCursorAdapter
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescriptionMap
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator
import com.belmevia.sdk.pub.gui.core.filter.SCAndFilter
import com.belmevia.sdk.pub.gui.core.filter.SCBaseFilter
import com.belmevia.sdk.pub.gui.core.loader.SCBoardLoader
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContextProvider
import com.belmevia.sdk.pub.gui.core.loaderhandler.SCBoardLoaderHandler
import com.belmevia.sdk.pub.util.IListViewProvider
import com.j256.ormlite.android.AndroidDatabaseResults
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.Where
import com.tallanix.mobile.android.events.ChatHistoryUpdateEvent
import com.tallanix.mobile.android.events.FilterEvent
import com.tallanix.mobile.android.util.LineFilterManager
import java.util.Arrays

class ChatHistoryLoaderHandler : SCBoardLoaderHandler {

    protected var loader: SCBoardLoader? = null

    /**
     * Sets a row limit of 10000, filter mask 64 and loader id -10 before any loader is created;
     * onCreateLoader later reads filterMask and logs the limit.
     */
    constructor(controller: ILoaderHandlerContextProvider, listViewProvider: IListViewProvider, filterUserid: String?, viewDescriptions: SCViewDescriptionMap, controllerFactory: IBoardListItemControllerFactory) : super(controller, listViewProvider, filterUserid, viewDescriptions, controllerFactory) {
        setLimit(10000)
        setFilterMask(64)
        setLoaderId(-10)
    }

    override fun onCreate() {
        super.onCreate()
        setAutoScroll(false)
        SCCoreFacade.instance().subscribe(this)
    }

    override fun onDestroy() {
        // Unsubscribes before the base teardown, so FilterEvents stop reaching this handler before
        // the base class tears it down.
        SCCoreFacade.instance().unsubscribe(this)
        super.onDestroy()
    }

    @SCEventCallback
    private fun onEvent(evt: FilterEvent) {
        Ln.d("tallanix", "ChatHistoryLoaderHandler.onEvent(CallFilterEvent)  - evt: %s", evt)
        // Only filterid 1 is acted on, the same id addLineFilter reads from LineFilterManager. A
        // restart is needed because the line selection is captured when the loader is built.
        if (evt.filterid == 1) {
            restart()
        }
    }

    override fun onCreateAapder(c: Cursor, controllerFactory: IBoardListItemControllerFactory,
                                viewDescriptions: SCViewDescriptionMap): SCBaseControllerCursorAdapter<SCBoardEventData, IBoardListItemBaseController<out IBoardListItemBaseViewHolder>, IBoardListItemControllerFactory, IDecorator<IBoardListItemBaseController<*>>>? {

        return ChatHistoryCursorAdapter(context, c, controllerFactory, viewDescriptions, ChatHistoryCursorAdapter.DECORATOR_MAP, 0)
    }

    override fun onCreateLoader(id: Int, arg: Bundle?): Loader<Cursor> {
        Ln.d("fc_tmp", "ChatHistoryLoaderHandler.onCreateLoader() - %d /  this: %s / Limit: %d", id, this, limit)

        // MAX(`timevalue`) is handed to the loader together with the grouping by userid set below;
        // addOrderBy is given false for timevalue and reversal is switched off.
        val loader = SCBoardLoader(context, PROJECTION, "MAX(`timevalue`)")
        loader.addOrderBy("timevalue", false)
        loader.isReverse = false
        loader.setDebugQuery(true)
        // The line filter is appended only when onCreateFilter returns an SCAndFilter; any other
        // filter type reaches the loader without a line restriction.
        val filter = onCreateFilter(filterUserid, filterQuery, filterMask)
        (filter as? SCAndFilter<SCBoardEventData, String>)?.let { addLineFilter(it) }
        loader.setFilter(filter)
        loader.setGroupBy("userid")

        return loader
    }

    /**
     * Reads selection 1 from LineFilterManager once, so later changes take effect only after a
     * restart. Index 0 of the selection stands for the default line, matched as a null line
     * column; the other selected numbers are matched against the line column directly. For
     * example, selected numbers [A, B] with the default set give line IN (A, B) OR line IS NULL.
     * When filter 1 does not exist, nothing is added.
     */
    private fun addLineFilter(filter: SCAndFilter<SCBoardEventData, String>) {
        if (LineFilterManager.instance().getFilter(1) != null) {
            val selectedLines = LineFilterManager.instance().getFilteredNumbers(1)
            val isDefaultLineSelected = LineFilterManager.instance().isSet(1, 0)
            Ln.d("fc_tmp", "ChatHistoryLoaderHandler.addLineFilter() - isDefaultLineSelected: %b, selected lines: %s", isDefaultLineSelected, Arrays.toString(selectedLines.toTypedArray()))

            val areOtherLinesSelected =  !selectedLines.isEmpty()
            // With nothing selected, the query is tied to _id equal to "0", which the log message
            // treats as showing nothing. The general clause below is then skipped.
            if (!areOtherLinesSelected && !isDefaultLineSelected) {
                Ln.d("fc_tmp", "ChatHistoryLoaderHandler.addLineFilter() - no lines selected -> show nothing")
                filter.add(object : SCBaseFilter<SCBoardEventData, String>() {
                    override fun filter(dao: Dao<SCBoardEventData, String>, where: Where<SCBoardEventData, String>): Where<SCBoardEventData, String> {
                        where.eq("_id", "0")
                        return where
                    }
                })
                return
            }

            filter.add(object : SCBaseFilter<SCBoardEventData, String>() {
                override fun filter(dao: Dao<SCBoardEventData, String>, where: Where<SCBoardEventData, String>): Where<SCBoardEventData, String> {
                    // These three branches cover the remaining cases; both flags being false never
                    // reaches here because of the early return above.
                    if (areOtherLinesSelected && isDefaultLineSelected) {
                        where.`in`("line", selectedLines).or().isNull("line")
                    } else if (isDefaultLineSelected) {
                        where.isNull("line")
                    } else {
                        where.`in`("line", selectedLines)
                    }
                    return where
                }
            })

        }
    }

    /**
     * Maps the cursor's current row to an SCBoardEventData through the DAO and refreshes its extra
     * record. Any exception is printed and yields null, so callers must skip nulls.
     */
    protected fun onCreateData(c: Cursor): SCBoardEventData? {
        try {
            val dao: ObservableDao<SCBoardEventData, String>? = SCBoardEventData.dao()
            val res = dao!!.mapSelectStarRow(AndroidDatabaseResults(c, null, true))
            SCBoardEventExtraData.dao().refresh(res.extra)

            return res
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    override fun onMessagesLoadFinished(cursor: Cursor?) {
        // A null cursor reports a count of 0.
        val evt = if (cursor != null) ChatHistoryUpdateEvent(cursor.getCount()) else ChatHistoryUpdateEvent(0)
        cursor?.let {
            // The do-while reads the current row before calling moveToNext, so it starts wherever
            // the cursor is positioned and stops after the last row.
            do {
                val data = onCreateData(it)
                if (data != null) {
                    Ln.d("ChatHistory", "Data: %s", data);
                }
            } while (it.moveToNext())
            // Rewinds so the base class receives the cursor at its first row rather than past the
            // end.
            it.moveToFirst()
        }

        // The count event goes out before the base class processes the cursor.
        SCCoreFacade.instance().postEvent(evt, true)
        super.onMessagesLoadFinished(cursor)
    }


    companion object {
        private val PROJECTION = SCBoardEventData.PROJECTION_ALL
    }
}
