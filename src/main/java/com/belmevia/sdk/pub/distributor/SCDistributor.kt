/*
 * Holds one distributor record read from XML by Simple XML. Each property maps to an attribute of
 * the same name on a C2Distributor element. Every attribute is optional, so an absent one leaves
 * its property null. SCDistributorManager.getDistributor fills this object, and SCDistributorList
 * collects several of them.
 */
package com.belmevia.sdk.pub.distributor

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * With strict = false, the parser skips attributes or elements that have no matching property
 * instead of failing.
 */
@Root(name = "C2Distributor", strict = false)
class SCDistributor {

    @get:Attribute(name = "distributorCode", required = false)
    @set:Attribute(name = "distributorCode", required = false)
    var distributorCode: String? = null

    @get:Attribute(name = "vendorId", required = false)
    @set:Attribute(name = "vendorId", required = false)
    var vendorId: String? = null

    @get:Attribute(name = "phoneNumber", required = false)
    @set:Attribute(name = "phoneNumber", required = false)
    var phoneNumber: String? = null

    @get:Attribute(name = "commission", required = false)
    @set:Attribute(name = "commission", required = false)
    var commission: Int? = null

    @get:Attribute(name = "name", required = false)
    @set:Attribute(name = "name", required = false)
    var name: String? = null

    @get:Attribute(name = "userid", required = false)
    @set:Attribute(name = "userid", required = false)
    var userid: String? = null

    @get:Attribute(name = "initialCredit", required = false)
    @set:Attribute(name = "initialCredit", required = false)
    var initialCredit: Int? = null

    @get:Attribute(name = "parentDistributor", required = false)
    @set:Attribute(name = "parentDistributor", required = false)
    var parentDistributor: String? = null

}
