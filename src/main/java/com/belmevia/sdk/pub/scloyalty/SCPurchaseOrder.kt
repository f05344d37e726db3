/*
 * Maps a loyalty purchase order to and from XML with the Simple XML framework, using a
 * C2PurchaseOrder root. Each property is an optional attribute or child element of that root. Most
 * scalar fields are attributes read and written through the property accessors. The product and
 * the comment are child elements, and payment info is an inline list bound to the backing field.
 * The companion factory builds a new order for one product, its option set and a single shipping
 * choice tied to a campaign, and leaves every other field null until it is filled in or parsed.
 */
package com.belmevia.sdk.pub.scloyalty

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * strict = false lets parsing skip attributes and elements that have no matching property, rather
 * than failing on them.
 */
@Root(name = "C2PurchaseOrder", strict = false)
class SCPurchaseOrder : SCLoyaltyBase() {

    @get:Attribute(name = "CampaignId", required = false)
    @set:Attribute(name = "CampaignId", required = false)
    var campaignId: String? = null
    @get:Attribute(name = "OrderId", required = false)
    @set:Attribute(name = "OrderId", required = false)
    var orderId: String? = null
    @get:Element(name = "C2Product", required = false)
    @set:Element(name = "C2Product", required = false)
    var product: SCProduct? = null

    @get:Attribute(name = "ChangedBy", required = false)
    @set:Attribute(name = "ChangedBy", required = false)
    var changedBy: String? = null
    @get:Attribute(name = "GroupId", required = false)
    @set:Attribute(name = "GroupId", required = false)
    var groupId: String? = null
    @get:Attribute(name = "SellerReference", required = false)
    @set:Attribute(name = "SellerReference", required = false)
    var sellerReference: String? = null

    @set:Attribute(name = "Userid", required = false)
    @get:Attribute(name = "Userid", required = false)
    var userid: String? = null


    @get:Attribute(name = "VendorOrderId", required = false)
    @set:Attribute(name = "VendorOrderId", required = false)
    var vendorOrderId: String? = null


    @get:Attribute(name = "DiscountedPoints", required = false)
    @set:Attribute(name = "DiscountedPoints", required = false)
    var discountedPoints: Int? = null

    @get:Attribute(name = "LastStatusChange", required = false)
    @set:Attribute(name = "LastStatusChange", required = false)
    var lastStatusChange: Long? = null
    @get:Attribute(name = "NumProducts", required = false)
    @set:Attribute(name = "NumProducts", required = false)
    var numProducts: Int? = null

    @get:Attribute(name = "Paid", required = false)
    @set:Attribute(name = "Paid", required = false)
    var paid: Boolean? = null

    /**
     * This list is bound on the field rather than the accessors. inline = true places each payment
     * entry directly under the order element, with no wrapping list element.
     */
    @field:ElementList(name = "C2PaymentInfo", inline = true, required = false)
    var paymentInfo: List<SCPaymentInfo>? = null


    @get:Element(name = "PurchaseComment", required = false)
    @set:Element(name = "PurchaseComment", required = false)
    var purchaseComment: String? = null

    @get:Attribute(name = "Tax", required = false)
    @set:Attribute(name = "Tax", required = false)
    var tax: Double? = null


    @get:Attribute(name = "OrderStatus", required = false)
    @set:Attribute(name = "OrderStatus", required = false)
    var orderStatus: String? = null

    @get:Attribute(name = "TotalPoints", required = false)
    @set:Attribute(name = "TotalPoints", required = false)
    var totalPoints: Int? = null


    companion object {
        /**
         * Easily (re)create a new purchase order that contains the given SCProduct data with the given
         * ProductOption and ShippingOption data structures.
         */
        fun createPurchaseOrder(product: SCProduct, productOptions: ArrayList<ProductOption>?, shippingOption: ShippingOption, campaign: SCLoyaltyCampaign): SCPurchaseOrder {
            // The options below are set on the object returned by copyProduct() rather than on the
            // product the caller passed in, and a null productOptions is stored as null.
            val newProduct = product.copyProduct()
            newProduct.productOptions = productOptions
            // The product's shipping list is always replaced by a new one-element list that holds
            // only the chosen option.
            val shippingOptions = ArrayList<ShippingOption>()
            shippingOptions.add(shippingOption)
            newProduct.shippingOptions = shippingOptions

            val purchaseOrder = SCPurchaseOrder()
            purchaseOrder.product = newProduct
            // Only the campaign id is taken from the campaign. Order id, status, points and the
            // remaining fields stay null.
            purchaseOrder.campaignId = campaign.campaignId
            return purchaseOrder
        }
    }


}
