/*
 * Checks that the device is near a pickup point before a QR code is redeemed. The received fix is
 * compared with the point's lat and lon. A missing fix or a timeout reports
 * CMP_REASON_NO_LOCATION, and a distance over 500 m reports CMP_REASON_INVALID_LOCATION. Otherwise
 * redeemQRCode runs on a new thread.
 */
package com.belmevia.sdk.pub.scloyalty

import android.location.Location

class PickupPointsQRKeyLocationHandler(private val completionHandler: SCLoyaltyCampaign.PickupQRCodeHandler,
                                       private val lat: String,
                                       private val lon: String,
                                       private val redeemQRCode: Runnable): SCCampaignLocationHandler.LocationCompletionHandler {
    override fun didReceiveLocation(location: Location?) {
        if (location == null) {
            completionHandler?.didPickupQRCode(false, false, null, null, SCLoyaltyCampaign.SCCampaignQRCodeError.CMP_REASON_NO_LOCATION, "No location information available");
            return;
        }
        val currentLocation =  Location("Current");
        currentLocation.setLatitude(lat.toDouble());
        currentLocation.setLongitude(lon.toDouble());
        // The QR code may only be picked up within 500 m of its location
        if (location.distanceTo(currentLocation) > 500)
        {
            completionHandler?.didPickupQRCode(false, false, null, null, SCLoyaltyCampaign.SCCampaignQRCodeError.CMP_REASON_INVALID_LOCATION, "QRCode not local");
            return;
        }
        // On success this handler reports nothing itself; only the Runnable runs, off the
        // callback's thread.
        Thread(redeemQRCode).start()
    }

    override fun locationServiceNotEnabled() {
        completionHandler?.locationServiceNotEnabled()
    }

    override fun timeoutReceivingLocation() {
        completionHandler?.didPickupQRCode(false, false, null, null, SCLoyaltyCampaign.SCCampaignQRCodeError.CMP_REASON_NO_LOCATION, "No location information available");
    }
}
