/*
 * Loads board events off the main thread as one row per user, or one per user and line when
 * groupByLines is true, newest first. onStartLoading forces each load. loadInBackground builds an
 * ORMLite query, lets setFilter add a WHERE clause from the onCreateFilter result, and runs the
 * SQL as a raw query. BoardEventMapper turns each row into an SCBoardEventData by column name and
 * fetches linked media and friend records by id.
 */
package com.belmevia.sdk.pub.datasource.board20

import android.content.Context

import androidx.loader.content.AsyncTaskLoader

import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.lib.util.device.ArrayUtil
import com.belmevia.sdk.pub.db.data.SCBoardEventData
import com.belmevia.sdk.pub.db.data.SCFriendData
import com.belmevia.sdk.pub.db.data.SCMediaData
import com.belmevia.sdk.pub.db.util.core.ObservableDao
import com.belmevia.sdk.pub.gui.core.filter.IBaseFilter
import com.belmevia.sdk.pub.gui.core.filter.SCBoardFilterFactory
import com.j256.ormlite.dao.RawRowMapper
import com.j256.ormlite.stmt.QueryBuilder

import java.sql.SQLException

/**
 * With groupByLines true, line becomes a second GROUP BY column: a user with events on two lines
 * yields two rows instead of one.
 */
open class SCCallHistoryLoader(context: Context, val groupByLines:Boolean) : AsyncTaskLoader<ArrayList<SCBoardEventData>>(context) {

    private val TAG = "sc_board20"

    /**
     * The factory gets null where userid could go; only textFilter and filterMask reach it.
     */
    protected fun onCreateFilter(userid: String?, textFilter : String?, filterMask : Int): IBaseFilter<SCBoardEventData, String> {
        return SCBoardFilterFactory.create(null, textFilter, filterMask )
    }


    override fun onStartLoading() {
        super.onStartLoading()

        Ln.d(TAG, "onStartLoading()")

        // Every start re-runs the query; no earlier result is delivered instead.
        forceLoad();

    }

    protected fun setFilter(dao: ObservableDao<SCBoardEventData, String>, qb: QueryBuilder<SCBoardEventData, String>, filter: IBaseFilter<SCBoardEventData, String>): QueryBuilder<SCBoardEventData, String> {

        // With the connection closed, or with an invalid filter below, the builder comes back with
        // no WHERE clause added.
        if(!dao.connectionSource.isOpen(null)) {
            Ln.w(TAG, "* * * Warning: SCDaoLoader.filter() - connection source is already closed!")
            return qb
        }

        if (filter.isValid()) {
            try {
                // If filter() throws SQLException, setWhere is skipped and the error is only
                // logged, so loading goes on with this builder.
                qb.setWhere(filter.filter(dao, qb.where()));
            } catch (e: SQLException) {
                Ln.e(TAG, "Supplied filter was not valid: " + e.message);
            }
        }
        return qb;
    }

    override fun loadInBackground(): ArrayList<SCBoardEventData>? {
        Ln.d(TAG, "loadInBackground()")

        // The list is filled row by row, so an exception later in the try returns the rows read so
        // far.
        var list = ArrayList<SCBoardEventData>()

        try {
            // A missing DAO or builder is the only way this method returns null.
            val dao = SCBoardEventData.dao() ?: return null

            val qb = dao.queryBuilder() ?: return null

            val filter : IBaseFilter<SCBoardEventData, String> = onCreateFilter(null,null, 1808 )

            var groupby = "userid"
            val qba = qb.selectColumns(ArrayUtil.toList<String>(SCBoardEventData.PROJECTION_ALL))


            // This aggregate column has no alias, so it is not named timevalue and the mapper's
            // exact name checks skip it.
            qba.selectRaw("MAX(timevalue)");

            var qb2 = setFilter(dao, qba, filter).groupBy(groupby);
            if(groupByLines) {
                qb2 = qb2.groupBy("line");
            }
            // false means descending, so the latest timevalue comes first.
            qb2 = qb2.orderBy("timevalue", false);

            Ln.d(TAG, "SCCallHistoryLoader: " + qb2.prepareStatementString())
            val raw = dao.queryRaw(qb2.prepareStatementString(), BoardEventMapper())
            try {
            val res = raw.iterator()


            var event: SCBoardEventData? = null
            while (res.hasNext()) {
                event = res.next()
                list!!.add(event!!)
            }
            } finally {
                // This sits in finally, so the raw results close even when a row fails to map.
                raw.close()
            }

            Ln.d(TAG, "SCCallHistoryLoader: loading done!")
        } catch (e: Exception) {
            Ln.e(TAG, "SCCallHistoryLoader - loadInBackground: " + e.message)
            e.printStackTrace()
        }

        return list
    }


    /**
     * Pairs columnNames[i] with resultColumns[i] and ignores names it does not know, so the
     * query's column order does not matter.
     */
    inner class BoardEventMapper : RawRowMapper<SCBoardEventData> {

        override fun mapRow(columnNames: Array<String?>?, resultColumns: Array<String?>?): SCBoardEventData {
            val evnt = SCBoardEventData()

            // If either array is null, the result is an event with no fields set.
            if (columnNames == null || resultColumns == null) {
                return evnt
            }

            val iCount = columnNames.size
            if (iCount > 0) {
                var i = 0
                do {
                    val columnName = columnNames[i]
                    val resultColumn = resultColumns[i]

                    if (columnName == "userid") {
                        evnt.userid = resultColumn
                    } else if (columnName == "timevalue") {
                        // Null becomes 0. Text that is not a whole number, such as "12.5", throws
                        // NumberFormatException, which aborts the load in loadInBackground's catch
                        // with a partial list.
                        evnt.timestamp = if (resultColumn == null) 0 else java.lang.Long.parseLong(
                            resultColumn
                        )
                    } else if (columnName == "line") {
                        evnt.line = resultColumn
                    } else if (columnName == "status") {
                        evnt.status = if (resultColumn == null) 0 else Integer.parseInt(resultColumn)
                    } else if (columnName == "usertype") {
                        evnt.userType = if (resultColumn == null) 0 else Integer.parseInt(resultColumn)
                    } else if (columnName == "broadcast") {
                        // "1", or "true" in any case, gives true. Other text gives false.
                        evnt.broadcast = if (resultColumn == null) false else resultColumn == "1" || java.lang.Boolean.parseBoolean(
                            resultColumn
                        )
                    } else if (columnName == "description") {
                        evnt.description = resultColumn
                    } else if (columnName == "duration") {
                        evnt.duration = if (resultColumn == null) 0 else java.lang.Long.parseLong(
                            resultColumn
                        )
                    } else if (columnName == "type") {
                        evnt.type = resultColumn
                    } else if (columnName == "media_id") {
                        // Each non-null id costs one lookup by id. A null id leaves mediaData
                        // unchanged, and a missing DAO sets it to null.
                        if (resultColumn != null) {
                            val mdao = SCMediaData.dao()
                            val data = if (mdao != null) mdao.queryForId(resultColumn) else null
                            evnt.mediaData = data
                        }
                    } else if (columnName == "contact") {
                        if (resultColumn != null) {
                            val fdao = SCFriendData.dao()
                            val data = if (fdao != null) fdao.queryForId(resultColumn) else null
                            evnt.friend = data
                        }
                    } else if (columnName == "media_type") {
                        // Unlike status, a null media_type stays null instead of becoming 0.
                        val v: Int? = if (resultColumn == null) null else Integer.parseInt(resultColumn)
                        evnt.mediaType = v
                    } else if (columnName == "meeting") {
                        evnt.meeting =
                            if (resultColumn == null) false else resultColumn == "1" || java.lang.Boolean.parseBoolean(resultColumn)
                    } else if (columnName == "osender") {
                        evnt.originalSender = resultColumn
                    } else if (columnName == "replyto") {
                        evnt.replyTo = resultColumn
                    } else if (columnName == "missed") {
                        // missed and meeting follow the same rule as broadcast.
                        evnt.missed = if (resultColumn == null) false else resultColumn == "1" || java.lang.Boolean.parseBoolean(resultColumn)
                    } else if (columnName == "xcallerid") {
                        evnt.xcallerid = resultColumn
                    } else if (columnName == "_id") {
                        evnt.eventId = resultColumn
                    }
                } while (++i < iCount)
            }

            return evnt
        }
    }

}
