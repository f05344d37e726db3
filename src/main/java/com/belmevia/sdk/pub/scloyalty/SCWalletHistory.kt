/*
 * Maps a wallet history XML document to a list of transactions, parsed leniently so that unknown
 * content is ignored. Unlike the purchase order, every transaction field is a child element rather
 * than an attribute. Any field may be absent, and an absent field then stays null.
 */
package com.belmevia.sdk.pub.scloyalty

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "C2WalletHistory", strict = false)
class SCWalletHistory {
    /**
     * This is an inline list, so transactions appear as repeated C2WalletTransaction elements
     * directly under the root, with no wrapper element.
     */
    @get:ElementList(entry = "C2WalletTransaction", inline = true, required = false)
    @set:ElementList(entry = "C2WalletTransaction", inline = true, required = false)
    var transactions: ArrayList<SCWalletTransaction>? = null

    @Root(name = "C2WalletTransaction", strict = false)
    public class SCWalletTransaction {
        @get:Element(name = "ContentType", required = false)
        @set:Element(name = "ContentType", required = false)
        var contentType: String? = null
        @get:Element(name = "Description", required = false)
        @set:Element(name = "Description", required = false)
        var description: String? = null
        @get:Element(name = "OwnerId", required = false)
        @set:Element(name = "OwnerId", required = false)
        var ownerId: String? = null
        @get:Element(name = "Reference", required = false)
        @set:Element(name = "Reference", required = false)
        var reference: String? = null
        @get:Element(name = "ReferenceType", required = false)
        @set:Element(name = "ReferenceType", required = false)
        var referenceType: Int? = null
        /**
         * The element names differ in case (tid, TStamp), and Simple XML matches names exactly, so
         * they must be kept as written.
         */
        @get:Element(name = "tid", required = false)
        @set:Element(name = "tid", required = false)
        var tid: Long? = null
        @get:Element(name = "TStamp", required = false)
        @set:Element(name = "TStamp", required = false)
        var tstamp: Long? = null
        @get:Element(name = "Value", required = false)
        @set:Element(name = "Value", required = false)
        var value: Int? = null

    }
}
