/*
 * Callbacks a chat history adapter uses to hand cell configuration, reload start and finish, and
 * scroll updates to its host; didChangeContent defaults to nothing.
 */
package com.belmevia.sdk.pub.fragments.board20

import com.belmevia.sdk.pub.db.data.SCBoardEventData

interface SCChatHistoryDecorator {
    fun handleScrollPositionUpdate(adapter: SCChatHistoryRecyclerViewAdapter,
                                   smooth: Boolean)

    fun loaderManagerPerformReload()

    fun didReloadData()

    fun configureChatHistoryCell(cell: SCChatHistoryCell, evnt: SCBoardEventData)
    fun didChangeContent() {}
}
