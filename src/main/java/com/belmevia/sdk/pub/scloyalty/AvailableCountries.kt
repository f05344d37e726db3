/*
 * XML mapping in which each inline Country element becomes one string in countries. With required
 * = false and no such elements, the list can stay null.
 */
package com.belmevia.sdk.pub.scloyalty

import java.util.ArrayList

import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * The countries a product ships to, as country codes.
 */
@Root(name = "AvailableCountries", strict = false)
class AvailableCountries {
    @get:ElementList(entry = "Country", inline = true, required = false, type = String::class)
    @set:ElementList(entry = "Country", inline = true, required = false, type = String::class)
    var countries: ArrayList<String>? = null
}
