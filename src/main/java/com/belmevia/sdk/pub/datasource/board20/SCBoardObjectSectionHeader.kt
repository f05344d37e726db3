package com.belmevia.sdk.pub.datasource.board20

/**
 * Plain text divider row; it never carries a token.
 */
open class SCBoardObjectSectionHeader(header: String) :
	SCBoardObject(SCBoardObjectType.SCBoardObjectTypeSectionHeader, null) {
	var sectionHeader: String = header
}
