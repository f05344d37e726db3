/*
 * Collects the SCDistributor records that listDistributors returns.
 */
package com.belmevia.sdk.pub.distributor

import org.simpleframework.xml.ElementList

class SCDistributorList {
    /**
     * inline = true reads the C2Distributor entries directly under the root element, with no
     * wrapping list element.
     */
    @get:ElementList(entry = "C2Distributor", inline = true, required = false)
    @set:ElementList(entry = "C2Distributor", inline = true, required = false)

    var distributors: ArrayList<SCDistributor>? = null

}
