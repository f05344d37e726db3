/*
 * Describes one shipping choice in XML. Most values are attributes of a ShippingOption element,
 * and the description is a child element. SCPurchaseOrder.createPurchaseOrder wraps a single
 * instance into the product's shipping list.
 */
package com.belmevia.sdk.pub.scloyalty

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "ShippingOption", strict = false)
class ShippingOption {

    @get:Attribute(name = "Currency", required = false)
    @set:Attribute(name = "Currency", required = false)
    var currency: String? = null
    @get:Element(name = "Description", required = false)
    @set:Element(name = "Description", required = false)
    var description: String? = null
    @get:Attribute(name = "OptionId", required = false)
    @set:Attribute(name = "OptionId", required = false)
    var optionId: String? = null
    @get:Attribute(name = "OptionName", required = false)
    @set:Attribute(name = "OptionName", required = false)
    var optionName: String? = null
    @get:Attribute(name = "PerItemCharge", required = false)
    @set:Attribute(name = "PerItemCharge", required = false)
    var perItemCharge: Boolean? = null
    @get:Attribute(name = "Price", required = false)
    @set:Attribute(name = "Price", required = false)
    var price: Double? = null
    /**
     * Simple XML reads and writes enum attributes by constant name, so the attribute text must
     * equal one of the ShippingType names exactly.
     */
    @get:Attribute(name = "ShippingType", required = false)
    @set:Attribute(name = "ShippingType", required = false)
    var shippingType: ShippingType? = null
    @get:Attribute(name = "VendorId", required = false)
    @set:Attribute(name = "VendorId", required = false)
    var vendorId: String? = null

    @Root(name = "ShippingType", strict = false)
    enum class ShippingType private constructor(value: String) {
        /**
         * Each constant's string equals its own name, so the XML text and the constant name are
         * the same.
         */
        SH_DHL("SH_DHL"), SH_FEDEX("SH_FEDEX"), SH_UPS("SH_UPS"), SH_DPD("SH_DPD"), SH_GLS("SH_GLS"), SH_HERMES("SH_HERMES"), SH_POSTAL("SH_POSTAL"), SH_SHIP("SH_SHIP"), SH_AIR("SH_AIR"), SH_DOWNLOAD("SH_DOWNLOAD"), SH_OTHER("SH_OTHER");

    }

}
