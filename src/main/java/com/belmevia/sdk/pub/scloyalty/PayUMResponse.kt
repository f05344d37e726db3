/*
 * Models a PayUMResponse XML element read with Simple XML. Every field is an optional String
 * attribute, and strict = false skips any attribute not declared here. Compared with PayUMRequest,
 * it adds mode, status, hash, payuMoneyId and points, and drops merchantid, phone, surl, furl,
 * environment and delegate. Because nothing is typed, callers must parse and compare values such
 * as amount, status or points themselves. Any field may be null if the attribute is missing.
 */
package com.belmevia.sdk.pub.scloyalty

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

@Root(name = "PayUMResponse", strict = false)
class PayUMResponse {

    @get:Attribute(name = "key", required = false)
    @set:Attribute(name = "key", required = false)
    var key : String? = null

    @get:Attribute(name = "txnid", required = false)
    @set:Attribute(name = "txnid", required = false)
    var txnid : String? = null

    /**
     * Kept as text exactly as received, so comparing it with the request's amount is a string
     * comparison unless the caller parses both.
     */
    @get:Attribute(name = "amount", required = false)
    @set:Attribute(name = "amount", required = false)
    var amount : String? = null

    @get:Attribute(name = "productinfo", required = false)
    @set:Attribute(name = "productinfo", required = false)
    var productinfo : String? = null

    @get:Attribute(name = "firstname", required = false)
    @set:Attribute(name = "firstname", required = false)
    var firstname : String? = null

    @get:Attribute(name = "email", required = false)
    @set:Attribute(name = "email", required = false)
    var email : String? = null

    @get:Attribute(name = "mode", required = false)
    @set:Attribute(name = "mode", required = false)
    var mode : String? = null

    /**
     * A String rather than an enum, so an unexpected status value still deserializes and must be
     * handled by the caller.
     */
    @get:Attribute(name = "status", required = false)
    @set:Attribute(name = "status", required = false)
    var status : String? = null

    @get:Attribute(name = "udf1", required = false)
    @set:Attribute(name = "udf1", required = false)
    var udf1 : String? = null

    @get:Attribute(name = "udf2", required = false)
    @set:Attribute(name = "udf2", required = false)
    var udf2 : String? = null

    @get:Attribute(name = "udf3", required = false)
    @set:Attribute(name = "udf3", required = false)
    var udf3 : String? = null

    @get:Attribute(name = "udf4", required = false)
    @set:Attribute(name = "udf4", required = false)
    var udf4 : String? = null

    @get:Attribute(name = "udf5", required = false)
    @set:Attribute(name = "udf5", required = false)
    var udf5 : String? = null

    @get:Attribute(name = "udf6", required = false)
    @set:Attribute(name = "udf6", required = false)
    var udf6 : String? = null

    @get:Attribute(name = "udf7", required = false)
    @set:Attribute(name = "udf7", required = false)
    var udf7 : String? = null

    @get:Attribute(name = "udf8", required = false)
    @set:Attribute(name = "udf8", required = false)
    var udf8 : String? = null

    @get:Attribute(name = "udf9", required = false)
    @set:Attribute(name = "udf9", required = false)
    var udf9 : String? = null

    @get:Attribute(name = "udf10", required = false)
    @set:Attribute(name = "udf10", required = false)
    var udf10 : String? = null

    @get:Attribute(name = "hash", required = false)
    @set:Attribute(name = "hash", required = false)
    var hash : String? = null

    /**
     * The attribute name is matched with its exact case, "payuMoneyId".
     */
    @get:Attribute(name = "payuMoneyId", required = false)
    @set:Attribute(name = "payuMoneyId", required = false)
    var payuMoneyId : String? = null

    /**
     * points arrives as text; parsing it to a number is left to the caller and may fail on
     * non-numeric input.
     */
    @get:Attribute(name = "points", required = false)
    @set:Attribute(name = "points", required = false)
    var points : String? = null
}
