package com.belmevia.sdk.pub.datasource.board20

/**
 * Kinds of rows in a chat history list: an event, or a header row.
 */
enum class SCChatHistoryItemType  {

    /**
     * User interaction event, e.g. message, chat, call, etc
     */
    SCChatHistoryItemTypeGeneric,

    /**
     * Date header
     */
    SCChatHistoryItemTypeTimeHeader,

    /**
     * Section header
     */
    SCChatHistoryItemTypeSectionHeader


}
