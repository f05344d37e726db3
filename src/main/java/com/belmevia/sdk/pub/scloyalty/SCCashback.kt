/*
 * Maps the two optional attributes of a C2Cashback element; the nullable types keep an absent
 * attribute as null, apart from an explicit 0.
 */
package com.belmevia.sdk.pub.scloyalty

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

@Root(name = "C2Cashback", strict = false)
class SCCashback {

    @get:Attribute(name = "CashbackPercent", required = false)
    @set:Attribute(name = "CashbackPercent", required = false)
    var cashbackPercent: Int? = null

    @get:Attribute(name = "CashbackPoints", required = false)
    @set:Attribute(name = "CashbackPoints", required = false)
    var cashbackPoints: Int? = null
}
