package com.belmevia.sdk.pub.datasource.board20

/**
 * The unread-messages divider row in the chat stream.
 */
open class SCBoardObjectNewMessagesHeader(header: String) : SCBoardObjectSectionHeader(header, SCBoardObjectType.SCBoardObjectTypeNewMessagesHeader)
