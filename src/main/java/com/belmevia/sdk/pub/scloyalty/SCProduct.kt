/*
 * Models a loyalty-catalog product read from XML with Simple XML, and fetches products, seller
 * checks and product media. The companion's shared productMap caches each parsed product by
 * productId. The two list calls and loadProduct fill it, and loadProduct reads it first unless
 * forceRefresh is set. loadProductMediaWithCompletionHandler starts downloads for image and video
 * keys that have no local file, and fires its handler once the last one finishes. Server calls run
 * on a new thread and answer through their handlers there, while a cache hit in loadProduct can
 * answer before the call returns.
 */
package com.belmevia.sdk.pub.scloyalty

import android.graphics.Bitmap
import com.belmevia.sdk.lib.util.Xml
import com.belmevia.sdk.pub.storage.SCContentLoader
import com.belmevia.sdk.pub.storage.SCContentLoaderListener
import com.belmevia.sdk.pub.storage.SCImageLoader
import com.belmevia.sdk.service.mediator.C2CallServiceMediator
import java.io.File
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * strict = false lets the parser skip XML elements and attributes that have no matching field, and
 * every field is optional, so absent values keep their initializers.
 */
@Root(name = "C2Product", strict = false)
class SCProduct : SCLoyaltyBase() {

    /**
     * Simple XML matches enum values to the XML text by constant name, so the text must spell a
     * constant exactly.
     */
    @Root(name = "ProductType", strict = false)
    enum class ProductType(s: String) {
        PT_Physical("PT_Physical"), PT_Virtual("PT_Virtual"), PT_Voucher(
            "PT_Voucher"
        ),
        PT_Ticket("PT_Ticket"), PT_Voyage("PT_Voyage");
    }

    @Root(name = "C2ProductVendorType", strict = false)
    enum class ProductVendorType(s: String) {
        VT_QNET("VT_QNET"), VT_MATI("VT_MATI"), VT_BIOGETICA("VT_BIOGETICA"),
        VT_OLIVE("VT_OLIVE"), VT_WHITE_PEACOCK("VT_WHITE_PEACOCK"),
        VT_NOM_NOM("VT_NOM_NOM"), VT_CHOLA("VT_CHOLA"), VT_NICOBAR("VT_NICOBAR"),
        VT_INFINITY("VT_INFINITY"), VT_SMAZING("VT_SMAZING"),
        VT_BRILVOICE("VT_BRILVOICE"), VT_BRILCLOUD("VT_BRILCLOUD"),
        VT_JALESH_CRUISES("VT_JALESH_CRUISES"),
        VT_QNET_RETAIL("VT_QNET_RETAIL"), VT_OTHER("VT_OTHER");
    }

    /**
     * Receives null when the server returns no XML or the XML does not parse into a product.
     */
    interface ProductCompletionHandler {
        fun completed(product: SCProduct?)
    }

    /**
     * Receives null when there is no XML, the XML does not parse, or it holds no C2Product
     * entries.
     */
    interface ProductListCompletionHandler {
        fun completed(productList: ArrayList<SCProduct>?)
    }

    /**
     * Only verifySellerId reports through this. The error code is the server's status code or
     * C2LERR_InternalError when no response came back.
     */
    interface APIResultHandler {
        fun apiResultSuccess()
        fun apiResultError(errorCode: Int, reason: String)
    }

    @Attribute(name = "AdditionalInformationRequired", required = false)
    var additionalInformationRequired: Boolean? = null

    @Element(name = "AdditionalDescription", required = false)
    var additionalDescription: String? = null

    @Element(name = "AdditionalInformationHint", required = false)
    var additionalInformationHint: String? = null

    @Element(name = "AvailableCountries", required = false)
    var availableCountries: AvailableCountries? = null

    @Element(name = "C2Cashback", required = false)
    var cashback: SCCashback? = null

    @Attribute(name = "Currency", required = false)
    var currency: String? = null

    @Attribute(name = "DBTStamp", required = false)
    var dbTStamp: String? = null

    @Element(name = "Description", required = false)
    var description: String? = null

    @Attribute(name = "Price", required = false)
    var price: Double? = null

    @Attribute(name = "ProductId", required = false)
    var productId: String? = null

    @Attribute(name = "ProductName", required = false)
    var productName: String? = null

    @ElementList(inline = true, name = "ProductOption", required = false)
    var productOptions: List<ProductOption>? = null

    @Attribute(name = "ProductQuantity", required = false)
    var productQuantity: Int? = null

    /**
     * Kept as PT_Physical when the ProductType attribute is absent, because the parser leaves
     * unmatched fields untouched.
     */
    @Attribute(name = "ProductType", required = false)
    var productType: ProductType? = ProductType.PT_Physical

    /**
     * Read from a child element, unlike ProductType, which is an attribute, and kept as VT_QNET
     * when that element is absent.
     */
    @Element(name = "C2ProductVendorType", required = false)
    var productVendorType: ProductVendorType? = ProductVendorType.VT_QNET

    @Element(name = "SalesReferenceHint", required = false)
    var salesReferenceHint: String? = null

    @Attribute(name = "SalesReferenceRequired", required = false)
    var salesReferenceRequired: Boolean? = null

    @ElementList(inline = true, name = "ShippingOption", required = false)
    var shippingOptions: List<ShippingOption>? = null

    @Attribute(name = "StoreRef", required = false)
    var storeRef: String? = null

    @Attribute(name = "VendorId", required = false)
    var vendorId: String? = null

    @Attribute(name = "VendorProductId", required = false)
    var vendorProductId: String? = null

    /**
     * Returns true when at least one media key lacked a local file, so the handler fires later.
     * Returns false when nothing was pending, and the handler is then never called, which
     * loadProduct relies on.
     */
    fun loadProductMediaWithCompletionHandler(completionHandler: CompletionHandler?): Boolean {
        var download = false
        val images = images
        val videos = videos

        val downloadList = arrayListOf<String>()

        // Only keys with no local file are queued, so media already on disk costs nothing.
        images?.let { images ->
            images.forEach { imageRef ->
                imageRef.imageKey?.let {
                    val loader = SCContentLoader.instance()
                    if (!loader.hasLocalFileForMediaKey(it)) {
                        downloadList.add(it)
                    }
                }
            }
        }

        videos?.let { videos ->
            videos.forEach { videoRef ->
                videoRef.videoKey?.let {
                    val loader = SCContentLoader.instance()
                    if (!loader.hasLocalFileForMediaKey(it)) {
                        downloadList.add(it)
                    }
                }
            }
        }

        download = downloadList.isNotEmpty()

        // A separate copy that counts outstanding downloads. The callbacks change it under its own
        // lock, so that the last one to finish, and only that one, sees it empty.
        val dl = ArrayList(downloadList)
        downloadList.forEach {
            val loader = SCContentLoader.instance()
            val started = loader.startDownloadForKey(it, object : SCContentLoaderListener{
                // The handler's flag comes from whichever download empties the list. For example,
                // with keys a and b, a succeeds and leaves [b], then b fails and leaves [], so
                // completed(false) fires even though a loaded.
                override fun contenDownloadSuccess(mediaKey: String, contentFile: File) {
                    synchronized(dl) {
                        dl.remove(mediaKey)
                        if (dl.isEmpty() && null != completionHandler) {
                            completionHandler.completed(true)
                        }
                    }

                }

                override fun contentDownloadFailed(
                    mediaKey: String,
                    erroCode: Int,
                    reason: String
                ) {
                    synchronized(dl) {
                        dl.remove(mediaKey)
                        if (dl.isEmpty() && null != completionHandler) {
                            completionHandler.completed(false)
                        }
                    }
                }

                override fun contentDownloadProgress(mediaKey: String, progress: Int) {

                }
            })

            // A key whose download could not start is dropped at once and counted like a success.
            // If every start fails, the handler receives true without any download.
            if(!started) {
                synchronized(dl) {
                    dl.remove(it)
                    if (dl.isEmpty() && null != completionHandler) {
                        completionHandler.completed(true)
                    }
                }
            }
        }

        return download
    }

    /**
     * Returns only bitmaps that getImageforKey hands back at once, scaled to 1024 by 1024. Keys it
     * returns null for are skipped, since the empty listener ignores later downloads. Returns null
     * when the list would be empty.
     */
    fun productImages(): ArrayList<Bitmap>? {
        val images = imageElementsForType(ImageRef.ImageType.IMG_OTHER)?: return null
        val result = ArrayList<Bitmap>()
        images.forEach {
            val key = it.imageKey ?: return@forEach
            val img = SCImageLoader.getInstance().getImageforKey(key, object :
                SCImageLoader.SCImageLoaderListener{
                override fun imageDownloadSuccess(imageKey: String, image: Bitmap) {}
                override fun imageDownloadFailed(imageKey: String, erroCode: Int, reason: String) {}
                override fun imageDownloadProgress(imageKey: String, progress: Int) {}
            }, 1024, 1024) ?: return@forEach
            result.add(img)
        }

        if(result.size == 0)
            return null

        return result
    }

    /**
     * Returns null both when there are no IMG_OTHER entries and when none of them carries an
     * imageKey.
     */
    fun productImagesKeys(): ArrayList<String>? {
        val images = imageElementsForType(ImageRef.ImageType.IMG_OTHER)?: return null
        val result = ArrayList<String>()
        images.forEach {
            val key = it.imageKey ?: return@forEach
            result.add(key)
        }

        if(result.size == 0)
            return null

        return result
    }

    /**
     * Returns null when there is no IMG_MAIN key or the loader has no bitmap ready. The no-op
     * listener means a later download does not reach the caller.
     */
    fun productMainImage(): Bitmap? {
        val mainKey = imageKeyForType(ImageRef.ImageType.IMG_MAIN) ?: return null
        return SCImageLoader.getInstance().getImageforKey(mainKey, object : SCImageLoader.SCImageLoaderListener{
            override fun imageDownloadSuccess(imageKey: String, image: Bitmap) {}
            override fun imageDownloadFailed(imageKey: String, erroCode: Int, reason: String) {}
            override fun imageDownloadProgress(imageKey: String, progress: Int) {}
        }, 1024, 1024)
    }

    fun productMainImageKey(): String? {
        return imageKeyForType(ImageRef.ImageType.IMG_MAIN)
    }

    /**
     * Makes a separate instance by writing this product to XML and parsing it back. Fields that
     * are not mapped to XML are not carried over, and the call throws if the parse yields null.
     */
    fun copyProduct() : SCProduct {
        val write = Xml.write(this)
        return Xml.read(SCProduct::class.java, write)!!
    }

    companion object{
        /**
         * Shared by all threads and keyed by productId. A later list or load replaces an earlier
         * entry with the same id, and entries are never removed here.
         */
        val productMap = ConcurrentHashMap<String, SCProduct>()

        /**
         * Returns false immediately, before the request runs, so results arrive only through the
         * handler. The server call uses listProductsDefault, whereas the vendor variant uses
         * listProducts.
         */
        fun listAllProductsWithCompletionHandler(completionHandler: ProductListCompletionHandler?) : Boolean{
            val t = Thread(Runnable {
                val xml = C2CallServiceMediator.getInstance().listProductsDefault()

                if(null == xml) {
                    completionHandler?.completed(null);
                    return@Runnable;
                }

                val list = Xml.read(SCProductList::class.java, xml)

                list?.let {
                    val list = it.productList
                    list?.let { l ->
                        l.forEach { product ->
                            product.productId?.let{
                                // Products without a productId are still passed to the handler but
                                // are not cached.
                                productMap[it] = product
                            }
                        }
                        val result = ArrayList(l);
                        completionHandler?.completed(result);
                    }

                }?:completionHandler?.completed(null);
            })
            t.start();

            return false
        }

        /**
         * Same flow as listAllProductsWithCompletionHandler but backed by listProducts, and it
         * returns nothing.
         */
        fun listVendorProductsWithCompletionHandler(completionHandler: ProductListCompletionHandler?): Unit{
            val t = Thread(Runnable {
                val xml = C2CallServiceMediator.getInstance().listProducts()

                if(null == xml) {
                    completionHandler?.completed(null);
                    return@Runnable;
                }

                val list = Xml.read(SCProductList::class.java, xml)

                list?.let {
                    val list = it.productList
                    list?.let { l ->
                        l.forEach { product ->
                            product.productId?.let{
                                productMap[it] = product
                            }
                        }
                        val result = ArrayList(l);
                        completionHandler?.completed(result);
                    }

                }?:completionHandler?.completed(null);
            })
            t.start();
        }

        /**
         * A cache hit without forceRefresh answers on the caller's thread, either at once or when
         * the media finishes. Otherwise the product is fetched on a new thread with forceRefresh
         * passed on to the server call.
         */
        fun loadProduct(productId: String, loadMedia: Boolean, forceRefresh: Boolean = false, completionHandler: ProductCompletionHandler?): Unit{
            if(!forceRefresh) {
                val product = productMap[productId]
                product?.let {
                    if (loadMedia) {
                        // The handler receives the cached product whatever the media download
                        // outcome was.
                        val held = product.loadProductMediaWithCompletionHandler(object :
                            CompletionHandler {
                            override fun completed(success: Boolean) {
                                completionHandler?.completed(it)
                            }
                        })

                        // false means no media was pending and the handler will never fire, so
                        // complete now with the cached product; true leaves it to the downloads.
                        if (!held) {
                            completionHandler?.completed(it)
                        }
                        return
                    } else {
                        completionHandler?.completed(it)
                        return
                    }
                }
            }

            // Reached on a cache miss or when forceRefresh is set. The server is then asked again
            // even if the map holds the id.
            val t = Thread(Runnable {
                val xml = C2CallServiceMediator.getInstance().getProduct(productId, forceRefresh)

                var product : SCProduct? = null
                if(null == xml) {
                    completionHandler?.completed(null)
                    return@Runnable
                }else
                    product = Xml.read(SCProduct::class.java, xml)

                // Cached under the requested productId, not the parsed one, and only when parsing
                // succeeded.
                product?.let { productMap[productId] = it }

                // For example, with loadMedia true and two images missing locally, held is true
                // and the handler fires from the last download callback. With all media local,
                // held is false and the handler fires below.
                if (loadMedia) {
                    val held = product?.let {
                        it.loadProductMediaWithCompletionHandler(object :
                            CompletionHandler {
                            override fun completed(success: Boolean) {
                                completionHandler?.completed(it)
                            }

                        })
                    }?:false

                    // When the product failed to parse, held is false and the handler receives
                    // null below.
                    if(held)
                        return@Runnable
                }
                completionHandler?.completed(product)
            })
            t.start()
        }

        /**
         * Runs the check on a new thread. Success needs the status code to equal C2LERR_Success,
         * and a null response is reported as C2LERR_InternalError with "Unknown Error".
         */
        fun verifySellerId(sellerId: String, password: String, resultHandler: APIResultHandler): Unit{
            val t = Thread(Runnable {
                val response = C2CallServiceMediator.getInstance().verifySeller(sellerId, password)

                response?.let {
                    if(it.statusCode == ErrorCode.C2LERR_Success.errorCode){
                        resultHandler.apiResultSuccess()
                    }else
                        resultHandler.apiResultError(it.statusCode, it.comment?:"Unknown Error")
                }?:resultHandler.apiResultError(ErrorCode.C2LERR_InternalError.errorCode, "Unknown Error")
            })
            t.start()
        }
    }
}
