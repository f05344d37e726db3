/*
 * Lists the kinds of row a board object can be.
 */
package com.belmevia.sdk.pub.datasource.board20

enum class SCBoardObjectType {
	SCBoardObjectTypeGeneric,
	SCBoardObjectTypeCoreData,
	SCBoardObjectTypeTimeHeader,
	SCBoardObjectTypeSectionHeader,
	/** Unread-messages divider row. */
	SCBoardObjectTypeNewMessagesHeader;
}
