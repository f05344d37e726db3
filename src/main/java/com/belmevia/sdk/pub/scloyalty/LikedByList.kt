/*
 * Maps a LikedByList XML element with Simple XML. The element holds repeated LikedBy and
 * DislikedBy entries, each with Userid and DisplayName attributes. strict = false makes the reader
 * skip unknown elements and attributes instead of failing.
 */
package com.belmevia.sdk.pub.scloyalty

import java.util.ArrayList

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "LikedByList", strict = false)
class LikedByList {

    /**
     * inline = true means LikedBy entries sit directly under the root with no wrapping list
     * element. Because required = false, a document with no entries leaves the list null rather
     * than empty.
     */
    @get:ElementList(entry = "LikedBy", inline = true, required = false, type = LikedBy::class)
    @set:ElementList(entry = "LikedBy", inline = true, required = false, type = LikedBy::class)
    var likedBy : ArrayList<LikedBy>? = null

    /**
     * Same rules as likedBy. Both lists are read from the same parent, so entries of each kind are
     * collected separately.
     */
    @get:ElementList(entry = "DislikedBy", inline = true, required = false, type = DislikedBy::class)
    @set:ElementList(entry = "DislikedBy", inline = true, required = false, type = DislikedBy::class)
    var dislikedBy : ArrayList<DislikedBy>? = null

    @Root(name = "LikedBy", strict = false)
    class LikedBy {
        @get:Attribute(name = "Userid", required = false)
        @set:Attribute(name = "Userid", required = false)
        var userId : String? = null
        @get:Attribute(name = "DisplayName", required = false)
        @set:Attribute(name = "DisplayName", required = false)
        var displayName : String? = null
    }

    @Root(name = "DislikedBy", strict = false)
    class DislikedBy {
        @get:Attribute(name = "Userid", required = false)
        @set:Attribute(name = "Userid", required = false)
        var userId : String? = null
        @get:Attribute(name = "DisplayName", required = false)
        @set:Attribute(name = "DisplayName", required = false)
        var displayName : String? = null
    }
}
