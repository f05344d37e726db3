/*
 * Keeps in-memory caches of loyalty deals in four groups: location-based active deals, vendor
 * campaigns, the user's deals and review deals. Each group is filled by fetching an XML campaign
 * list from C2CallServiceMediator and parsing it with Xml.read into SCDeals. Each reload runs on
 * its group's own single-thread executor and skips the fetch if the group was refreshed less than
 * a second ago. After a fetch it swaps the new list and timestamp in under mutex, then hands a
 * copy of the group to a CompletionHandler. The active group first needs a location: the
 * one-argument reload picks or requests one, then calls the two-argument overload, which also
 * builds the campaign-id and tag indexes the tag queries read. Getters read the cached fields and
 * return null until the matching reload has succeeded once.
 */
package com.belmevia.sdk.pub.scloyalty

import android.location.Location
import android.os.Handler
import android.os.Looper
import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.service.mediator.C2CallServiceMediator
import com.belmevia.sdk.lib.util.Xml
import com.belmevia.sdk.pub.comments.SCComments
import com.belmevia.sdk.pub.scloyalty.SCDeals.SCDeal
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class SCDealManager {
    companion object {
        /**
         * Created once when the companion is initialised; instance() always returns this same
         * object, so every caller shares the caches below.
         */
        private val __instance: SCDealManager = SCDealManager()

        fun instance(): SCDealManager {
            return __instance
        }
    }

    /**
     * Invoked on the worker thread of the executor that ran the reload, not on the main thread.
     * The list passed is a fresh copy of the group's cache, or null if that group never loaded; a
     * failed fetch still calls it, with the older cached data.
     */
    interface CompletionHandler {
        fun didReceiveDeals(dealsList: ArrayList<SCDeals.SCDeal>?)
    }

    /**
     * Campaign id to deal, rebuilt on every successful active reload; deals without a campaignId
     * are not in it.
     */
    private var campaignMap: ConcurrentHashMap<String, SCDeals.SCDeal>? = null

    /**
     * Parsed list from the last successful active reload, stored as the parser returned it,
     * including deals with no campaignId; null before the first load or when the parsed SCDeals
     * had no list.
     */
    private var activeCampaigns: ArrayList<SCDeals.SCDeal>? = null
    private var vendorCampaigns: ArrayList<SCDeals.SCDeal>? = null
    private var userDeals: ArrayList<SCDeals.SCDeal>? = null
    private var reviewCampaigns: ArrayList<SCDeals.SCDeal>? = null
    /**
     * Tag to the deals carrying that tag, built together with campaignMap; a deal is added once
     * per occurrence of the tag in its tags list.
     */
    private var tagMap: ConcurrentHashMap<String, ArrayList<SCDeals.SCDeal>>? = null
    /**
     * Millisecond time of the last successful reload per group, zero until then. A failed fetch
     * leaves it unchanged, so the next call fetches again instead of hitting the one-second
     * window.
     */
    private var lastActiveDealsUpdate: Long = 0
    private var lastVendorDealsUpdate: Long = 0
    private var lastUserDealsUpdate: Long = 0
    private var lastReviewDealsUpdate: Long = 0

    /**
     * One worker thread per group: reloads of the same group run one after another in call order,
     * and a slow fetch in one group does not delay the others. A reload queued behind a successful
     * one therefore usually falls inside the one-second window and reuses that result.
     */
    private val activeDealsExecutor: ExecutorService = Executors.newFixedThreadPool(1)
    private val vendorDealsExecutor: ExecutorService = Executors.newFixedThreadPool(1)
    private val userDealsExecutor: ExecutorService = Executors.newFixedThreadPool(1)
    private val reviewDealsExecutor: ExecutorService = Executors.newFixedThreadPool(1)

    /**
     * Taken around each cache swap so that a list and its timestamp are assigned together; for
     * active deals this covers the list, both indexes and the timestamp.
     */
    private val mutex = Any()

    /**
     * Filters active deals by straight-line distance from loc. Location.distanceTo gives metres,
     * so distanceInKM is scaled by 1000: with 5, a deal 4800 m away is kept, one at exactly 5000 m
     * is kept, and one 5200 m away is dropped. Returns an empty list when none match and null when
     * active deals were never loaded.
     */
    fun activeDealsForLocation(loc: Location, distanceInKM: Int): ArrayList<SCDeals.SCDeal>? {

        this.activeCampaigns ?: return null

        val result: ArrayList<SCDeals.SCDeal>? = ArrayList()

        for (deal in this.activeCampaigns!!) {
            // Only the deal's latitude and longitude take part in the distance.
            val dealLoc = this.locationForDeal(deal)
            val distance = dealLoc.distanceTo(loc)
            if (distance <= (distanceInKM * 1000)) {
                result?.add(deal)
            }
        }
        return result
    }

    /**
     * Returns the list stored in tagMap itself, not a copy, so the caller shares it with the cache
     * until the next reload replaces tagMap; null for an unknown tag or before the first load.
     */
    fun activeDealsForTag(tag: String): ArrayList<SCDeals.SCDeal>? {
        this.tagMap ?: return null
        return this.tagMap?.get(tag)
    }


    /**
     * Concatenates the per-tag lists in the order of tags without removing duplicates: for tags
     * ["a", "b"], a deal tagged with both appears twice. Unknown tags add nothing, so the result
     * may be empty; it is null only before the first active load.
     */
    fun activeDealsForTags(tags: ArrayList<String>): ArrayList<SCDeals.SCDeal>? {
        this.tagMap ?: return null

        val result: ArrayList<SCDeals.SCDeal>? = ArrayList()

        for (tag in tags) {
            this.tagMap?.get(tag)?.let { result?.addAll(it) }
        }
        return result
    }

    /**
     * Keeps vendor campaigns whose active flag is set; inactiveCampaignsForVendor returns the
     * rest, and together they make up allVendorCampaigns.
     */
    fun getActiveCampaignsForVendor(): ArrayList<SCDeals.SCDeal>? {
        this.vendorCampaigns ?: return null

        val result: ArrayList<SCDeals.SCDeal> = ArrayList()

        for (deal in this.vendorCampaigns!!) {
            if (deal.active) {
                result.add(deal)
            }
        }

        return result
    }

    /**
     * New list holding the same deal objects: callers may add or remove items without touching the
     * cache, but changes made to a deal are seen everywhere.
     */
    fun getActiveDeals(): ArrayList<SCDeal>? {
        this.activeCampaigns ?: return null
        return ArrayList(this.activeCampaigns)
    }

    fun getActiveDealsForUser(): ArrayList<SCDeal>? {
        this.userDeals ?: return null
        return ArrayList(this.userDeals)
    }

    /**
     * Keeps only deals whose campaignType is 1, taken from a copy of the active deals; null when
     * active deals were never loaded.
     */
    fun getActiveOnlineDeals(): ArrayList<SCDeal>? {
        val deals = this.getActiveDeals()
        deals ?: return null
        val result: ArrayList<SCDeal> = ArrayList()

        for (deal in deals) {
            if (deal.campaignType == 1) {
                result.add(deal)
            }
        }

        return result
    }

    val allVendorCampaigns: ArrayList<SCDeals.SCDeal>?
        get() {
            this.vendorCampaigns ?: return null
            return ArrayList(this.vendorCampaigns)
        }


    val inactiveCampaignsForVendor: ArrayList<SCDeals.SCDeal>?
        get() {
            this.vendorCampaigns ?: return null

            val result: ArrayList<SCDeals.SCDeal> = ArrayList()

            for (deal in this.vendorCampaigns!!) {
                if (!deal.active) {
                    result.add(deal)
                }
            }

            return result
        }

    val reviewDeals: ArrayList<SCDeals.SCDeal>?
        get() {
            this.reviewCampaigns ?: return null
            return ArrayList(this.reviewCampaigns)
        }

    /**
     * Builds a Location for distance checks; the provider name is the deal's locationName, or
     * "Current" when that is null.
     */
    fun locationForDeal(deal: SCDeals.SCDeal): Location {
        val result = Location(deal.locationName ?:"Current")
        result.latitude = deal.latitude
        result.longitude = deal.longitude
        return result
    }

    /**
     * Chooses a location, then calls the two-argument overload. If a stored fix exists and is
     * recent, it goes straight through. Otherwise a fresh fix is requested on the main thread and
     * the overload runs from whichever callback fires, so this method may return before any
     * loading has started.
     */
    fun reloadActiveDealsWithCompletionHandler(completionHandler: CompletionHandler?) {
        Ln.d("sc_loyalty", "V1:reloadActiveDealsWithCompletionHandler()")

        var location: Location?
        val now = System.currentTimeMillis()
        // Milliseconds since the mediator's stored location was set. It is computed once, so the
        // fresh-fix request below is still made even after a last known location has been stored.
        val diff =
            now - C2CallServiceMediator.getInstance().getLastLocationTime()
        val manager = this

        // Stored location is older than 15 hours: replace it with the last known one
        if (diff > 54000000L) {
            location = SCCampaignLocationHandler.getLastKnownLocation()
            if (location != null) {
                Ln.d(
                    "sc_loyalty", "V1:reloadActiveDealsWithCompletionHandler: " + "lastKnownLoc: " +
                            location.latitude + "," + location.longitude
                )
                C2CallServiceMediator.getInstance().setLastLocation(location)
            }
        }

        // Prefers the stored location, which may just have been replaced above, and falls back to
        // the handler's last known location.
        location = C2CallServiceMediator.getInstance().getLastLocation()
        if (location == null) {
            location = SCCampaignLocationHandler.getLastKnownLocation()
        }


        // Read-only snapshot captured by the callbacks below as the fallback when no fresh fix
        // arrives; if it is null, deals are requested without a location.
        val knownLocation = location

        // Request a fresh location on the main thread before loading the deals
        if (diff > 54000000L || location == null) {
            Ln.d(
                "sc_loyalty",
                "V1:reloadActiveDealsWithCompletionHandler - Update Loc: $diff"
            )

            // post returns at once; the location request and everything after it run later on the
            // main thread.
            val collector = Handler(Looper.getMainLooper())
            collector.post(Runnable {
                val success =
                    SCCampaignLocationHandler.currentLocation(object :
                        SCCampaignLocationHandler.LocationCompletionHandler {
                        override fun didReceiveLocation(location: Location?) {
                            Ln.d(
                                "sc_loyalty",
                                "V1:reloadActiveDealsWithCompletionHandler - didReceiveLocation: $location"
                            )
                            // A null fix is not stored. The deals are then requested with the best
                            // location known before the request.
                            location?.let {
                                C2CallServiceMediator.getInstance()
                                    .setLastLocation(it)
                            }
                            manager.reloadActiveDealsWithCompletionHandler(
                                completionHandler,
                                location ?: knownLocation
                            )
                        }

                        override fun locationServiceNotEnabled() {
                            Ln.d(
                                "sc_loyalty",
                                "V1:reloadActiveDealsWithCompletionHandler - locationServiceNotEnabled"
                            )
                            manager.reloadActiveDealsWithCompletionHandler(
                                completionHandler,
                                knownLocation
                            )
                        }

                        override fun timeoutReceivingLocation() {
                            Ln.d(
                                "sc_loyalty",
                                "V1:reloadActiveDealsWithCompletionHandler - timeoutReceivingLocation"
                            )
                            manager.reloadActiveDealsWithCompletionHandler(
                                completionHandler,
                                knownLocation
                            )
                        }
                    })

                // A false result is handled as a request that did not start, so loading goes ahead
                // with the snapshot location instead of waiting for a callback.
                if (!success) {
                    manager.reloadActiveDealsWithCompletionHandler(
                        completionHandler,
                        knownLocation
                    )
                }
            })
            return
        }


        this.reloadActiveDealsWithCompletionHandler(completionHandler, location)
    }


    /**
     * Refreshes the review group with getCampaignList(false). Example: if the last successful
     * refresh was stamped at 10000 ms and this task starts at 10400 ms, the 400 ms gap is under
     * 1000, so the cached copy is reported without a fetch. A null response or unparsable XML
     * leaves cache and timestamp as they were, and the handler gets the old copy or null.
     */
    fun reloadReviewDealsWithCompletionHandler(completionHandler: CompletionHandler?) {

        val manager = this
        reviewDealsExecutor.execute {
            if (System.currentTimeMillis() - manager.lastReviewDealsUpdate < 1000L) {
                completionHandler?.let {
                    it.didReceiveDeals(reviewDeals)
                }
                return@execute
            }

            val xml: String? =
                C2CallServiceMediator.getInstance().getCampaignList(false)

            xml ?: run {
                completionHandler?.let {
                    it.didReceiveDeals(reviewDeals)
                }
                return@execute
            }


            val deals =
                Xml.read(SCDeals::class.java, xml)

            deals ?: run {
                completionHandler?.let {
                    it.didReceiveDeals(reviewDeals)
                }
                return@execute
            }

            synchronized(mutex) {
                manager.reviewCampaigns = deals.deals
                manager.lastReviewDealsUpdate = System.currentTimeMillis()
            }

            completionHandler?.let {
                it.didReceiveDeals(reviewDeals)
            }
        }
    }

    /**
     * Same flow as the review reload, using listCampaignsByUser(true, false) and the userDeals
     * cache.
     */
    fun reloadUserDealsWithCompletionHandler(completionHandler: CompletionHandler?) {

        val manager = this
        userDealsExecutor.execute {
            if (System.currentTimeMillis() - manager.lastUserDealsUpdate < 1000L) {
                completionHandler?.let {
                    it.didReceiveDeals(getActiveDealsForUser())
                }
                return@execute
            }

            val xml: String? =
                C2CallServiceMediator.getInstance().listCampaignsByUser(true, false)

            xml ?: run {
                completionHandler?.let {
                    it.didReceiveDeals(getActiveDealsForUser())
                }
                return@execute
            }


            val deals =
                Xml.read(SCDeals::class.java, xml)

            deals ?: run {
                completionHandler?.let {
                    it.didReceiveDeals(getActiveDealsForUser())
                }
                return@execute
            }

            synchronized(mutex) {
                manager.userDeals = deals.deals
                manager.lastUserDealsUpdate = System.currentTimeMillis()
            }

            completionHandler?.let {
                it.didReceiveDeals(getActiveDealsForUser())
            }
        }
    }


    /**
     * Same flow as the review reload, using listActiveVendorCampaigns(false, false); the handler
     * receives all vendor campaigns, active and inactive.
     */
    fun reloadVendorDealsWithCompletionHandler(completionHandler: CompletionHandler?) {

        val manager = this

        vendorDealsExecutor.execute {
            if (System.currentTimeMillis() - manager.lastVendorDealsUpdate < 1000L) {
                completionHandler?.let {
                    it.didReceiveDeals(allVendorCampaigns)
                }
                return@execute
            }

            val xml: String? =
                C2CallServiceMediator.getInstance().listActiveVendorCampaigns(false, false)

            xml ?: run {
                completionHandler?.let {
                    it.didReceiveDeals(allVendorCampaigns)
                }
                return@execute
            }


            val deals =
                Xml.read(SCDeals::class.java, xml)

            deals ?: run {
                completionHandler?.let {
                    it.didReceiveDeals(allVendorCampaigns)
                }
                return@execute
            }

            synchronized(mutex) {
                manager.vendorCampaigns = deals.deals
                manager.lastVendorDealsUpdate = System.currentTimeMillis()
            }

            completionHandler?.let {
                it.didReceiveDeals(allVendorCampaigns)
            }
        }
    }

    /**
     * Fetches active deals for location, passing null on as it is, then rebuilds the id and tag
     * indexes and publishes everything in one locked step. Every path calls the handler exactly
     * once; loadCommentsForCampaign runs on every path except the one-second cache hit, failed
     * fetches included.
     */
    fun reloadActiveDealsWithCompletionHandler(
        completionHandler: CompletionHandler?,
        location: Location?
    ) {


        if (location != null) {
            Ln.d(
                "sc_loyalty", "V2:reloadActiveDealsWithCompletionHandler: " +
                        location.latitude + "," + location.longitude
            )
        } else {
            Ln.d("sc_loyalty", "V2:reloadActiveDealsWithCompletionHandler: No location")
        }

        val manager = this
        activeDealsExecutor.execute {
            // Within one second of the last successful load the cached copy is reported, and
            // neither the fetch nor the comment load below runs.
            if (System.currentTimeMillis() - manager.lastActiveDealsUpdate < 1000L) {
                Ln.d(
                    "sc_loyalty",
                    "V2:reloadActiveDealsWithCompletionHandler: " + "Use existing deals"
                )


                completionHandler?.let {
                    it.didReceiveDeals(manager.getActiveDeals())
                }
                return@execute
            }

            Ln.d(
                "sc_loyalty",
                "Thread::run - reloadActiveDealsWithCompletionHandler"
            )

            val xml: String? =
                C2CallServiceMediator.getInstance().getCampaignListByLocation(false, location)

            Ln.d(
                "sc_loyalty",
                "Thread::run - reloadActiveDealsWithCompletionHandler: $xml"
            )

            // A null response skips parsing and leaves all active caches as they were, but the
            // handler and the comment load below still run.
            if (xml != null) {
                val deals =
                    Xml.read(SCDeals::class.java, xml)

                if (deals == null) {
                    Ln.d(
                        "sc_loyalty",
                        "V2:Couldn't get deals list from xml string: " + xml.length
                    )
                    if (xml.isNotEmpty()) {
                        // Logs at most the last 200 characters. A 1000-character response gives
                        // mid = 800 and logs characters 800 to 999; a 150-character one gives mid
                        // = -50, clamped to 0, so the whole string is logged.
                        var mid = xml.length - 200
                        if (mid < 0) mid = 0

                        val tail: String = xml.substring(mid)
                        Ln.d("sc_loyalty", "V2:tail: ...$tail")
                    }
                }

                if (deals != null) {
                    Ln.d(
                        "sc_loyalty",
                        "found active deals: " + (deals.deals?.let { it.size } ?: "List Empty")
                    )

                    // The indexes are filled in local maps and assigned only after the loop, so
                    // the previous indexes stay in use while these are built.
                    val map: ConcurrentHashMap<String, SCDeal> =
                        ConcurrentHashMap()
                    val tagMap: ConcurrentHashMap<String, ArrayList<SCDeal>> =
                        ConcurrentHashMap()
                    deals.deals?.let {
                        for (deal in deals.deals!!) {
                            // Deals without a campaignId are left out of the indexes and comments,
                            // yet stay in activeCampaigns because the whole parsed list is stored.
                            deal.campaignId?.let {
                                var campaignId = it
                                Ln.d(
                                    "sc_loyalty",
                                    "Thread::run - reloadActiveDealsWithCompletionHandler: FoundDeal: $it"
                                )
                                map.put(campaignId, deal)

                                val commentId = deal.commentId
                                if (commentId != null) {
                                    // The comment id is registered before the new deals are
                                    // published and before loadCommentsForCampaign runs at the
                                    // end.
                                    SCComments.getInstance().addCommentForCampaign(
                                        campaignId,
                                        commentId
                                    )
                                }

                                deal.tags?.let {
                                    for (tag in deal.tags!!) {
                                        var tagDeals: ArrayList<SCDeal>? =
                                            tagMap[tag]
                                        // The first deal with a tag creates its list; later deals
                                        // with that tag are appended in parse order.
                                        if (tagDeals == null) {
                                            tagDeals = ArrayList()
                                            tagMap[tag] = tagDeals
                                        }

                                        tagDeals.add(deal)
                                    }
                                }
                            }
                        }
                    }

                    synchronized(this@SCDealManager.mutex) {
                        // If the parsed SCDeals had no list, activeCampaigns becomes null while
                        // the indexes are empty maps. getActiveDeals then returns null,
                        // activeDealsForTag returns null and activeDealsForTags returns an empty
                        // list.
                        manager.activeCampaigns = deals.deals
                        manager.campaignMap = map
                        manager.tagMap = tagMap
                        manager.lastActiveDealsUpdate = System.currentTimeMillis()
                    }

                }

            }

            completionHandler?.let {
                it.didReceiveDeals(manager.getActiveDeals())
            }

            // Called on this executor thread after the handler has been notified.
            SCComments.getInstance().loadCommentsForCampaign()



        }
    }

    fun testMethod() {}
}
