/*
 * Turns a timestamp into a day-divider label: "Today", "Yesterday", a weekday name within the last
 * week, otherwise "MM.dd.yy". Midnights use the default calendar and time zone. Rows with a token
 * are equal when their tokens match.
 */
package com.belmevia.sdk.pub.datasource.board20

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

open class SCBoardObjectTimeHeader (tstamp: Date, token: String?) : SCBoardObject(SCBoardObjectType.SCBoardObjectTypeTimeHeader, null) {

    val currentDay: Date
    val timeToken: String? = token
    val timeHeader: String

    init {
        // Clearing the time fields gives local midnight today, so a timestamp at 23:59 yesterday
        // is labelled "Yesterday".
        val cal = Calendar.getInstance()
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        currentDay = cal.time

        val startOfToday = cal.time
        cal.add(Calendar.DAY_OF_YEAR, -1)
        val startOfYesterday = cal.time

        // A timestamp exactly at yesterday's midnight is labelled "Yesterday".
        timeHeader = if (tstamp.time >= startOfToday.time)
            "Today"
        else if (tstamp.time >= startOfYesterday.time)
            "Yesterday"
        else
            dateFormatterForTimeHeader(tstamp)
                .format(tstamp)
    }

    /**
     * The age is measured from now, not from midnight. Anything up to 604,800,000 ms old,
     * including a future date whose difference is negative, gets a weekday name.
     */
    fun dateFormatterForTimeHeader(date: Date): SimpleDateFormat {
        val oneWeekInSeconds = (60 * 60 * 24 * 7).toLong()

        val diff = Date().time - date.time
        return if (diff <= oneWeekInSeconds * 1000)
            SimpleDateFormat("EEEE", Locale.ENGLISH)
        else
            SimpleDateFormat("MM.dd.yy", Locale.ENGLISH)
    }

    override fun equals(other: Any?) =
        if (other is SCBoardObjectTimeHeader)
            /**
             * A row without a token is equal only to itself.
             */
            if (timeToken != null) other.timeToken == timeToken else other === this
        else
            super.equals(other)

    override fun hashCode(): Int =
        timeToken?.hashCode() ?: super.hashCode()
}
