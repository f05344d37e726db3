/*
 * Maps a C2CampaignVoucher element's inline VoucherCode children to a string list, which stays
 * null when no code is present.
 */
package com.belmevia.sdk.pub.scloyalty

import java.util.ArrayList

import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "C2CampaignVoucher", strict = false)
class SCCampaignVoucher {

    @get:ElementList(entry = "VoucherCode", inline = true, required = false)
    @set:ElementList(entry = "VoucherCode", inline = true, required = false)
    var voucherCodes: ArrayList<String>? = null


}
