/*
 * Base board item holding its type, an optional parent token and a mutable flashOnView flag.
 */
package com.belmevia.sdk.pub.datasource.board20

open class SCBoardObject(
        boardObjectType: SCBoardObjectType,
        val parentToken: String?
) {

    val type: SCBoardObjectType = boardObjectType

    var flashOnView = false
}
