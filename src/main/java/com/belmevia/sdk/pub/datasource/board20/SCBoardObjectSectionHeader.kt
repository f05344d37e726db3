/*
 * A row that carries a caption string; its type defaults to section header.
 */
package com.belmevia.sdk.pub.datasource.board20

open class SCBoardObjectSectionHeader(header: String, type: SCBoardObjectType = SCBoardObjectType.SCBoardObjectTypeSectionHeader) :
	SCBoardObject(type, null) {
	var sectionHeader: String = header
}
