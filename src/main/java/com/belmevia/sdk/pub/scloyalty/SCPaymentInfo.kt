/*
 * Holds payment details mapped by the Simple XML framework to and from the attributes of a
 * C2PaymentInfo element. Every field is an optional, nullable attribute, so any attribute absent
 * from the XML stays null.
 */
package com.belmevia.sdk.pub.scloyalty

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * strict=false lets parsing skip XML content that has no matching property instead of failing.
 */
@Root(name = "C2PaymentInfo", strict=false)
class SCPaymentInfo {

    @get:Attribute(name = "value", required = false)
    @set:Attribute(name = "value", required = false)
    var value: Double? = null

    @get:Attribute(name = "currency", required = false)
    @set:Attribute(name = "currency", required = false)
    var currency: String? = null

    /**
     * The XML attribute is capitalized as PaymentType, unlike the other attribute names, so
     * renaming the property leaves the XML name unchanged.
     */
    @get:Attribute(name = "PaymentType", required = false)
    @set:Attribute(name = "PaymentType", required = false)
    var paymentType: String? = null

    @get:Attribute(name = "slp", required = false)
    @set:Attribute(name = "slp", required = false)
    var slp: Int? = null

    @get:Attribute(name = "paymentProvider", required = false)
    @set:Attribute(name = "paymentProvider", required = false)
    var paymentProvider: String? = null

    @get:Attribute(name = "paymentReference", required = false)
    @set:Attribute(name = "paymentReference", required = false)
    var paymentReference: String? = null

    @get:Attribute(name = "voucherCode", required = false)
    @set:Attribute(name = "voucherCode", required = false)
    var voucherCode: String? = null
}
