/*
 * Maps a user id to a display name through a shared singleton: plus-prefixed numbers are returned
 * unchanged, and other ids are looked up among stored friends.
 */
package com.belmevia.sdk.pub.util

import com.belmevia.sdk.lib.util.device.StringUtil2
import com.belmevia.sdk.pub.db.data.SCFriendData

class SCFriendUtil {

    companion object {
        val friendUtil = SCFriendUtil()

        fun instance() : SCFriendUtil {
            return friendUtil
        }
    }

    fun displayNameForUserid(userid: String): String? {
        if(StringUtil2.isPlusPrefixedNumber(userid)) return userid
        else {
            // A missing friend or any exception during the lookup yields null.
            try {
                val friend = SCFriendData.dao().queryForId(userid)
                return if(friend == null) null else friend!!.manager.displayName
            } catch(e: Exception) {
                e.printStackTrace()
            }
            return null
        }
    }
}
