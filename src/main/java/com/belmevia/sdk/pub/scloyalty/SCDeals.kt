/*
 * Maps XML campaign lists onto SCDeals and SCDeal with Simple XML annotations, and fetches those
 * lists through C2CallServiceMediator. The root C2Deals element holds inline C2Deal entries. Each
 * companion function asks the mediator for raw XML, parses it with Xml.read and returns the inner
 * deal list. SCDeal also tracks the current user's like and dislike state. isLiked and isDisliked
 * look for the SCCoreFacade profile id in likedBy or dislikedBy. toggleLike and toggleDislike call
 * SCLikeManager first and change the local counters and lists only when that call returns true.
 */
package com.belmevia.sdk.pub.scloyalty

import com.belmevia.sdk.service.mediator.C2CallServiceMediator
import com.belmevia.sdk.lib.util.Xml
import com.belmevia.sdk.pub.db.datamanager.SCLikeManager
import com.belmevia.sdk.pub.facade.SCCoreFacade
import java.util.ArrayList
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * strict = false makes Simple XML ignore elements and attributes in the response that have no
 * matching property, so parsing does not fail on them.
 */
@Root(name = "C2Deals", strict = false)
class SCDeals {

    /**
     * inline = true means C2Deal entries sit directly under C2Deals with no wrapper element.
     * Because the list is not required, a response with no entries leaves deals null rather than
     * empty.
     */
    @get:ElementList(entry = "C2Deal", inline = true, type = SCDeal::class, required = false)
    @set:ElementList(entry = "C2Deal", inline = true, type = SCDeal::class, required = false)
    var deals: ArrayList<SCDeal>? = null

    @Root(name = "C2Deal", strict = false)
    class SCDeal {
        @set:Attribute(name = "campaignId", required = false)
        @get:Attribute(name = "campaignId", required = false)
        var campaignId: String? = null

        @set:Attribute(name = "timelineId", required = false)
        @get:Attribute(name = "timelineId", required = false)
        var timelineId: String? = null

        /**
         * Primitive attributes fall back to their initial values when absent, so a missing
         * campaignType reads as 0.
         */
        @set:Attribute(name = "campaignType", required = false)
        @get:Attribute(name = "campaignType", required = false)
        var campaignType: Int = 0

        @set:Attribute(name = "teaserImageKey", required = false)
        @get:Attribute(name = "teaserImageKey", required = false)
        var teaserImageKey: String? = null

        /**
         * A missing latitude or longitude stays 0.0, which cannot be told apart from a real
         * coordinate of zero.
         */
        @set:Attribute(name = "latitude", required = false)
        @get:Attribute(name = "latitude", required = false)
        var latitude: Double = 0.toDouble()

        @set:Attribute(name = "longitude", required = false)
        @get:Attribute(name = "longitude", required = false)
        var longitude: Double = 0.toDouble()

        @set:Attribute(name = "locationName", required = false)
        @get:Attribute(name = "locationName", required = false)
        var locationName: String? = null

        @set:Attribute(name = "country", required = false)
        @get:Attribute(name = "country", required = false)
        var country: String? = null

        @set:Attribute(name = "city", required = false)
        @get:Attribute(name = "city", required = false)
        var city: String? = null

        /**
         * The XML attribute is called name, but the property is campaignName.
         */
        @set:Attribute(name = "name", required = false)
        @get:Attribute(name = "name", required = false)
        var campaignName: String? = null

        @set:Attribute(name = "commentId", required = false)
        @get:Attribute(name = "commentId", required = false)
        var commentId: String? = null

        @set:Attribute(name = "mediaKey", required = false)
        @get:Attribute(name = "mediaKey", required = false)
        var mediaKey: String? = null

        /**
         * likes and dislikes come from the server and are then adjusted locally by the toggle
         * methods, which never lower them below zero.
         */
        @set:Attribute(name = "likes", required = false)
        @get:Attribute(name = "likes", required = false)
        var likes: Int = 0

        @set:Attribute(name = "dislikes", required = false)
        @get:Attribute(name = "dislikes", required = false)
        var dislikes: Int = 0

        @set:Attribute(name = "active", required = false)
        @get:Attribute(name = "active", required = false)
        var active: Boolean = false

        @set:Attribute(name = "ownerId", required = false)
        @get:Attribute(name = "ownerId", required = false)
        var ownerId: String? = null

        @set:Attribute(name = "vendorId", required = false)
        @get:Attribute(name = "vendorId", required = false)
        var vendorId: String? = null

        @set:Attribute(name = "id", required = false)
        @get:Attribute(name = "id", required = false)
        var id: Int = 0

        /**
         * Unlike the other numeric fields, likeId is nullable and stays null when the attribute is
         * absent.
         */
        @set:Attribute(name = "likeId", required = false)
        @get:Attribute(name = "likeId", required = false)
        var likeId: Long? = null

        @set:Attribute(name = "watchPoints", required = false)
        @get:Attribute(name = "watchPoints", required = false)
        var watchPoints: Int = 0

        @set:Attribute(name = "pointsWatched", required = false)
        @get:Attribute(name = "pointsWatched", required = false)
        var pointsWatched: Int = 0

        @set:Attribute(name = "pointsPickup", required = false)
        @get:Attribute(name = "pointsPickup", required = false)
        var pointsPickup: Int = 0

        @set:Attribute(name = "pickupPoints", required = false)
        @get:Attribute(name = "pickupPoints", required = false)
        var pickupPoints: Int = 0

        @set:Attribute(name = "dealCompleted", required = false)
        @get:Attribute(name = "dealCompleted", required = false)
        var dealCompleted: Boolean = false

        @set:Attribute(name = "userDeal", required = false)
        @get:Attribute(name = "userDeal", required = false)
        var userDeal: Boolean = false

        /**
         * dealTStamp, startDate and endDate are all 0 when their attributes are missing.
         */
        @set:Attribute(name = "dealTStamp", required = false)
        @get:Attribute(name = "dealTStamp", required = false)
        var dealTStamp: Long = 0

        @set:Attribute(name = "startDate", required = false)
        @get:Attribute(name = "startDate", required = false)
        var startDate: Long = 0

        @set:Attribute(name = "endDate", required = false)
        @get:Attribute(name = "endDate", required = false)
        var endDate: Long = 0


        /**
         * likedBy holds profile id strings; isLiked and toggleLike read and change it.
         */
        @set:ElementList(entry = "LikedBy", inline = true, required = false)
        @get:ElementList(entry = "LikedBy", inline = true, required = false)
        var likedBy: ArrayList<String>? = null

        @set:ElementList(entry = "DislikedBy", inline = true, required = false)
        @get:ElementList(entry = "DislikedBy", inline = true, required = false)
        var dislikedBy: ArrayList<String>? = null

        @set:ElementList(entry = "Tag", inline = true, required = false)
        @get:ElementList(entry = "Tag", inline = true, required = false)
        var tags: ArrayList<String>? = null

        /**
         * CampaignDescription is read from the text of a child element rather than from an
         * attribute.
         */
        @set:Element(name = "CampaignDescription", required = false)
        @get:Element(name = "CampaignDescription", required = false)
        var campaignDescription: String? = null


        /**
         * Recomputed on every access from the current SCCoreFacade profile. It is false when the
         * list is null, when there is no profile, or when the profile has no id.
         */
        val isLiked: Boolean
            get() {
                if (likedBy == null)
                    return false

                val profile = SCCoreFacade.instance().profile

                return if (profile == null || profile.id == null) {
                    false
                } else likedBy!!.contains(profile.id)

            }

        /**
         * Same rules as isLiked, applied to dislikedBy.
         */
        val isDisliked: Boolean
            get() {
                if (dislikedBy == null)
                    return false

                val profile = SCCoreFacade.instance().profile

                return if (profile == null || profile.id == null) {
                    false
                } else dislikedBy!!.contains(profile.id)

            }

        /**
         * Returns false and leaves all state untouched when campaignId is null or the
         * SCLikeManager call fails; otherwise it updates local state and returns true. It never
         * changes the like state. Example: dislikes = 3 with the user in dislikedBy,
         * undislikeCampaign succeeds, so dislikes becomes 2 and the id is removed.
         */
        fun toggleDislike(): Boolean {
            if (campaignId == null)
                return false

            if (isDisliked) {
                if (!SCLikeManager.undislikeCampaign(campaignId!!))
                    return false
                // This guard stops the count from going negative when the server reported 0 but
                // still listed the user.
                if (dislikes > 0)
                    dislikes--


                val profile = SCCoreFacade.instance().profile

                if (profile != null && profile.id != null) {
                    if (dislikedBy != null)
                        dislikedBy!!.remove(profile.id)
                }

            } else {
                if (!SCLikeManager.dislikeCampaign(campaignId!!))
                    return false
                // The count goes up even when no profile id is available to add, so dislikes and
                // dislikedBy can differ in size.
                dislikes++

                if (dislikedBy == null)
                    // The list is created on demand because a response without DislikedBy entries
                    // leaves it null.
                    dislikedBy = ArrayList()

                val profile = SCCoreFacade.instance().profile

                if (profile != null && profile.id != null) {
                    dislikedBy!!.add(profile.id)
                }

            }

            return true
        }

        /**
         * Mirrors toggleDislike for likes and does not clear an existing dislike. Example: likes =
         * 0, the user has not liked, and likeCampaign succeeds, so likes becomes 1 and likedBy is
         * created holding the profile id.
         */
        fun toggleLike(): Boolean {
            if (campaignId == null)
                return false

            if (isLiked) {
                if (!SCLikeManager.unlikeCampaign(campaignId!!))
                    return false
                if (likes > 0)
                    // Like the dislike case, this stops likes from dropping below zero.
                    likes--


                val profile = SCCoreFacade.instance().profile

                if (profile != null && profile.id != null) {
                    if (likedBy != null)
                        likedBy!!.remove(profile.id)
                }

            } else {
                if (!SCLikeManager.likeCampaign(campaignId!!))
                    return false
                likes++

                if (likedBy == null)
                    // A response without LikedBy entries leaves the list null, so it is created
                    // here before the add.
                    likedBy = ArrayList()

                val profile = SCCoreFacade.instance().profile

                if (profile != null && profile.id != null) {
                    likedBy!!.add(profile.id)
                }

            }

            return true
        }
    }

    companion object {

        /**
         * Parses the getCampaignListByLocation response. Returns null when the mediator returns nothing or
         * the XML does not parse to SCDeals.
         */
        fun listActiveCampaigns(asc: Boolean): ArrayList<SCDeal>? {
            // The elvis operator returns null straight away when the mediator has no data.
            val data = C2CallServiceMediator.getInstance().getCampaignListByLocation(asc)
                    ?: return null


            val deals = Xml.read(SCDeals::class.java, data)

            // The is-check turns any non-SCDeals result from Xml.read into null. A valid document
            // with no C2Deal entries still yields null, through deals.
            return if (deals is SCDeals) {
                deals.deals
            } else null
        }

        /**
         * The flags are passed straight to listActiveVendorCampaigns. A null result means either no
         * data or an unparsable response.
         */
        fun listCampaignsForVendor(onlyActive: Boolean, asc: Boolean): ArrayList<SCDeal>? {

            // A null mediator response ends the call before any parsing.
            val data = C2CallServiceMediator.getInstance().listActiveVendorCampaigns(onlyActive, asc) ?: return null


            val deals = Xml.read(SCDeals::class.java, data)

            return if (deals is SCDeals) {
                deals.deals
            } else null
        }

        /**
         * Same null rules as listCampaignsForVendor, using listCampaignsByUser.
         */
        fun listDealsForUser(onlyActive: Boolean, asc: Boolean): ArrayList<SCDeal>? {
            // The mediator call is listCampaignsByUser, but the result is parsed into the same
            // SCDeals shape as the vendor list.
            val data = C2CallServiceMediator.getInstance().listCampaignsByUser(onlyActive, asc)
                    ?: return null


            val deals = Xml.read(SCDeals::class.java, data)

            return if (deals is SCDeals) {
                deals.deals
            } else null
        }

        /**
         * Follows the same fetch, parse and unwrap steps using getCampaignList, with only the
         * ascending flag passed through. It returns null on no data or a failed parse.
         */
        fun listReviewCampaigns(asc: Boolean): ArrayList<SCDeal>? {
            val data = C2CallServiceMediator.getInstance().getCampaignList(asc) ?: return null


            val deals = Xml.read(SCDeals::class.java, data)

            return if (deals is SCDeals) {
                deals.deals
            } else null
        }
    }
}
