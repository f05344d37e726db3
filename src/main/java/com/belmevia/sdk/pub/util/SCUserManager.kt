/*
 * Keeps a process-wide, thread-safe map from user id to a numeric type code, and turns stored
 * codes back into enum constants on lookup.
 */
package com.belmevia.sdk.pub.util

import java.util.concurrent.ConcurrentHashMap

class SCUserManager {

    enum class SCUserType private constructor(val userType: Int) {

        UT_UNKNOWN(-1), UT_USER(0), UT_CALLMELINK(1), UT_GROUPCALL(2), UT_GROUPSERVER(3), UT_BROADCAST(4), UT_TIMELINE(5), UT_COMMENT(6);

        companion object {
            private val map = values().associateBy(SCUserType::userType)
            fun fromInt(type: Int) = map[type]
        }
    }

    companion object {
        private val userTypeMap = ConcurrentHashMap<String, Int>()

        fun addTypeForUser(userType: Int, id:String) {
            // A later add for the same id overwrites the earlier code.
            userTypeMap[id] = userType
        }

        fun getTypeForUser(id:String) : SCUserType {
            val typeCode = userTypeMap[id]
            if(typeCode == null) {
                return SCUserType.UT_UNKNOWN
            }
            // Unknown ids, and codes with no matching constant such as 7, both fall back to
            // UT_UNKNOWN.
            return SCUserType.fromInt(typeCode)?: SCUserType.UT_UNKNOWN
        }

    }

}
