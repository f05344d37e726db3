/*
 * Maps the attributes of a C2CampaignStatus XML element onto a campaign's status flags and point
 * counts for the Simple XML serializer. Every attribute is optional, and strict = false lets
 * unknown attributes and elements pass. Anything absent keeps its default of false, 0 or null.
 */
package com.belmevia.sdk.pub.scloyalty

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

@Root(name="C2CampaignStatus",strict = false)
class SCCampaignStatus {

    /**
     * Each attribute is declared on both getter and setter, so the serializer reads and writes
     * through the property accessors.
     */
    @get:Attribute(name="active",required = false)
    @set:Attribute(name="active",required = false)
    var active: Boolean = false

    @get:Attribute(name="campaignId",required = false)
    @set:Attribute(name="campaignId",required = false)
    var campaignId: String? = null

    @get:Attribute(name="completed",required = false)
    @set:Attribute(name="completed",required = false)
    var completed: Boolean = false

    @get:Attribute(name="pickupPoints",required = false)
    @set:Attribute(name="pickupPoints",required = false)
    var pickupPoints: Int = 0

    @get:Attribute(name="pointsPickup",required = false)
    @set:Attribute(name="pointsPickup",required = false)
    var pointsPickup: Int = 0

    @get:Attribute(name="pointsWatched",required = false)
    @set:Attribute(name="pointsWatched",required = false)
    var pointsWatched: Int = 0

    @get:Attribute(name="videoActive",required = false)
    @set:Attribute(name="videoActive",required = false)
    var videoActive: Boolean = false

    @get:Attribute(name="watchPoints",required = false)
    @set:Attribute(name="watchPoints",required = false)
    var watchPoints: Int = 0
}
