/*
 * Models a PayUMRequest XML element for Simple XML. Every value is an optional String attribute,
 * including amount, so the text is carried as given and nothing here parses or checks it. strict =
 * false lets reading skip attributes this class does not declare. The instance is built by setting
 * the properties and then serialized. With required = false, a field left null is written with no
 * attribute.
 */
package com.belmevia.sdk.pub.scloyalty

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

@Root(name = "PayUMRequest", strict = false)
class PayUMRequest {

    @get:Attribute(name = "key", required = false)
    @set:Attribute(name = "key", required = false)
    var key : String? = null

    @get:Attribute(name = "merchantid", required = false)
    @set:Attribute(name = "merchantid", required = false)
    var merchantid : String? = null

    @get:Attribute(name = "txnid", required = false)
    @set:Attribute(name = "txnid", required = false)
    var txnid : String? = null

    /**
     * A String, not a number, so formatting such as decimal places is up to whoever sets it.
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

    @get:Attribute(name = "phone", required = false)
    @set:Attribute(name = "phone", required = false)
    var phone : String? = null

    /**
     * surl and furl are plain strings; nothing here checks that they are well formed.
     */
    @get:Attribute(name = "surl", required = false)
    @set:Attribute(name = "surl", required = false)
    var surl : String? = null

    @get:Attribute(name = "furl", required = false)
    @set:Attribute(name = "furl", required = false)
    var furl : String? = null

    /**
     * udf1 through udf10 each map one-to-one to an attribute of the same name and are all
     * optional.
     */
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

    /**
     * environment and delegate are free text too; no set of allowed values is enforced here.
     */
    @get:Attribute(name = "environment", required = false)
    @set:Attribute(name = "environment", required = false)
    var environment : String? = null

    @get:Attribute(name = "delegate", required = false)
    @set:Attribute(name = "delegate", required = false)
    var delegate : String? = null

}
