/*
 * Models a loyalty vendor that is read from and written to XML through Simple XML annotations,
 * filled from and exported to a dictionary with "Company..." keys, and created, updated, deleted
 * and fetched through C2CallServiceMediator. Vendor photos are kept as bitmaps in vImages, and
 * their uploaded media keys sit in imageKeys at the same index; the logo bitmap is kept in vLogo.
 * saveVendor(handler) checks shouldUploadImages() first, runs uploadImages() when something is
 * pending, and sends the XML only after the uploads report back. A companion map caches vendors by
 * id and is updated by create, update, delete, vendorFromProperties() and vendorWithId().
 */
package com.belmevia.sdk.pub.scloyalty

import android.graphics.Bitmap
import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.lib.util.Xml
import com.belmevia.sdk.pub.comments.SCComments
import com.belmevia.sdk.pub.core.SCProfileHandler
import com.belmevia.sdk.pub.richmessage.SCContentUploader
import com.belmevia.sdk.pub.storage.SCContentLoader
import com.belmevia.sdk.pub.storage.SCContentLoaderListener
import com.belmevia.sdk.pub.storage.SCImageLoader
import com.belmevia.sdk.service.mediator.C2CallServiceMediator
import com.belmevia.sdk.thirdparty.amazon.AwsBucket
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * With strict = false, Simple XML skips XML elements and attributes that have no matching property
 * here instead of failing the read.
 */
@Root(name = "C2Vendor", strict = false)
class SCVendor : SCLoyaltyBase() {
    /**
     * Result of the last saveVendor() call: 0 means success, -3 means the XML could not be built
     * or the create or update got no usable response.
     */
    var errorCode: Int = 0

    /**
     * Set together with errorCode by saveVendor(). On a failed create it takes the response
     * comment, or "Unknown Error" when there is none.
     */
    var errorDescription: String? = null

    /**
     * The value behind companyType. The getter and setter of companyType translate between this
     * enum and the dictionary strings.
     */
    @get:Attribute(name = "VendorType", required = false)
    @set:Attribute(name = "VendorType", required = false)
    var vendorType: VendorType = VendorType.VND_SINGLE_STORE

    @get:Attribute(name = "ReferralCode", required = false)
    @set:Attribute(name = "ReferralCode", required = false)
    var referralCode: String? = null

    @get:Attribute(name = "AffiliateId", required = false)
    @set:Attribute(name = "AffiliateId", required = false)
    var affiliateId: String? = null

    @get:Attribute(name = "AppId", required = false)
    @set:Attribute(name = "AppId", required = false)
    var appId: String? = null

    @get:Attribute(name = "Confirmed", required = false)
    @set:Attribute(name = "Confirmed", required = false)
    var confirmed: Boolean = false

    @get:Attribute(name = "TestMode", required = false)
    @set:Attribute(name = "TestMode", required = false)
    var testMode: Boolean = false

    @get:Attribute(name = "DBTStamp", required = false)
    @set:Attribute(name = "DBTStamp", required = false)
    var dbTStamp: String? = null

    @get:Element(name = "ConfirmDate", required = false)
    @set:Element(name = "ConfirmDate", required = false)
    var confirmDate: Long = 0

    @get:Element(name = "RegisterDate", required = false)
    @set:Element(name = "RegisterDate", required = false)
    var registerDate: String? = null

    /**
     * Created on demand by the ownerId, ownerName, ownerFirstname, ownerPhone and ownerEmail
     * setters, so those properties return null until one of them has been set.
     */
    @get:Element(name = "Owner", required = false)
    @set:Element(name = "Owner", required = false)
    var owner: Owner? = null

    /**
     * The inline list is written as repeated PaymentDetails elements directly under C2Vendor, with
     * no wrapping element.
     */
    @get:ElementList(entry = "PaymentDetails", inline = true, required = false)
    @set:ElementList(entry = "PaymentDetails", inline = true, required = false)
    var paymentDetails: ArrayList<SCLoyaltyBase.PaymentDetails>? = null

    @get:Attribute(name = "VendorId", required = false)
    @set:Attribute(name = "VendorId", required = false)
    var vendorId: String? = null

    @get:Attribute(name = "VendorName", required = false)
    @set:Attribute(name = "VendorName", required = false)
    var vendorName: String? = null

    @get:Attribute(name = "VendorEmail", required = false)
    @set:Attribute(name = "VendorEmail", required = false)
    var vendorEmail: String? = null

    @get:Element(name = "VendorDescription", required = false)
    @set:Element(name = "VendorDescription", required = false)
    var vendorDescription: String? = null

    @get:Element(name = "ProductsDescription", required = false)
    @set:Element(name = "ProductsDescription", required = false)
    var productsDescription: String? = null

    @get:Attribute(name = "BusinessSection", required = false)
    @set:Attribute(name = "BusinessSection", required = false)
    var businessSection: String? = null

    @get:Element(name = "OpeningHours", required = false)
    @set:Element(name = "OpeningHours", required = false)
    var openingHours: String? = null

    @get:Element(name = "PhoneNumber", required = false)
    @set:Element(name = "PhoneNumber", required = false)
    var phoneNumber: String? = null

    /**
     * Media keys of uploaded vendor images, at the same index as their bitmap in vImages. While an
     * upload runs, its slot holds "placeholder" until the real key arrives.
     */
    private var imageKeys: ArrayList<String>? = null

    /**
     * Vendor image bitmaps. Entries at an index of imageKeys.size or above have not been uploaded
     * yet, and shouldUploadImages() compares the two sizes to detect them.
     */
    private var vImages: ArrayList<Bitmap>? = null


    private val mutex = "MUTEX"

    /**
     * The casts need each value to be of the listed type or absent; a value of another type throws
     * ClassCastException. Only VendorId, CompanyType, ReferralCode and the coordinates are left
     * alone when missing. Every other field, the name and description included, is overwritten,
     * with null when its key is absent.
     */
    fun setVendorData(properties: HashMap<String, Any>) {
        val vId = properties["VendorId"] as String?
        val vName = properties["CompanyName"] as String?
        val vPhone = properties["CompanyPhoneNumber"] as String?
        val vBusiness = properties["CompanyBusinessSection"] as String?
        val vCompanyType = properties["CompanyType"] as String?
        val vReferralCode = properties["ReferralCode"] as String?
        val vCity = properties["CompanyCity"] as String?
        val vAddress = properties["CompanyAddress"] as String?
        val vCountry = properties["CompanyCountry"] as String?
        val vDescription = properties["CompanyDescription"] as String?
        val vEmail = properties["CompanyEmail"] as String?
        val vImages = (properties["CompanyImages"] as? ArrayList<*>)?.filterIsInstance<Bitmap>()
        // From CompanyImages, only entries that are Bitmaps are kept; anything else in that list
        // is silently dropped.
        val vLogo = properties["CompanyLogo"] as Bitmap?
        val vLat = properties["CompanyLatitude"] as Double?
        val vLon = properties["CompanyLongitude"] as Double?
        val vShopUrl = properties["CompanyOnlineShopURL"] as String?
        val vOpeningHours = properties["CompanyOpeningHours"] as String?
        val vProductsDesc = properties["CompanyProductService"] as String?
        val vWebsiteUrl = properties["CompanyWebsite"] as String?
        val vAgreedToShare =
                if (java.lang.Boolean.parseBoolean(properties["AgreedToShareInfo"]?.toString())) java.lang.Boolean.TRUE else java.lang.Boolean.FALSE

        // An id that is already set survives when the map has none. A vendor that was created
        // keeps its id, so a later saveVendor() updates it instead of creating a new one.
        if (vId != null)
            vendorId = vId

        vendorName = vName
        phoneNumber = vPhone
        businessSection = vBusiness

        if (vCompanyType != null) {
            // Goes through the companyType setter, so an unrecognised string becomes
            // VND_CHAIN_STORE.
            companyType = vCompanyType
        }
        if (vReferralCode != null) {
            referralCode = vReferralCode
        }

        // Owner fields come from the signed-in profile, not from the map. Without a profile the
        // existing owner stays as it is.
        val profile = SCProfileHandler.instance().profile

        if (profile != null) {
            ownerId = profile.id
            ownerEmail = profile.email
            ownerFirstname = profile.firstName
            ownerName = profile.lastName
            ownerPhone = profile.ownNumber
        }
        // The store location is named after the company, so both carry the same name.
        storeLocationName = vName

        if (vLat != null)
            storeLocationLatitude = vLat
        if (vLon != null)
            storeLocationLongitude = vLon

        city = vCity
        addressInfo = vAddress
        country = vCountry
        vendorDescription = vDescription
        vendorEmail = vEmail
        shopUrl = vShopUrl
        websiteUrl = vWebsiteUrl
        openingHours = vOpeningHours
        productsDescription = vProductsDesc
        agreedToShareInfo = vAgreedToShare

        // Clears every existing photo reference and both image lists first. That way each bitmap
        // from the map counts as not uploaded, and the next save uploads all of them.
        removeAllVendorImages()
        //Company Images
        if (vImages != null)
            // Copied into a new list, so later changes through addVendorImage() do not touch the
            // list the caller got from filterIsInstance.
            this.vImages = ArrayList(vImages)

        //Logo
        val imgRef = imageElementForType(SCLoyaltyBase.ImageRef.ImageType.IMG_LOGO, false)

        if (imgRef != null) {
            // Dropping the old logo key makes shouldUploadImages() see a missing logo key, so the
            // next save uploads the logo. When the logo reference has no key, the method returns
            // here and vLogo keeps its previous value.
            val imgKey = imgRef.imageKey ?: return

            removeImageForKey(imgKey)
        }
        this.vLogo = vLogo
    }

    /**
     * Works as the reverse of setVendorData() with the same keys. Optional values appear only when
     * non-null. CompanyType, both coordinates (0.0 when there is no store location) and
     * AgreedToShareInfo are always present. Reading vendorImages() and vendorLogo can start image
     * loads as a side effect.
     */
    fun vendorDictionary(): HashMap<String, Any?> {
        val data = HashMap<String, Any?>()

        if (vendorName != null) {
            data["CompanyName"] = vendorName
        }
        if (vendorId != null) {
            data["VendorId"] = vendorId
        }
        if (phoneNumber != null) {
            data["CompanyPhoneNumber"] = phoneNumber
        }
        if (businessSection != null) {
            data["CompanyBusinessSection"] = businessSection
        }
        data["CompanyType"] = companyType
        if (referralCode != null) {
            data["ReferralCode"] = referralCode
        }
        if (city != null) {
            data["CompanyCity"] = city
        }
        if (addressInfo != null) {
            data["CompanyAddress"] = addressInfo
        }
        if (country != null) {
            data["CompanyCountry"] = country
        }
        if (vendorDescription != null) {
            data["CompanyDescription"] = vendorDescription
        }
        if (vendorEmail != null) {
            data["CompanyEmail"] = vendorEmail
        }

        // May build vImages and imageKeys from stored image references if no bitmaps are held yet;
        // see vendorImages().
        val vImages = vendorImages()

        if (vImages != null) {
            data["CompanyImages"] = vImages
        }
        val logo = vendorLogo
        if (logo != null) {
            data["CompanyLogo"] = logo
        }
        val shop = shopUrl
        if (shop != null) {
            data["CompanyOnlineShopURL"] = shop
        }
        if (openingHours != null) {
            data["CompanyOpeningHours"] = openingHours
        }
        if (productsDescription != null) {
            data["CompanyProductService"] = productsDescription
        }
        val website = websiteUrl
        if (website != null) {
            data["CompanyWebsite"] = website
        }
        data["CompanyLatitude"] = storeLocationLatitude
        data["CompanyLongitude"] = storeLocationLongitude
        data["AgreedToShareInfo"] = agreedToShareInfo
        return data
    }

    /**
     * Asynchronous save. When images are pending, its return value is that of uploadImages() and
     * the real save runs in transferCompleted(). Otherwise the save runs on a new thread and this
     * returns true at once. In both cases resultHandler is called from a background callback or
     * thread, not from the caller's thread.
     */
    fun saveVendor(resultHandler: SCLoyaltyBase.APIResultHandler?): Boolean {
        if (shouldUploadImages()) {
            //Wait for media URLs to be ready
            return uploadImages(object : SCLoyaltyBase.MediaTransferHandler {
                // An upload failure is passed on and the vendor XML is not sent at all.
                override fun transferFailed(errorCode: Int, reason: String?) {
                    resultHandler?.apiResultError(errorCode, reason)
                }

                override fun transferCompleted() {
                    // By this point the upload callbacks have added the new ImageRefs, so the XML
                    // being sent includes the uploaded media keys.
                    val res = saveVendor()
                    if (res) {
                        resultHandler?.apiResultSuccess()

                    } else {
                        resultHandler?.apiResultError(errorCode, errorDescription)
                    }
                }
            })

        } else {
            val vendor = this
            Thread(Runnable {
                if (vendor.saveVendor()) {
                    resultHandler?.apiResultSuccess()

                } else {
                    resultHandler?.apiResultError(vendor.errorCode, vendor.errorDescription)
                }
            }).start()
            return true
        }
    }

    /**
     * Blocking save that makes a network call on the current thread. A null vendorId means create,
     * anything else means update. It returns true on success and otherwise leaves the reason in
     * errorCode and errorDescription.
     */
    fun saveVendor(): Boolean {
        errorCode = 0
        errorDescription = null

        // Serialises this object through the annotated getters, including the ImageRefs, locations
        // and URLs kept by SCLoyaltyBase.
        val xml = Xml.write(this)

        if (xml == null) {
            errorCode = -3
            errorDescription = "Error creating XML Data"

            return false
        }

        var isNew = false
        if (vendorId == null) {
            isNew = true
        }

        if (isNew) {
            val response = C2CallServiceMediator.getInstance().createVendor(xml)

            val vid = response?.getInfo("VendorId")

            // Success of a create is judged only by a VendorId in the response. Example: status 0
            // with no VendorId gives errorCode -3 because takeIf drops the 0, while status 12 with
            // no VendorId gives errorCode 12.
            if (vid == null) {
                errorCode = response?.statusCode?.takeIf { it != 0 } ?: -3
                errorDescription = response?.comment ?: "Unknown Error"
                return false
            }

            Ln.d("sc_loyalty", "createVendor: " + vid)

            // Storing the id means any later save of this object takes the update path.
            vendorId = vid

            vendorCache.put(vid, this)


            return true
        }

        val response = C2CallServiceMediator.getInstance().updateVendor(xml)

        // A missing response counts as status -3. Only status 0 is treated as success and
        // refreshes the cache entry.
        val status = response?.statusCode ?: -3
        errorCode = status
        errorDescription = response?.comment ?: "Unknown Error"

        if (status == 0) {
            val vid = vendorId
            if (vid != null)
                vendorCache.put(vid, this)
        }

        return status == 0
    }

    /**
     * Because && binds tighter than ||, this is true when there are more bitmaps than keys, or
     * when a logo bitmap is set but no logo key is stored. Example: 3 bitmaps and 1 key gives
     * true; 2 bitmaps, 2 keys and no logo gives false.
     */
    fun shouldUploadImages(): Boolean {
        val curNumUploadedImages = if (imageKeys == null) 0 else imageKeys!!.size
        val curNumInitialImages = if (vImages == null) 0 else vImages!!.size

        return curNumInitialImages > curNumUploadedImages || vLogo != null && this.imageKeyForType(SCLoyaltyBase.ImageRef.ImageType.IMG_LOGO) == null
    }

    /**
     * Starts one upload per pending vendor bitmap and one for the logo if it has no key yet, then
     * returns without waiting. mediaInfos tracks the bitmaps still in flight and is also the lock
     * the callbacks share. When it becomes empty, completionHandler is called exactly once. It
     * returns false as soon as no uploader can be built for a bitmap, and any uploads already
     * started keep running.
     */
    fun uploadImages(completionHandler: SCLoyaltyBase.MediaTransferHandler?): Boolean {
        val logo = vLogo
        val vImages = vImages
        // Created when missing, so the keys of these uploads are recorded.
        val imageKeys = imageKeys ?: ArrayList<String>().also { this.imageKeys = it }

        val mediaInfos = ArrayList<Any>()
        // Captured by every callback and changed only under the mediaInfos lock, so only the first
        // callback to empty the list notifies. Whether that callback succeeded or failed decides
        // which handler method runs.
        var notifiedCompletion = false
        val firstIndex: Int
        // firstIndex marks the first bitmap without a key. Example: 3 bitmaps and 1 key give
        // firstIndex 1, so two placeholders are added and bitmaps 1 and 2 are queued; with no
        // pending bitmaps firstIndex is -1.
        if (vImages != null && vImages.size > if (imageKeys == null) 0 else imageKeys.size) {
            val start = if (imageKeys == null) 0 else imageKeys.size
            firstIndex = start
            val numImages = vImages.size
            if (start < numImages) {
                for (i in start until numImages) {
                    val image = vImages[i]
                    // A placeholder per image keeps the size of imageKeys equal to vImages, so
                    // shouldUploadImages() does not count these images again; the upload then
                    // records the real key in its place.
                    imageKeys.add("placeholder")
                    mediaInfos.add(image)
                }
            }
        } else {
            firstIndex = -1
        }

        // Uses the same test as shouldUploadImages(). The logo goes into mediaInfos before any
        // upload starts, so an early image callback cannot find the list empty while the logo is
        // still waiting.
        if (logo != null && this.imageKeyForType(SCLoyaltyBase.ImageRef.ImageType.IMG_LOGO) == null) {
            mediaInfos.add(logo)

            val weakSelf = WeakReference(this)

            // Uploads go to the image bucket with a "c2vendor-" key prefix. The key is fixed
            // before the upload, and this lets the listener be registered by key.
            val uploader = SCContentUploader.contentUploaderForImage(logo, AwsBucket.Image, "c2vendor-")

            if (uploader == null) return false

            val key = uploader.predefinedKey

            if (key != null) {
                val loader = SCContentLoader.instance()
                loader.addListenerForPendingUploads(key, object : SCContentLoaderListener {
                    override fun contenDownloadSuccess(mediaKey: String, localUrl: File) {
                        val logoInfo = SCLoyaltyBase.ImageRef()

                        logoInfo.imageType = SCLoyaltyBase.ImageRef.ImageType.IMG_LOGO
                        logoInfo.imageKey = mediaKey
                        logoInfo.mediaWidth = logo.width
                        logoInfo.mediaHeight = logo.height

                        val vendor = weakSelf.get()

                        if (vendor != null) {
                            // Adds the logo reference with the key and size the upload produced,
                            // so imageKeyForType(IMG_LOGO) finds it from now on. The weak
                            // reference means a pending upload does not keep the vendor alive, and
                            // the reference is skipped if the vendor is gone.
                            vendor.addImage(logoInfo)
                        }
                        synchronized(mediaInfos) {
                            mediaInfos.remove(logo)

                            if (mediaInfos.size == 0 && !notifiedCompletion) {
                                notifiedCompletion = true

                                completionHandler?.transferCompleted()
                            }
                        }
                    }

                    // A failed logo upload adds no reference, so the logo stays pending and the
                    // next save tries it again.
                    override fun contentDownloadFailed(mediaKey: String, errorCode: Int, errorDescription: String) {
                        Ln.d("fc_media", "Content Upload failed: " + mediaKey + " / " + errorDescription)
                        synchronized(mediaInfos) {
                            mediaInfos.remove(logo)

                            if (mediaInfos.size == 0 && !notifiedCompletion) {
                                notifiedCompletion = true

                                completionHandler?.transferFailed(errorCode, errorDescription)
                            }
                        }
                    }

                    override fun contentDownloadProgress(mediaKey: String, progress: Int) {
                        Ln.d("fc_media", "uploadProgress: " + mediaKey + " / " + progress)
                    }
                }, true)

            }
            // Started only after the listener is registered under the predefined key.
            uploader.uploadContent()
        }

        // Every bitmap was queued in mediaInfos by the loop above before the first of these
        // uploads starts, so the completion count starts out complete.
        if (firstIndex != -1 && vImages != null) {
            val weakSelf = WeakReference(this)

            val numNotUploadedImages = vImages.size
            for (i in firstIndex until numNotUploadedImages) {
                val image = vImages[i]

                val uploader = SCContentUploader.contentUploaderForImage(image, AwsBucket.Image, "c2vendor-")

                if (uploader == null) return false

                val key = uploader.predefinedKey

                if (key != null) {
                    val loader = SCContentLoader.instance()
                    loader.addListenerForPendingUploads(key, object : SCContentLoaderListener {
                        override fun contenDownloadSuccess(mediaKey: String, localUrl: File) {
                            Ln.d("fc_media", "Content Upload Success: " + mediaKey)
                            // The loop index i is captured, so each callback writes into the slot
                            // its own bitmap reserved in imageKeys.
                            val imageInfo = SCLoyaltyBase.ImageRef()
                            imageInfo.imageType = SCLoyaltyBase.ImageRef.ImageType.IMG_OTHER
                            imageInfo.imageKey = mediaKey
                            imageInfo.mediaWidth = image.width
                            imageInfo.mediaHeight = image.height

                            val vendor = weakSelf.get()

                            synchronized(mediaInfos) {
                                // The key fills this image's slot; a slot dropped after a failed
                                // upload leaves the image pending for the next upload.
                                if (i < imageKeys.size) {
                                    imageKeys[i] = mediaKey
                                    if (vendor != null) {
                                        vendor.addImage(imageInfo)
                                    }
                                }
                                mediaInfos.remove(image)
                                if (mediaInfos.size == 0 && !notifiedCompletion) {
                                    notifiedCompletion = true
                                    completionHandler?.transferCompleted()
                                }
                            }
                        }

                        override fun contentDownloadFailed(mediaKey: String, errorCode: Int, errorDescription: String) {
                            Ln.d("fc_media", "Content Upload failed: " + mediaKey + " / " + errorDescription)
                            synchronized(mediaInfos) {
                                // Drops the keys from this image on, so these images are uploaded
                                // again by the next save.
                                while (imageKeys.size > i) {
                                    // Truncates from the end. Example: keys [k0, k1, placeholder]
                                    // with the failure at i 1 become [k0]; the ImageRef for k1 is
                                    // removed, and the placeholder has no ImageRef to remove.
                                    val oldKey = imageKeys.removeAt(imageKeys.size - 1)
                                    if (oldKey != "placeholder") weakSelf.get()?.removeImageForKey(oldKey)
                                }
                                mediaInfos.remove(image)
                                if (mediaInfos.size == 0 && !notifiedCompletion) {
                                    notifiedCompletion = true

                                    completionHandler?.transferFailed(errorCode, errorDescription)
                                }
                            }
                        }

                        override fun contentDownloadProgress(mediaKey: String, progress: Int) {
                            Ln.d("fc_media", "uploadProgress: " + mediaKey + " / " + progress)
                        }
                    }, true)
                }
                uploader.uploadContent()
            }
        }
        return true
    }


    /**
     * Starts a download for every stored image and video key that has no local file yet. It
     * returns true only if at least one download was needed. With nothing to download it returns
     * false, and completionHandler is never called.
     */
    fun loadVendorMedia(completionHandler: SCLoyaltyBase.MediaTransferHandler?): Boolean {

        val vImages = images
        val vVideos = videos

        val mediaKeys = ArrayList<String>()

        if (vImages != null) {
            for (image in vImages) {
                val imageKey = image.imageKey ?: continue

                if (SCContentLoader.instance().hasLocalFileForMediaKey(imageKey)) //already have the media locally
                    continue

                mediaKeys.add(imageKey)
            }
        }

        if (vVideos != null) {
            for (videoRef in vVideos) {
                val videoKey = videoRef.videoKey ?: continue

                if (SCContentLoader.instance().hasLocalFileForMediaKey(videoKey)) continue

                mediaKeys.add(videoKey)
            }
        }

        val hasPendingDownloads = !mediaKeys.isEmpty()

        // A separate copy counts what is still outstanding, so the loop can keep iterating
        // mediaKeys while callbacks remove entries. remove() drops one occurrence, so a key listed
        // twice needs two callbacks.
        val pendingCount = ArrayList(mediaKeys)

        for (mKey in mediaKeys) {

            val loader = SCContentLoader.instance()

            val res = loader.startDownloadForKey(mKey, object : SCContentLoaderListener {
                override fun contenDownloadSuccess(mediaKey: String, localUrl: File) {
                    synchronized(pendingCount) {
                        pendingCount.remove(mediaKey)
                        // As with uploads, the last callback to arrive decides between
                        // transferCompleted and transferFailed. An earlier failure is not reported
                        // if a success comes last.
                        if (pendingCount.isEmpty() && completionHandler != null) {
                            completionHandler.transferCompleted()
                        }
                    }
                }

                override fun contentDownloadFailed(mediaKey: String, errorCode: Int, errorDescription: String) {
                    synchronized(pendingCount) {
                        pendingCount.remove(mediaKey)
                        if (pendingCount.isEmpty() && completionHandler != null) {
                            completionHandler.transferFailed(errorCode, errorDescription)
                        }
                    }
                }

                override fun contentDownloadProgress(mediaKey: String, progress: Int) {

                }
            })

            // A download that could not be started counts as finished, so the handler can still
            // fire once the remaining downloads are done.
            if (res == false) {
                synchronized(pendingCount) {
                    pendingCount.remove(mKey)
                    if (pendingCount.isEmpty() && completionHandler != null) {
                        completionHandler.transferCompleted()
                    }
                }
            }
        }

        return hasPendingDownloads
    }

    /**
     * Only appends the bitmap; imageKeys is not touched. That makes vImages longer than imageKeys,
     * so shouldUploadImages() becomes true and the next save uploads it.
     */
    fun addVendorImage(image: Bitmap) {
        var vImages = this.vImages

        if (vImages == null) vImages = ArrayList()

        vImages.add(image)

        this.vImages = vImages
    }

    /**
     * Works on copies and assigns both lists at the end. The key at the same index is removed only
     * if that image was uploaded. Example: bitmaps [a, b, c] with keys [ka, kb]: removing a leaves
     * keys [kb] and drops the ka reference, while removing c leaves the keys as they are.
     */
    fun removeVendorImage(image: Bitmap) {
        val vImages = this.vImages
        val imageKeys = this.imageKeys
        var updImages: ArrayList<Bitmap>? = if (vImages == null) ArrayList() else ArrayList(vImages)
        var updKeys: ArrayList<String>? = if (imageKeys == null) ArrayList() else ArrayList(imageKeys)

        val idx = updImages!!.indexOf(image)
        if (idx != -1) {
            updImages.removeAt(idx)

            if (updKeys!!.size > idx) {
                val mediaKey = updKeys.removeAt(idx)

                removeImageForKey(mediaKey)
            }
        }

        this.vImages = updImages
        this.imageKeys = updKeys
    }

    /**
     * Removes the IMG_OTHER references from the images list in place through its iterator. Logo
     * and other reference types are kept. Both bitmap lists are cleared, so vendorImages()
     * rebuilds from the remaining references afterwards.
     */
    fun removeAllVendorImages() {
        val images = images
        if (images != null) {
            val iter = images.listIterator()
            while (iter.hasNext()) {
                val img = iter.next()
                if (img.imageType == SCLoyaltyBase.ImageRef.ImageType.IMG_OTHER) {
                    iter.remove()
                }

            }
        }

        vImages = null
        imageKeys = null
    }

    /**
     * Returns the held bitmaps if there are any. Otherwise it asks SCImageLoader for each
     * IMG_OTHER key at 1024 by 1024 and keeps only the images returned right away, adding each one
     * and its key together so both lists stay aligned. The listener does nothing, so an image that
     * arrives later is not added. Because vImages is now non-null, later calls return this
     * possibly shorter list.
     */
    fun vendorImages(): ArrayList<Bitmap>? {
        var vImages = this.vImages
        if (vImages != null)
            return vImages

        val imageRefs = imageElementsForType(SCLoyaltyBase.ImageRef.ImageType.IMG_OTHER)

        // When references exist but no bitmap comes back, an empty list is stored and returned
        // instead of null.
        if (imageRefs == null) return null

        vImages = ArrayList()
        var imageKeys = ArrayList<String>()

        for (imageRef in imageRefs) {
            val key = imageRef.imageKey

            if (key == null) continue

            val image = SCImageLoader.getInstance().getImageforKey(key, object : SCImageLoader.SCImageLoaderListener {
                override fun imageDownloadSuccess(mediaKey: String, image: Bitmap) {

                }

                override fun imageDownloadFailed(mediaKey: String, errorCode: Int, errorDescription: String?) {

                }

                override fun imageDownloadProgress(mediaKey: String, progress: Int) {

                }
            }, 1024, 1024)

            if (image == null) continue

            vImages.add(image)

            imageKeys.add(key)
        }

        this.vImages = vImages
        this.imageKeys = imageKeys

        return vImages
    }

    /**
     * Returns false without a network call when the vendor has no id. Otherwise it deletes on a
     * new thread and returns true at once. Only a C2LERR_Success status removes the vendor from
     * the cache, and resultHandler runs on that thread.
     */
    fun deleteVendor(resultHandler: SCLoyaltyBase.APIResultHandler?): Boolean {
        val vID = vendorId
        if (vID == null) return false

        Thread(Runnable {
            val response = C2CallServiceMediator.getInstance().deleteVendor(vID)

            if (response == null) {
                resultHandler?.apiResultError(SCLoyaltyBase.ErrorCode.C2LERR_InternalError.errorCode, "Unknown Error")
                return@Runnable
            }

            if (response.statusCode != SCLoyaltyBase.ErrorCode.C2LERR_Success.errorCode) {
                resultHandler?.apiResultError(response.statusCode, response.comment ?: "Unknown Error")
                return@Runnable
            }

            SCVendor.invalidateVendor(vID)

            resultHandler?.apiResultSuccess()

        }).start()

        return true
    }

    /**
     * Nested Owner element of the vendor XML. It is filled through the owner* properties of
     * SCVendor.
     */
    @Root(name = "Owner", strict = false)
    class Owner {
        @get:Element(name = "Firstname", required = false)
        @set:Element(name = "Firstname", required = false)
        var firstname: String? = null

        @get:Element(name = "Name", required = false)
        @set:Element(name = "Name", required = false)
        var name: String? = null

        @get:Element(name = "EMail", required = false)
        @set:Element(name = "EMail", required = false)
        var eMail: String? = null

        @get:Element(name = "Userid", required = false)
        @set:Element(name = "Userid", required = false)
        var userid: String? = null

        @get:Element(name = "PhoneNumber", required = false)
        @set:Element(name = "PhoneNumber", required = false)
        var phoneNumber: String? = null
    }

    @Root(name = "VendorType", strict = false)
    enum class VendorType {
        VND_SINGLE_STORE,
        VND_CHAIN_STORE,
        VND_ONLINE_STORE,
        VND_MULTI_STORE,
        VND_NO_STORE
    }

    var ownerId: String?
        get() {
            return if (owner == null) null else owner?.userid
        }
        set(ownId) {
            if (owner == null) {
                owner = Owner()
            }

            owner?.userid = ownId
        }

    var ownerName: String?
        get() {
            return if (owner == null) null else owner?.name
        }
        set(ownName) {
            if (owner == null) {
                owner = Owner()
            }

            owner?.name = ownName
        }

    var ownerFirstname: String?
        get() {
            return if (owner == null) null else owner?.firstname
        }
        set(ownFirstname) {
            if (owner == null) {
                owner = Owner()
            }

            owner?.firstname = ownFirstname
        }

    var ownerPhone: String?
        get() {
            return if (owner == null) null else owner?.phoneNumber
        }
        set(ownPhone) {
            if (owner == null) {
                owner = Owner()
            }

            owner?.phoneNumber = ownPhone
        }

    var ownerEmail: String?
        get() {
            return if (owner == null) null else owner?.eMail
        }
        set(ownEmail) {
            if (owner == null) {
                owner = Owner()
            }

            owner?.eMail = ownEmail
        }

    /**
     * Reads the store location without the create flag and returns 0.0 when there is none. The
     * setter asks with true and writes only if a location comes back. vendorDictionary() relies on
     * this 0.0 default.
     */
    var storeLocationLatitude: Double
        get() {
            val loc = locationElementForType(SCLoyaltyBase.Location.LocationType.LOC_STORE, false)
                    ?: return 0.0
            return loc.latitude
        }
        set(latitude) {
            val loc = locationElementForType(SCLoyaltyBase.Location.LocationType.LOC_STORE, true)
            if (loc != null)
                loc.latitude = latitude
        }

    var storeLocationLongitude: Double
        get() {
            val loc = locationElementForType(SCLoyaltyBase.Location.LocationType.LOC_STORE, false)
                    ?: return 0.0
            return loc.longitude
        }
        set(longitude) {
            val loc = locationElementForType(SCLoyaltyBase.Location.LocationType.LOC_STORE, true)
            if (loc != null)
                loc.longitude = longitude
        }

    var storeLocationName: String?
        get() {
            val loc = locationElementForType(SCLoyaltyBase.Location.LocationType.LOC_STORE, false)
                    ?: return null
            return loc.locationName
        }
        set(locationName) {
            val loc = locationElementForType(SCLoyaltyBase.Location.LocationType.LOC_STORE, true)
            if (loc != null)
                loc.locationName = locationName
        }

    /**
     * Setting null removes the URL_HOME element entirely instead of storing an empty URL. shopUrl
     * below does the same with URL_SHOP.
     */
    var websiteUrl:String?
        get() {
            val websiteUrl = urlElementForType(SCLoyaltyBase.UrlRef.UrlType.URL_HOME, false)
            return websiteUrl?.url
        }
        set(websiteUrl) {
            if (websiteUrl == null) {
                removeUrlElementForType(SCLoyaltyBase.UrlRef.UrlType.URL_HOME)
                return
            }

            val url = urlElementForType(SCLoyaltyBase.UrlRef.UrlType.URL_HOME, true)
            url?.url = websiteUrl
        }

    var shopUrl:String?
        get() {
        val shopUrl = urlElementForType(SCLoyaltyBase.UrlRef.UrlType.URL_SHOP, false)
        return shopUrl?.url
    }
        set(shopUrl) {
            if (shopUrl == null) {
                removeUrlElementForType(SCLoyaltyBase.UrlRef.UrlType.URL_SHOP)
                return
            }

            val url = urlElementForType(SCLoyaltyBase.UrlRef.UrlType.URL_SHOP, true)
            url?.url = shopUrl
        }

    /**
     * Stored as an info element keyed "AgreedToShareInfo" with the text "true" or "false".
     * parseBoolean returns true only for "true", ignoring case, so a missing element or any other
     * text reads as false.
     */
    var agreedToShareInfo:Boolean
        get() {
        val info = infoElementForKey("AgreedToShareInfo", false) ?: return false

        return java.lang.Boolean.parseBoolean(info.value)
    }
        set(agreedToShareInfo) {
            val info = infoElementForKey("AgreedToShareInfo", true)

            if (agreedToShareInfo) {
                info?.value="true"
            } else {
                info?.value = "false"
            }
        }

    /**
     * A logo bitmap set here without a stored logo key is what shouldUploadImages() and
     * uploadImages() treat as a pending logo upload.
     */
    internal var vLogo: Bitmap? = null


    /**
     * The getter loads the logo by its stored key at 1024 by 1024 when no bitmap is held, and
     * keeps whatever returns right away. A later successful download fills vLogo through a weak
     * reference. The setter removes all logo references, so a new logo is uploaded on the next
     * save.
     */
    var vendorLogo:Bitmap?
        get() {
            if (vLogo != null)
                return vLogo

            val vendorRef = imageKeyForType(SCLoyaltyBase.ImageRef.ImageType.IMG_LOGO)

            if (vendorRef == null) return null

            val weakSelf = WeakReference(this)

            vLogo = SCImageLoader.getInstance().getImageforKey(vendorRef, object : SCImageLoader.SCImageLoaderListener {

                override fun imageDownloadSuccess(mediaKey: String, image: Bitmap) {
                    val logo = weakSelf.get()
                    if (logo != null)
                        logo.vLogo = image
                }

                override fun imageDownloadFailed(mediaKey: String, errorCode: Int, errorDescription: String?) {

                }

                override fun imageDownloadProgress(mediaKey: String, progress: Int) {

                }
            }, 1024, 1024)

            return vLogo
        }
        set(image) {
            vLogo = image
            removeImagesForType(SCLoyaltyBase.ImageRef.ImageType.IMG_LOGO)
        }
    /**
     * Maps vendorType to a dictionary string. Both VND_CHAIN_STORE and VND_SINGLE_STORE read as
     * "LocalStore". The setter maps "LocalStore" to VND_SINGLE_STORE and any unknown string to
     * VND_CHAIN_STORE. Example: setting "Shop" gives VND_CHAIN_STORE, which then reads back as
     * "LocalStore".
     */
    var companyType:String
        get() {
            if (vendorType == VendorType.VND_CHAIN_STORE)
                return "LocalStore"

            if (vendorType == VendorType.VND_ONLINE_STORE)
                return "OnlineShop"

            if (vendorType == VendorType.VND_SINGLE_STORE)
                return "LocalStore"
            if (vendorType == VendorType.VND_NO_STORE)
                return "NoStore"

            if (vendorType == VendorType.VND_MULTI_STORE)
                return "LocalOnline"

            return "LocalStore"
        }
        set(companyType) {

            when (companyType) {
                "OnlineShop" -> vendorType = VendorType.VND_ONLINE_STORE
                "LocalStore" -> vendorType = VendorType.VND_SINGLE_STORE
                "NoStore" -> vendorType = VendorType.VND_NO_STORE
                "LocalOnline" -> vendorType = VendorType.VND_MULTI_STORE
                else -> vendorType = VendorType.VND_CHAIN_STORE
            }
        }


    companion object {

        /**
         * Shared by all instances and keyed by vendor id. It holds the same objects callers use,
         * so changes to a cached vendor show up for anyone who got it from vendorWithId().
         */
        private val vendorCache = ConcurrentHashMap<String, SCVendor>()

        fun invalidateVendor(vendorId: String) {
            vendorCache.remove(vendorId)
        }

        /**
         *
         * @param properties  Should be a dictionary with data for the vendor object
         * @return  a new instance of SCVendor initialized with the specified data.
         * This method should only be used when the current user is the owner of the vendor, as the returned vendor object is in local memory
         * and wasn't retrieved from the server.
         */
        fun vendorFromProperties(properties: HashMap<String, Any>): SCVendor {
            val v = SCVendor()

            v.setVendorData(properties)

            val vid = v.vendorId
            if (vid != null) vendorCache.put(vid, v)

            return v
        }

        /**
         * @param vendorId  Unique identifier for the vendor
         * @param retrieveFromServer  Specifies whether the vendor data should be retrieved from the server
         * or if a cached copy of the vendor data should be returned
         * @return  An SCVendor object with the vendor data, or null if it could not be retrieved.
         */
        @Throws(InterruptedException::class)
        fun vendorWithId(vendorId: String, retrieveFromServer: Boolean): SCVendor? {
            if (!retrieveFromServer) {
                val v = vendorCache.get(vendorId)
                if (v != null) return v
            }

            var xml: String? = null
            val mutex = Object()
            Thread(Runnable {
                xml = C2CallServiceMediator.getInstance().getVendor(vendorId)

                synchronized(mutex) {
                    mutex.notify()
                }
            }).start()

            // The null check under the lock avoids waiting the full 15 seconds when the fetch
            // thread has already set xml and notified before this point.
            synchronized(mutex) {
                if (xml == null)
                    mutex.wait(15000)
            }

            val vendorXml = xml ?: return null

            val v = Xml.read(SCVendor::class.java, vendorXml)

            if (v != null) {
                // The fetched vendor replaces any cached object for this id. When it carries a
                // comment id, that id is registered with SCComments and a comment load is started.
                vendorCache.put(vendorId, v)
                val commentId = v.commentId
                if (commentId != null) {
                    SCComments.getInstance().addCommentForVendor(vendorId, commentId)
                    SCComments.getInstance().loadCommentsForVendor()
                }
            }


            return v
        }
    }
}
