/*
 * Turns a location fix into a QR code bitmap for a campaign. The fix's latitude and longitude are
 * appended to an http URL on the given domain along with the campaign id, and QRGen encodes that
 * URL as the bitmap passed to the handler.
 */
package com.belmevia.sdk.pub.scloyalty

import android.location.Location

import net.glxn.qrgen.android.QRCode

class CurrentLocationQRCodeHandler(private val completionHandler: SCLoyaltyCampaign.QRCodeHandler,
                                   private val domain: String,
                                   private val cid: String): SCCampaignLocationHandler.LocationCompletionHandler {
    override fun didReceiveLocation(location: Location?) {
        if (location == null) {
            completionHandler?.didReceiveQRCode(null)
            return
        }
        val qrUrl = "http://" + domain + "/QRCampaign?campaignId=" + cid + "&lat=" +
                location.latitude + "&long=" + location.longitude;
        val bitmap = QRCode.from(qrUrl).bitmap()
        completionHandler?.didReceiveQRCode(bitmap);


    }

    override fun locationServiceNotEnabled() {
        completionHandler?.locationServiceNotEnabled()
    }

    override fun timeoutReceivingLocation() {
        // A timeout gives the same null bitmap as a missing fix.
        completionHandler?.didReceiveQRCode(null)
    }
}
