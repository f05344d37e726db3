/*
 * Obtains a single device location fix on request and reports it through a
 * LocationCompletionHandler. If neither fine nor coarse access is held, it asks for location
 * permission first. currentLocation picks an enabled fine-accuracy provider, builds a handler that
 * registers itself in the shared activeHandler map, and starts it. startLocationUpdate either
 * prompts for permission through the stored permission activity and waits, or starts a worker
 * thread that requests one update and waits on mutex for the fix or the 30 s limit. Permission
 * results come back through the companion permissionDidUpdate, which resumes every registered
 * handler.
 */
package com.belmevia.sdk.pub.scloyalty

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Criteria
import android.location.Criteria.ACCURACY_FINE
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.provider.Settings

import androidx.core.app.ActivityCompat
import androidx.core.content.PermissionChecker
import androidx.core.content.PermissionChecker.PERMISSION_GRANTED

import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.pub.core.C2CallSdk

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * One-shot location request. Each instance stays in activeMap, keyed by its hashCode, from
 * construction until a location or a timeout arrives, or no permission request could be made or
 * the request was denied, so permission callbacks can reach it.
 */
class SCCampaignLocationHandler : LocationListener {

    /**
     * A request ends in one of three ways; didReceiveLocation also receives null when permission
     * is still missing after a prompt.
     */
    interface LocationCompletionHandler {
        fun didReceiveLocation(location: Location?)

        fun timeoutReceivingLocation()

        fun locationServiceNotEnabled()
    }

    companion object {
        /**
         * Request code given to ActivityCompat.requestPermissions, so the activity's permission
         * result for this prompt carries 16250.
         */
        val SC_PERMISSIONS_REQUEST_LOCATON =  16250
        /**
         * Held weakly, so a finished activity can be collected; once it is gone,
         * requestLocationPermission returns -1.
         */
        var permissionActivity: WeakReference<Activity>? = null
        /**
         * Registry of pending handlers, handed to each new instance as its activeMap; entries are
         * removed from both the main looper and the worker thread.
         */
        val activeHandler: ConcurrentHashMap<Int, SCCampaignLocationHandler> = ConcurrentHashMap()


        /**
         * Returns null only when the SDK has no context yet.
         */
        fun getLocationManager(): LocationManager? {
            val context = C2CallSdk.context() ?: return null
            return context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        }

        fun enableLocationSettings(activity: Activity) {
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            activity.startActivity(intent)
        }

        /**
         * With true as the second argument, getBestProvider looks only at enabled providers; a
         * null result makes currentLocation return false without any callback.
         */
        fun getLocationProvider(locationManager: LocationManager) : String? {
            val criteria = Criteria()
            criteria.accuracy = ACCURACY_FINE
            criteria.isCostAllowed = false

            return locationManager.getBestProvider(criteria, true)
        }

        /**
         * Returns false with no callback when there is no context or provider, and false after
         * locationServiceNotEnabled when the chosen provider is off. Otherwise it returns the
         * result of startLocationUpdate, where true means a fix, a timeout or a permission prompt
         * is pending.
         */
        fun currentLocation(completionHandler: LocationCompletionHandler) : Boolean {
            val locationMananger = getLocationManager() ?: return false
            val provider = getLocationProvider(locationMananger) ?: return false

            if(!locationMananger.isProviderEnabled(provider)) {
                completionHandler.locationServiceNotEnabled()
                return false
            }

            // The constructor registers the new handler in activeHandler before
            // startLocationUpdate runs.
            val handler = SCCampaignLocationHandler(activeHandler, completionHandler)
            return handler.startLocationUpdate(locationMananger, provider)
        }

        /**
         * Reads the cached network-provider fix without starting any update; either permission is
         * enough, and the result is null with no context, no permission or no cached fix.
         */
        fun getLastKnownLocation(): Location? {
            val locationMananger = getLocationManager() ?: return null
            val permissionCoarse = PermissionChecker.checkSelfPermission(C2CallSdk.context(), Manifest.permission.ACCESS_COARSE_LOCATION)
            val permissionFine = PermissionChecker.checkSelfPermission(C2CallSdk.context(), Manifest.permission.ACCESS_FINE_LOCATION)

            return if(permissionCoarse == PERMISSION_GRANTED || permissionFine == PERMISSION_GRANTED)
                locationMananger.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            else
                null
        }

        fun setPermissionActivity(activity: Activity) {
            permissionActivity = WeakReference(activity)
        }

        /**
         * Returns 0 when both permissions are already granted, 1 after a prompt is shown, and -1
         * when a prompt is needed but no activity is available. Both permissions are required
         * here, unlike checkPermission, which accepts either.
         */
        fun requestLocationPermission(): Int {
            Ln.d("sc_loyalty", "requestLocationPermission()")
            val permissionCoarse = PermissionChecker.checkSelfPermission(C2CallSdk.context(), Manifest.permission.ACCESS_COARSE_LOCATION)
            val permissionFine = PermissionChecker.checkSelfPermission(C2CallSdk.context(), Manifest.permission.ACCESS_FINE_LOCATION)

            return if(permissionCoarse == PERMISSION_GRANTED && permissionFine == PERMISSION_GRANTED) {
                Ln.d("sc_loyalty", "requestLocationPermission()")
                0
            } else {
                val activity = permissionActivity?.get()
                if(activity != null) {
                    ActivityCompat.requestPermissions(
                            activity,
                            arrayOf(
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION),
                            SC_PERMISSIONS_REQUEST_LOCATON)
                    1
                }
                else
                    -1
            }
        }

        /**
         * Forwards a permission result to every pending handler; iterating the concurrent map's
         * values tolerates handlers removing themselves during the loop.
         */
        fun permissionDidUpdate() {
            val handlers = activeHandler.values
            handlers.forEach {
                it.permissionDidUpdate()
            }
        }

    }

    /**
     * Set while a worker thread waits for a fix; a second startLocationUpdate on the same handler
     * returns false until a fix or the timeout clears it.
     */
    var waitForLocationUpdate: Boolean = false
    val timeout : Long = 30000
    /**
     * Monitor shared by the worker thread's timed wait and the notify in onLocationChanged, which
     * wakes that thread early.
     */
    val mutex = java.lang.Object()
    private var hasPermission: Boolean = false
    /**
     * Stored only when startLocationUpdate has to wait for permission, so permissionDidUpdate can
     * restart with the same manager and provider.
     */
    private var locationMananger: LocationManager? = null
    private var provider: String? = null
    val activeMap: ConcurrentHashMap<Int, SCCampaignLocationHandler>

    /**
     * Private, so handlers are created only by currentLocation; registration comes first, so the
     * handler is reachable while a permission prompt is open.
     */
    private constructor(activeMap: ConcurrentHashMap<Int, SCCampaignLocationHandler>, completionHandler: LocationCompletionHandler) {
        this.activeMap = activeMap
        this.completionHandler = completionHandler
        activeMap[hashCode()] = this
        hasPermission = checkPermission()
    }

    /**
     * Either fine or coarse access counts as permission here.
     */
    fun checkPermission(): Boolean {
        val permissionCoarse = PermissionChecker.checkSelfPermission(C2CallSdk.context(), Manifest.permission.ACCESS_COARSE_LOCATION)
        val permissionFine = PermissionChecker.checkSelfPermission(C2CallSdk.context(), Manifest.permission.ACCESS_FINE_LOCATION)

        return permissionCoarse == PERMISSION_GRANTED || permissionFine == PERMISSION_GRANTED
    }


    /**
     * The flag is cleared before notify, so the woken worker thread sees false and skips the
     * timeout path; the handler then leaves the registry.
     */
    override fun onLocationChanged(location: Location) {
        waitForLocationUpdate = false
        completionHandler.didReceiveLocation(location)
        synchronized(mutex) {
            mutex.notify()
        }

        activeMap.remove(hashCode())
    }

    /**
     * Runs on the worker thread; removeUpdates cancels the pending single update, so a late fix
     * cannot report a second result.
     */
    fun onLocationTimeout(locationMananger: LocationManager) {
        locationMananger.removeUpdates(this)
        completionHandler.timeoutReceivingLocation()
        activeMap.remove(hashCode())
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    override fun onProviderEnabled(provider: String) {

    }

    override fun onProviderDisabled(provider: String) {

    }

    val completionHandler: LocationCompletionHandler
    /**
     * Returns true when an update or a permission prompt is under way, and false when the handler
     * is already waiting or permission cannot be requested. When permission is missing and the
     * request result is 0 (both granted in the meantime), the code falls through and starts the
     * update at once.
     */
    fun startLocationUpdate(locationMananger: LocationManager, provider: String)  : Boolean {
        Ln.d("sc_loyalty", "startLocationUpdate")
        if(waitForLocationUpdate) {
            Ln.d("sc_loyalty", "already waiting for update")
            return false
        }

        if(!hasPermission) {
            this.locationMananger = locationMananger
            this.provider = provider
            val requestPermissionResult = requestLocationPermission()
            if (requestPermissionResult < 0) { // no permission
                activeMap.remove(hashCode())
                return false
            } else if(requestPermissionResult > 0) { // requesting permission
                return true
            }
        }

        // Set before the thread starts; the thread reports a timeout only if the flag is still set
        // after its wait.
        waitForLocationUpdate = true

        val handler = this
        // The update is delivered on the main looper, since this thread never loops its own.
        // The thread blocks for up to timeout, which is 30000 ms or
        // 30 s.
        var thread = Thread {
            Looper.prepare()
            locationMananger.requestSingleUpdate(provider, handler, Looper.getMainLooper())
            synchronized(mutex) {
                mutex.wait(timeout)
            }

            // Still true means no fix cleared the flag during the wait, so the request ends as a
            // timeout.
            if(waitForLocationUpdate) {
                waitForLocationUpdate = false
                onLocationTimeout(locationMananger)
            }
        }
        thread.start()

        return true
    }

    /**
     * This does nothing for a handler that never had to request permission. It resumes when fine
     * or approximate location is granted, and otherwise ends with a null location.
     */
    fun permissionDidUpdate() {
        Ln.d("sc_loyalty", "Got location permission update")
        val locationMananger = this.locationMananger ?: return
        val provider = this.provider ?: return

        // Uses the either-permission rule; hasPermission is set first, so startLocationUpdate
        // skips the permission branch and starts the worker thread.
        if(checkPermission()) {
            Ln.d("sc_loyalty", "Permission Granted!")
            this.hasPermission = true
            startLocationUpdate(locationMananger, provider)
        } else {
            activeMap.remove(hashCode())
            completionHandler.didReceiveLocation(null)
        }
    }

}
