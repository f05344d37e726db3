/*
 * Models a ProductOption XML element on top of SCLoyaltyBase. It has attributes, plus Description
 * and AdditionalDescription child elements. Two helpers read the IMG_OTHER image references
 * returned by imageElementsForType. productImages asks SCImageLoader for each key and keeps only
 * bitmaps that come back at once. productImagesKeys returns the keys themselves. Both return null
 * rather than an empty list when nothing is found.
 */
package com.belmevia.sdk.pub.scloyalty

import android.graphics.Bitmap

import com.belmevia.sdk.pub.storage.SCImageLoader

import java.util.ArrayList

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "ProductOption", strict = false)
class ProductOption : SCLoyaltyBase() {

    @Root(name = "OptionType", strict = false)
    enum class OptionType(value: String) {
        OT_Color("OT_Color"),
        OT_Size("OT_Size"),
        OT_Variant("OT_Variant")
    }

    /**
     * Simple XML writes and reads an enum by its constant name, so the attribute text must match a
     * name such as OT_Size exactly.
     */
    @get:Attribute(name = "OptionType", required = false)
    @set:Attribute(name = "OptionType", required = false)
    var optionType : OptionType? = null

    @get:Attribute(name = "OptionName", required = false)
    @set:Attribute(name = "OptionName", required = false)
    var optionName : String? = null

    @get:Element(name = "Description", required = false)
    @set:Element(name = "Description", required = false)
    var description : String? = null

    @get:Element(name = "AdditionalDescription", required = false)
    @set:Element(name = "AdditionalDescription", required = false)
    var additionalDescription : String? = null

    /**
     * Typed attributes are parsed from text, so a non-numeric Price or ProductQuantity makes
     * deserialization fail.
     */
    @get:Attribute(name = "Price", required = false)
    @set:Attribute(name = "Price", required = false)
    var price : Double? = null

    @get:Attribute(name = "ProductQuantity", required = false)
    @set:Attribute(name = "ProductQuantity", required = false)
    var productQuantity : Int? = null

    @get:Attribute(name = "VendorProductId", required = false)
    @set:Attribute(name = "VendorProductId", required = false)
    var vendorProductId : String? = null

    fun productImages() : ArrayList<Bitmap>? {
        val refs = imageElementsForType(ImageRef.ImageType.IMG_OTHER) ?: return null
        val images = ArrayList<Bitmap>()
        for(ref in refs) {
            // References with a null imageKey are skipped.
            ref.imageKey?.let {
                // The listener callbacks are empty, so an image delivered later is dropped. Only a
                // bitmap returned directly by getImageforKey is added.
                SCImageLoader.getInstance().getImageforKey(it, object : SCImageLoader.SCImageLoaderListener {
                    override fun imageDownloadFailed(key: String?, status: Int, reason: String?) {

                    }

                    override fun imageDownloadProgress(key: String?, progress: Int) {
                    }

                    override fun imageDownloadSuccess(key: String?, image: Bitmap?) {
                    }

                }, 1024, 1024)?.let {
                    images.add(it)
                }
            }
        }
        // Example: two refs, one with a null key and one whose bitmap is not returned now, give
        // null, not an empty list.
        if(images.size == 0) {
            return null
        }
        else {
            return images
        }
    }

    fun productImagesKeys() : ArrayList<String>? {
        // Needs no loading, so it may list keys for images that productImages would leave out.
        val refs = imageElementsForType(ImageRef.ImageType.IMG_OTHER) ?: return null
        val keys = ArrayList<String>()
        for(ref in refs) {
            ref.imageKey?.let {
                keys.add(it)
            }
        }
        // Null, not empty, when every ref lacks a key. Callers test for null only.
        if(keys.size == 0) {
            return null
        }
        else {
            return keys;
        }
    }
}
