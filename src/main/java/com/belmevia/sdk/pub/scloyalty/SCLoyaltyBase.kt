/*
 * Holds content that Simple XML maps to and from a document: inline lists of UrlRef, ImageRef,
 * VideoRef, Tag, Location and InfoElement entries, a CommentId attribute and an Address element.
 * It also extends the generated LoyaltyBase.Stub. Every list starts as null and is created lazily
 * on its first add, so null means nothing was added or parsed. The helpers find the first entry of
 * a given type, optionally create and append it, or remove it, and take the private contentMutex
 * around the url, image, video and location lists. The region, country, city, addressInfo and
 * zipCode properties forward to the nested Address and create it on the first write.
 */
package com.belmevia.sdk.pub.scloyalty

import com.belmevia.sdk.lib.common.aidl.LoyaltyBase
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root
import org.simpleframework.xml.Text

/**
 * Subclasses inherit both the LoyaltyBase.Stub base and the XML-mapped content fields declared in
 * this class.
 */
open class SCLoyaltyBase : LoyaltyBase.Stub() {

    /**
     * transferProgress has an empty default body, so an implementation only has to supply
     * transferFailed and transferCompleted.
     */
    interface MediaTransferHandler {
        fun transferProgress(itemsInTransfer: Int, itemsFinished: Int, progress: Int) {
        }

        fun transferFailed(errorCode: Int, reason: String?)
        fun transferCompleted()
    }

    interface APIResultHandler {
        fun apiResultError(errorCode: Int, reason: String?)
        fun apiResultSuccess()
    }

    /**
     * transferProgress again has an empty default body, and here each report is tagged with a
     * transferKey, so one handler can follow several transfers.
     */
    interface CompletionHandler {
        fun completed(success: Boolean)

        fun transferProgress(transferKey: String, itemsInTransfer: Int, itemsFinished: Int, progress: Int) {
        }
    }

    /**
     * Success is 0 and each failure is a negative code, so the ordinal and errorCode differ:
     * C2LERR_NotEnoughPoints has ordinal 8 but errorCode -8. Compare against errorCode, not
     * ordinal, when mapping a raw int.
     */
    enum class ErrorCode(val errorCode: Int) {
        C2LERR_Success(0),
        C2LERR_MissingParameter(-1),
        C2LERR_AuthFailed(-2),
        C2LERR_InternalError(-3),
        C2LERR_InvalidReferralCode(-4),
        C2LERR_NotFound(-5),
        C2LERR_Forbidden(-6),
        C2LERR_ValidationFailed(-7),
        C2LERR_NotEnoughPoints(-8),
        C2LERR_RequestFailed(-9);


    }

    /**
     * strict = false lets Simple XML skip unknown attributes or children while reading. Because
     * every field is optional, an ImageRef element with no attributes parses to IMG_OTHER, a null
     * key and a 0 x 0 size.
     */
    @Root(strict = false, name = "ImageRef")
    class ImageRef {

        @Root(strict = false, name = "ImageType")
        enum class ImageType {
            IMG_LOGO,

            IMG_MAIN,

            IMG_PRODUCT,

            IMG_OTHER
        }

        /**
         * The image helpers in the outer class match on this field. Several images may share one
         * type, and lookups return the earliest in list order.
         */
        @get:Attribute(name = "ImageType", required = false)
        @set:Attribute(name = "ImageType", required = false)
        var imageType: ImageType = ImageType.IMG_OTHER

        @get:Attribute(name = "ImageKey", required = false)
        @set:Attribute(name = "ImageKey", required = false)
        var imageKey: String? = null

        @get:Attribute(name = "MediaWidth", required = false)
        @set:Attribute(name = "MediaWidth", required = false)
        var mediaWidth: Int = 0

        @get:Attribute(name = "MediaHeight", required = false)
        @set:Attribute(name = "MediaHeight", required = false)
        var mediaHeight: Int = 0

    }

    /**
     * Mirrors ImageRef. A missing VideoType attribute leaves VID_OTHER, which
     * videoElementForType(VID_OTHER, …) will then match.
     */
    @Root(strict = false, name = "VideoRef")
    class VideoRef {
        @get:Attribute(name = "VideoType", required = false)
        @set:Attribute(name = "VideoType", required = false)
        var videoType: VideoType = VideoType.VID_OTHER

        @get:Attribute(name = "VideoKey", required = false)
        @set:Attribute(name = "VideoKey", required = false)
        var videoKey: String? = null

        @get:Attribute(name = "MediaWidth", required = false)
        @set:Attribute(name = "MediaWidth", required = false)
        var mediaWidth: Int = 0

        @get:Attribute(name = "MediaHeight", required = false)
        @set:Attribute(name = "MediaHeight", required = false)
        var mediaHeight: Int = 0

        @Root(strict = false, name = "VideoType")
        enum class VideoType {
            VID_CAMPAIN,

            VID_VENDOR,

            VID_PRODUCT,

            VID_OTHER
        }
    }

    /**
     * The type is an attribute, while UrlInfo and Url are child elements with text content.
     */
    @Root(strict = false, name = "UrlRef")
    class UrlRef {

        @Root(strict = false, name = "UrlType")
        enum class UrlType {
            URL_HOME,

            URL_TERMS,

            URL_PRODUCT,

            URL_PRIVACY,

            URL_OPENING_HOURS,

            URL_LOCATION,

            URL_IMPRINT,

            URL_SHOP

        }

        /**
         * Defaults to URL_HOME, so a UrlRef read without a UrlType attribute is found by
         * urlElementForType(URL_HOME, false).
         */
        @get:Attribute(name = "UrlType", required = false)
        @set:Attribute(name = "UrlType", required = false)
        var urlType: UrlType = UrlType.URL_HOME

        @get:Element(name = "UrlInfo", required = false)
        @set:Element(name = "UrlInfo", required = false)
        var urlInfo: String? = null

        @get:Element(name = "Url", required = false)
        @set:Element(name = "Url", required = false)
        var url: String? = null
    }

    /**
     * All parts are optional child elements. The outer class's address properties read and write
     * these fields.
     */
    @Root(strict = false, name = "Address")
    class Address {
        @get:Element(name = "Street", required = false)
        @set:Element(name = "Street", required = false)
        var street: String? = null

        @get:Element(name = "City", required = false)
        @set:Element(name = "City", required = false)
        var city: String? = null

        @get:Element(name = "ZipCode", required = false)
        @set:Element(name = "ZipCode", required = false)
        var zipCode: String? = null

        @get:Element(name = "Region", required = false)
        @set:Element(name = "Region", required = false)
        var region: String? = null

        @get:Element(name = "Country", required = false)
        @set:Element(name = "Country", required = false)
        var country: String? = null

        @get:Element(name = "AddressInfo", required = false)
        @set:Element(name = "AddressInfo", required = false)
        var addressInfo: String? = null
    }

    /**
     * LocationType and the coordinates are attributes, while street, region, country and info are
     * child elements.
     */
    @Root(strict = false, name = "Location")
    class Location {

        @Root(strict = false, name = "LocationType")
        enum class LocationType {
            LOC_HOME,

            LOC_STORE,

            LOC_EVENT,

            LOC_CAMPAIGN
        }

        @get:Attribute(name = "LocationType", required = false)
        @set:Attribute(name = "LocationType", required = false)
        var locationType: LocationType = LocationType.LOC_HOME

        @get:Element(name = "Street", required = false)
        @set:Element(name = "Street", required = false)
        var street: String? = null

        @get:Element(name = "Region", required = false)
        @set:Element(name = "Region", required = false)
        var region: String? = null

        @get:Element(name = "Country", required = false)
        @set:Element(name = "Country", required = false)
        var coutry: String? = null

        @get:Element(name = "AddressInfo", required = false)
        @set:Element(name = "AddressInfo", required = false)
        var addressInfo: String? = null

        /**
         * Longitude and latitude default to 0.0 when the attributes are absent, so a missing
         * position reads the same as the coordinate 0, 0.
         */
        @get:Attribute(name = "Long", required = false)
        @set:Attribute(name = "Long", required = false)
        var longitude: Double = 0.0

        @get:Attribute(name = "Lat", required = false)
        @set:Attribute(name = "Lat", required = false)
        var latitude: Double = 0.0

        /**
         * Distance in kilometres as a whole number. It is 0 when the attribute is missing.
         */
        @get:Attribute(name = "MaxDistanceInKM", required = false)
        @set:Attribute(name = "MaxDistanceInKM", required = false)
        var maxDistance: Int = 0

        @get:Attribute(name = "PlacesRef", required = false)
        @set:Attribute(name = "PlacesRef", required = false)
        var placesRef: String? = null

        @get:Attribute(name = "LocationName", required = false)
        @set:Attribute(name = "LocationName", required = false)
        var locationName: String? = null

    }

    /**
     * Provider has a non-null default string, so it is written even when never set. Active
     * defaults to false.
     */
    @Root(strict = false, name = "PaymentDetails")
    class PaymentDetails {
        @get:Attribute(name = "Provider", required = false)
        @set:Attribute(name = "Provider", required = false)
        var provider: String = "Stripe"

        @get:Attribute(name = "CustomerId", required = false)
        @set:Attribute(name = "CustomerId", required = false)
        var customerId: String? = null

        @get:Attribute(name = "Active", required = false)
        @set:Attribute(name = "Active", required = false)
        var active = false
    }

    @Root(strict = false, name = "InfoElement")
    class InfoElement {
        @get:Text
        @set:Text
        var value: String? = null

        @get:Attribute(name = "Key", required = false)
        @set:Attribute(name = "Key", required = false)
        var key: String? = null
    }

    /**
     * RewardRule and the point counts are child elements, while RewardKey and RewardType are
     * attributes.
     */
    @Root(strict = false, name = "Reward")
    class Reward {
        @get:Element(name = "RewardRule", required = false)
        @set:Element(name = "RewardRule", required = false)
        var rewardRule: String? = null

        @Root(strict = false, name = "RewardType")
        enum class RewardType {
            RWD_NONE,

            RWD_WATCH_ONLY,

            RWD_WATCH_AND_PICKUP,

            RWD_PICKUP_ONLY
        }

        @get:Attribute(name = "RewardKey", required = false)
        @set:Attribute(name = "RewardKey", required = false)
        var rewardKey: String? = null

        /**
         * An absent RewardType attribute yields RWD_WATCH_AND_PICKUP, not RWD_NONE.
         */
        @get:Attribute(name = "RewardType", required = false)
        @set:Attribute(name = "RewardType", required = false)
        var rewardType: RewardType = RewardType.RWD_WATCH_AND_PICKUP

        @get:Element(name = "WatchPoints", required = false)
        @set:Element(name = "WatchPoints", required = false)
        var watchPoints: Int = 0

        @get:Element(name = "PickupPoints", required = false)
        @set:Element(name = "PickupPoints", required = false)
        var pickupPoints: Int = 0

        @get:Element(name = "TotalWatchPoints", required = false)
        @set:Element(name = "TotalWatchPoints", required = false)
        var totalWatchPoints: Int = 0

        @get:Element(name = "TotalPickupPoints", required = false)
        @set:Element(name = "TotalPickupPoints", required = false)
        var totalPickupPoints: Int = 0

        /**
         * Defaults to 1 rather than 0 when the element is missing.
         */
        @get:Element(name = "MaxWatchesPerUser", required = false)
        @set:Element(name = "MaxWatchesPerUser", required = false)
        var maxWatchesPerUser: Int = 1
    }

    /**
     * Appends even when an image of the same type already exists. Creating the list inside the
     * lock means two threads adding the first image cannot each install a separate list and lose
     * one entry.
     */
    fun addImage(imageRef: ImageRef) {
        synchronized(contentMutex) {
            if (images == null) {
                images = ArrayList()
            }
            images!!.add(imageRef)
        }
    }

    fun addUrl(urlRef: UrlRef) {
        synchronized(contentMutex) {
            if (urls == null)
                urls = ArrayList()

            urls!!.add(urlRef)
        }
    }

    fun addVideo(videoRef: VideoRef) {
        synchronized(contentMutex) {
            if (videos == null) {
                videos = ArrayList()
            }
            videos!!.add(videoRef)
        }
    }

    fun addLocation(location: Location) {
        synchronized(contentMutex) {
            if (locations == null) {
                locations = ArrayList()
            }
            locations!!.add(location)
        }
    }

    /**
     * Returns the first video of the given type. If none exists and create is true, it appends a
     * new VideoRef with only the type set and returns that; otherwise it returns null. The search
     * and the append happen under one lock, so two callers asking with create cannot both add an
     * entry for the same type.
     */
    fun videoElementForType(type: VideoRef.VideoType, create: Boolean): VideoRef? {
        synchronized(contentMutex) {
            if (videos != null)
                for (v in videos!!) {
                    if (v.videoType == type) {
                        return v
                    }
                }
            if (create) {
                val v = VideoRef()
                v.videoType = type
                if (videos == null) {
                    videos = ArrayList()
                }
                videos!!.add(v)
                return v
            }
            return null
        }
    }

    /**
     * Same find-or-create contract as videoElementForType, applied to urls.
     */
    fun urlElementForType(type: UrlRef.UrlType, create: Boolean): UrlRef? {
        synchronized(contentMutex) {
            if (urls != null) {
                for (u in urls!!) {
                    if (u.urlType == type) {
                        return u
                    }
                }
            }
            if (create) {
                val u = UrlRef()
                u.urlType = type
                if (urls == null) {
                    urls = ArrayList()
                }

                urls!!.add(u)
                return u
            }

            return null
        }
    }

    /**
     * Removes only the first UrlRef of the type and reports whether one was found. Removing inside
     * the for-each is allowed here only because the method returns straight after; iterating on
     * after remove() on an ArrayList would throw ConcurrentModificationException.
     */
    fun removeUrlElementForType(type: UrlRef.UrlType): Boolean {
        synchronized(contentMutex) {
            if (urls != null) {
                for (u in urls!!) {
                    if (u.urlType == type) {
                        urls!!.remove(u)
                        return true
                    }
                }
            }

            return false
        }
    }

    /**
     * Same first-match removal as removeUrlElementForType, applied to videos. It returns false
     * when the list is null or holds no entry of that type.
     */
    fun removeVideoElementForType(type: VideoRef.VideoType): Boolean {
        synchronized(contentMutex) {
            if (videos != null) {
                for (v in videos!!) {
                    if (v.videoType == type) {
                        videos!!.remove(v)
                        return true
                    }
                }
            }
            return false
        }
    }

    fun removeLocationElementForType(type: Location.LocationType): Boolean {
        synchronized(contentMutex) {
            if (locations != null) {
                for (l in locations!!) {
                    if (l.locationType == type) {
                        locations!!.remove(l)
                        return true
                    }
                }
            }

            return false
        }
    }

    /**
     * Find-or-create for locations. With create set, a new Location with only its type set is
     * appended to the end of the list.
     */
    fun locationElementForType(type: Location.LocationType, create: Boolean): Location? {
        synchronized(contentMutex) {
            if (locations != null)
                for (l in locations!!) {
                    if (l.locationType == type) {
                        return l
                    }
                }
            if (create) {
                val l = Location()
                l.locationType = type
                if (locations == null) {
                    locations = ArrayList()
                }
                locations!!.add(l)
                return l
            }
            return null
        }
    }

    /**
     * Like the other lookups, the newly created ImageRef carries only its type. The caller is
     * expected to fill in the key and size on the returned object.
     */
    fun imageElementForType(type: ImageRef.ImageType, create: Boolean): ImageRef? {
        synchronized(contentMutex) {
            if (images != null) {
                for (i in images!!) {
                    if (i.imageType == type) {
                        return i
                    }
                }
            }

            if (create) {
                val i = ImageRef()
                i.imageType = type
                if (images == null) {
                    images = ArrayList()
                }

                images?.add(i)
                return i
            }

            return null
        }
    }

    /**
     * Never creates an entry. It returns null both when no image has this type and when the first
     * such image has no key.
     */
    fun imageKeyForType(type: ImageRef.ImageType): String? {
        val ref = imageElementForType(type, false)
        return ref?.imageKey
    }

    /**
     * Never creates an entry. It returns null when no video of this type exists or when the first
     * one has no key.
     */
    fun videoKeyForType(type: VideoRef.VideoType): String? {
        val ref = videoElementForType(type, false)
        return ref?.videoKey
    }

    /**
     * Removes the first ImageRef whose imageKey matches [key].
     */
    fun removeImageForKey(key: String) {
        synchronized(contentMutex) {
            // A null list means there is nothing to remove, so the method returns inside the lock.
            // The list iterator allows safe removal while walking the list.
            val iter = images?.listIterator() ?: return

            while (iter.hasNext()) {
                val ref = iter.next()

                if (ref.imageKey == key) {
                    iter.remove()
                    // Stops after the first hit, so later images that share the same key remain.
                    break
                }
            }
        }
    }

    /**
     * Works on the snapshot list from imageElementsForType, then removes each entry by its key.
     * Each removal takes the lock separately, so the whole operation is not atomic. Images of this
     * type whose imageKey is null are skipped and stay in the list.
     */
    fun removeImagesForType(type: ImageRef.ImageType) {
        val refs = imageElementsForType(type)
        if (refs != null) {
            for (ref in refs) {
                val key: String? = ref.imageKey
                if (key != null)
                    removeImageForKey(key)
            }
        }
    }

    /**
     * Returns null when no image list exists yet, and an empty list when images exist but none has
     * this type. The result is a new list, so the caller can iterate it after the lock is released
     * without being affected by later adds or removals.
     */
    fun imageElementsForType(imageType: ImageRef.ImageType): ArrayList<ImageRef>? {
        synchronized(contentMutex) {
            val list = ArrayList<ImageRef>()
            if (images == null)
                return null

            for (i in images!!) {
                if (i.imageType == imageType) {
                    list.add(i)
                }
            }

            return list
        }
    }

    /**
     * Matches on the InfoElement key and returns the first hit. With create set, it appends a new
     * entry whose value is still null.
     */
    fun infoElementForKey(key: String, create: Boolean): InfoElement? {
        if (infoElements != null)
            for (ie in infoElements!!) {
                if (ie.key == key) {
                    return ie
                }
            }
        if (create) {
            val ie = InfoElement()
            ie.key = key
            if (infoElements == null) {
                infoElements = ArrayList()
            }
            infoElements!!.add(ie)
            return ie
        }
        return null
    }

    /**
     * Lock object shared by the add, lookup and remove helpers above. The public list properties
     * can still be read or replaced directly without taking it.
     */
    private val contentMutex = Any()

    /**
     * inline = true writes each entry as a UrlRef element directly under the root, with no
     * wrapping list element. When no UrlRef is present, the list stays null.
     */
    @get:ElementList(entry = "UrlRef", required = false, inline = true)
    @set:ElementList(entry = "UrlRef", required = false, inline = true)
    var urls: ArrayList<UrlRef>? = null

    @get:ElementList(entry = "ImageRef", required = false, inline = true)
    @set:ElementList(entry = "ImageRef", required = false, inline = true)
    var images: ArrayList<ImageRef>? = null

    @get:ElementList(entry = "VideoRef", required = false, inline = true)
    @set:ElementList(entry = "VideoRef", required = false, inline = true)
    var videos: ArrayList<VideoRef>? = null

    /**
     * Each tag is written as a Tag element holding a plain string. No helper in this class manages
     * this list.
     */
    @get:ElementList(entry = "Tag", required = false, inline = true)
    @set:ElementList(entry = "Tag", required = false, inline = true)
    var tags: ArrayList<String>? = null

    @get:ElementList(entry = "Location", required = false, inline = true)
    @set:ElementList(entry = "Location", required = false, inline = true)
    var locations: ArrayList<Location>? = null

    @get:ElementList(entry = "InfoElement", required = false, inline = true)
    @set:ElementList(entry = "InfoElement", required = false, inline = true)
    var infoElements: ArrayList<InfoElement>? = null

    @get:Attribute(name = "CommentId", required = false)
    @set:Attribute(name = "CommentId", required = false)
    var commentId: String? = null

    /**
     * Stays null until parsed or until one of the address properties below is assigned.
     */
    @get:Element(name = "Address", required = false)
    @set:Element(name = "Address", required = false)
    var address: Address? = null

    /**
     * Reading returns null without creating an Address. Any assignment, even of null, creates an
     * empty Address first, so afterwards an Address element is written.
     */
    var region: String?
        get() = if (address == null) null else address!!.region
        set(region) {
            if (address == null)
                address = Address()
            address!!.region = region
        }

    /**
     * Same lazy Address creation as region, applied to the Country child element.
     */
    var country: String?
        get() = if (address == null) null else address!!.country
        set(country) {
            if (address == null)
                address = Address()
            address!!.country = country
        }

    /**
     * Same lazy Address creation as region, applied to the City child element.
     */
    var city: String?
        get() = if (address == null) null else address!!.city
        set(city) {
            if (address == null)
                address = Address()
            address!!.city = city
        }

    /**
     * Same lazy Address creation as region, applied to the AddressInfo child element.
     */
    var addressInfo: String?
        get() = if (address == null) null else address!!.addressInfo
        set(addressInfo) {
            if (address == null)
                address = Address()
            address!!.addressInfo = addressInfo
        }

    /**
     * Same lazy Address creation as region, applied to the ZipCode child element.
     */
    var zipCode: String?
        get() = if (address == null) null else address!!.zipCode
        set(zipCode) {
            if (address == null)
                address = Address()
            address!!.zipCode = zipCode
        }

}
