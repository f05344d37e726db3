/*
 * Holds the root of a product-list XML response, with each C2Product entry read into an SCProduct
 * and any ShippingOption entries kept alongside.
 */
package com.belmevia.sdk.pub.scloyalty

import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "C2ProductList", strict = false)
class SCProductList{

    @ElementList(inline = true, name = "C2Product", required = false)
    var productList: List<SCProduct>? = null

    @ElementList(inline = true, name = "ShippingOption", required = false)
    var shippingOptions: List<ShippingOption>? = null
}
