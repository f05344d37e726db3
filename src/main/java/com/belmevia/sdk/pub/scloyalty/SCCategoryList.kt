/*
 * Fetches product categories as XML from the service mediator and parses them into
 * SCProductCategory objects, either as a flat list or as a tree. Each category carries its own id,
 * parent id and child list. listHierarchicalProductCategories indexes the categories by id,
 * attaches each child to its parent through addSubCategory and returns those without a parent.
 * Both functions return null when the mediator gives no XML or parsing yields no list.
 */
package com.belmevia.sdk.pub.scloyalty

import com.belmevia.sdk.service.mediator.C2CallServiceMediator
import com.belmevia.sdk.lib.util.Xml

import java.util.ArrayList
import java.util.HashMap

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "C2ProductCategory", strict = false)
class SCCategoryList {

    @get:ElementList(entry = "C2ProductCategory", inline = true, required = false, type = SCCategoryList.SCProductCategory::class )
    @set:ElementList(entry = "C2ProductCategory", inline = true, required = false, type = SCCategoryList.SCProductCategory::class )
    var productCategories: ArrayList<SCProductCategory>? = null

    @Root(name="C2ProductCategory", strict = false)
    class SCProductCategory : SCLoyaltyBase() {
        @get:Attribute(name = "CategoryId", required = false)
        @set:Attribute(name = "CategoryId", required = false)
        var categoryId: String? = null

        @get:Element(name = "Description", required = false)
        @set:Element(name = "Description", required = false)
        var description: String? = null

        @get:Attribute(name = "Name", required = false)
        @set:Attribute(name = "Name", required = false)
        var name: String? = null

        @get:Attribute(name = "ParentId", required = false)
        @set:Attribute(name = "ParentId", required = false)
        var parentId: String? = null

        @get:Attribute(name = "StoreRef", required = false)
        @set:Attribute(name = "StoreRef", required = false)
        var store: String? = null

        /**
         * Defaults apply when the attribute is missing: priority 5 and active true.
         */
        @get:Attribute(name = "Priority", required = false)
        @set:Attribute(name = "Priority", required = false)
        var priority: Int = 5

        @get:Attribute(name = "Active", required = false)
        @set:Attribute(name = "Active", required = false)
        var active: Boolean = true

        /**
         * Filled only by addSubCategory, so it is empty after parsing until
         * listHierarchicalProductCategories links the tree.
         */
        var _children : ArrayList<SCProductCategory> = ArrayList()

        /**
         * A category with no parent id is adopted: it takes this id and is appended without a
         * duplicate check. One naming another parent is refused. One naming this parent is
         * appended unless a child with the same categoryId already exists; for example, adding id
         * 7 twice to parent 3 returns true, then false.
         */
        fun addSubCategory(category: SCProductCategory): Boolean {
            val parentId = category.parentId
            if(parentId == null) {
                category.parentId = this.categoryId
                _children.add(category)
                return true
            } else if(parentId != this.categoryId) {
                return false
            }

            // search for existing
            _children.forEach {
                if (it.categoryId == category.categoryId)
                    return false
            }

            _children.add(category)
            return true
        }

        /**
         * Returns the live list, so changes made by the caller alter this category's children.
         */
        fun subCategories(): ArrayList<SCProductCategory> = _children

        fun getCategoryUrl(): String? {
            val ur = urlElementForType(UrlRef.UrlType.URL_PRODUCT, false)
            return ur?.url
        }

        fun getMainImageKey(): String? {
            return imageKeyForType(ImageRef.ImageType.IMG_MAIN)
        }

        fun getVideoKey(): String? {
            return videoKeyForType(VideoRef.VideoType.VID_PRODUCT)
        }
    }

    companion object {
        /**
         * Defaults to all categories, while listProductCategories defaults to active ones only.
         */
        fun listHierarchicalProductCategories(store: String? = null, activeOnly: Boolean = false): ArrayList<SCProductCategory>? {
            val strXml = C2CallServiceMediator.getInstance().listProductCategories(activeOnly, store) ?: return null



            val list = Xml.read(SCCategoryList::class.java, strXml)?.productCategories ?: return null
            val dict = HashMap<String, SCProductCategory>()
            val childList = ArrayList<SCProductCategory>()

            // A later category with the same id replaces the earlier one in dict; categories
            // without an id are never indexed, so they can be neither parents nor roots.
            list.forEach {

                it.categoryId?.let {id ->
                    dict.set(id, it)
                }

                if(it.parentId != null) {
                    childList.add(it)
                }

            }

            // A child whose parent id matches no indexed category is dropped from the result.
            // Because the same objects are linked, deeper levels nest: with A (id 1), B (id 2,
            // parent 1) and C (id 3, parent 2), A holds B and B holds C.
            childList.forEach {
                val parent = dict[it.parentId]
                parent?.addSubCategory(it)
            }

            // The list is reused for the roots, whose order follows HashMap iteration rather than
            // the XML order.
            childList.clear()
            dict.values.forEach {
                if(it.parentId == null) {
                    childList.add(it)
                }
            }
            return childList
        }

        /**
         * Returns categories in parsed order, with empty children lists and no linking.
         */
        fun listProductCategories(store: String? = null, activeOnly: Boolean = true): ArrayList<SCProductCategory>? {
            val strXml = C2CallServiceMediator.getInstance().listProductCategories(activeOnly, store) ?: return null

            return Xml.read(SCCategoryList::class.java, strXml)?.productCategories
        }
    }

}
