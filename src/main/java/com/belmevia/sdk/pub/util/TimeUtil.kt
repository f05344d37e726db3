/*
 * Date helpers: a whole-day difference, a plural quantity bucket, and a relative "time ago" label
 * chosen from the elapsed days, hours and minutes.
 */
package com.belmevia.sdk.pub.util

import android.content.Context
import com.belmevia.sdk.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtil {

    fun getDiffInDays(d1: Long, d2: Long): Long {
        val dm = 24 * 60 * 60 * 1000;
        // Integer division truncates and then adds one, so times 30 hours apart give 2 and equal
        // times give 1.
        return ((d2 - d1) / dm) + 1;
    }

    /**
     * Collapses a count to 0, 1 or 2 for the quantity argument of getQuantityString.
     */
    fun toQuantity(value: Long) : Int {
        if(value <= 0) return 0
        else if(value == 1L) return 1
        else return 2
    }


    fun getTimeAgoString(ctx: Context, timestamp: Long) : String {
        var diff = System.currentTimeMillis() - timestamp
        diff = diff / 1000 //in seconds
        val minutes = diff / 60
        val hours = minutes / 60
        val days = hours / 24
        // Days come from truncated division, so 47 hours is one day and reads as yesterday.
        if(days > 0) {
            if(days == 1L)
                return ctx.getString(R.string.sc_time_ago_yesterday)
            else if(days <= 7) {
                return SimpleDateFormat("EEEE", Locale.ENGLISH).format(Date(timestamp))
            } else{
                return SimpleDateFormat("d MMM yyyy", Locale.ENGLISH).format(Date(timestamp))
            }
        } else if(hours > 0) {
            // Beyond six hours the label is today or yesterday, decided by comparing the weekday
            // names of the timestamp and of now.
            if(hours > 6) {
                val day = SimpleDateFormat("EEEE", Locale.ENGLISH).format(Date(timestamp))
                val today = SimpleDateFormat("EEEE", Locale.ENGLISH).format(Date())
                return if(day.equals(today)) ctx.getString(R.string.sc_time_ago_today) else ctx.getString(R.string.sc_time_ago_yesterday)
            } else {
                return ctx.getResources().getQuantityString(R.plurals.sc_time_ago_hours, toQuantity(hours), hours);
            }
        } else if(minutes > 0) {
            return ctx.getResources().getQuantityString(R.plurals.sc_time_ago_minutes, toQuantity(minutes), minutes);
        } else {
            return ctx.getString(R.string.sc_time_ago_moments)
        }
    }

}
