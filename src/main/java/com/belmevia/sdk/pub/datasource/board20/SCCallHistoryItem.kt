/*
 * Holds one event for the call history; its type is always Generic.
 */
package com.belmevia.sdk.pub.datasource.board20

import com.belmevia.sdk.pub.db.data.SCBoardEventData

open class SCCallHistoryItem (evnt: SCBoardEventData) {
    var evnt = evnt
    val type = SCCallHistoryItemType.SCCallHistoryItemTypeGeneric
}
