package com.belmevia.sdk.pub.datasource.board20

import com.belmevia.sdk.pub.db.data.SCBoardEventData

/**
 * type is fixed to the generic kind for every item of this class; it is not a constructor
 * parameter.
 */
open class SCChatHistoryItem(
        /**
         * Event that should be displayed by this item
         */
        var evnt : SCBoardEventData) {

    /**
     * Item type
     */
    val type = SCChatHistoryItemType.SCChatHistoryItemTypeGeneric;

}
