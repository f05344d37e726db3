/*
 * Declares a lookup from a member id to an optional color value.
 */
package com.belmevia.sdk.pub.fragments.board20

interface SCMentionHandler {
    fun colorForMember(userid: String): Int?
}
