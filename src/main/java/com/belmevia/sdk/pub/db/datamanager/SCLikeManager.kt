/*
 * Keeps per-item like and dislike flags in the SCLikeData table, mirrored in a process-wide map
 * that is loaded in full on the first read. Reads go through ensureCacheInitialized and then the
 * map. Writes in setLike and setDislike read the row from the database, store it, update the map
 * if it has been loaded, and post an SCLikeUpdateEvent. The like, unlike, dislike and undislike
 * helpers for timeline and campaign content first call C2CallServiceMediator.likeContent and
 * change local state only when that call returns true. The remaining helpers fetch, or format as
 * text, the users who liked an item.
 */
package com.belmevia.sdk.pub.db.datamanager

import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.R
import com.belmevia.sdk.service.mediator.C2CallServiceMediator
import com.belmevia.sdk.pub.core.C2CallSdk
import com.belmevia.sdk.pub.db.data.SCLikeData
import com.belmevia.sdk.pub.db.data.SCTimelineEventData
import com.belmevia.sdk.pub.eventbus.events.SCLikeUpdateEvent
import com.belmevia.sdk.pub.facade.SCCoreFacade
import com.belmevia.sdk.pub.scloyalty.LikedByList
import com.belmevia.sdk.thirdparty.eventbus.EventBus

import java.sql.SQLException
import java.util.ArrayList
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap

class SCLikeManager(private val data: SCLikeData) {

    companion object {
        /**
         * Stays null until the first isLike or isDislike call, and is keyed by SCLikeData.id. It
         * is null again after a failed load.
         */
        private var cache: MutableMap<String, SCLikeData>? = null
        val likedTimelineMap = ConcurrentHashMap<String, SCTimelineEventData>()

        @Synchronized
        private fun ensureCacheInitialized(){
            if(cache == null) {
                cache = ConcurrentHashMap<String, SCLikeData>().also {
                    Ln.d("fc_tmp", "SCLikeManager.ensureCacheInitialized() - initializing SCLikeData cache...")
                    // The map is assigned before the query runs. If loading throws, the field
                    // is cleared, so later calls retry the load.
                    cache = it
                    try {
                        SCLikeData.dao().queryForAll()?.forEach { data ->
                            it[data.id] = data
                        }
                    }
                    catch (e: SQLException){
                        e.printStackTrace()
                        cache = null
                        throw RuntimeException("Unable to initialize cache for SCLikeData, exception: $e")
                    }
                    Ln.d("fc_tmp", "SCLikeManager.ensureCacheInitialized() - initializing SCLikeData cache... - done")
                }
            }
        }

        @JvmStatic
        fun isLike(id: String): Boolean {
            ensureCacheInitialized()
            // An id with no stored row reads as false, the same as a row whose flag is false.
            return cache?.get(id)?.isLike ?: false
        }

        @JvmStatic
        fun isDislike(id: String): Boolean {
            ensureCacheInitialized()
            return cache?.get(id)?.isDislike ?: false
        }

        @JvmStatic
        fun setLike(id: String, like: Boolean): Boolean {
            try {
                // The row is read from the database rather than the map, so a write works even if
                // the map was never loaded. A missing row starts as a new SCLikeData for the id.
                val data = SCLikeData.dao().queryForId(id) ?: SCLikeData(id)
                if (like != data.isLike) {

                    data.isLike = like
                    SCLikeData.dao().createOrUpdate(data)
                    // This is skipped while the map is unloaded. The next load reads this row from
                    // the table anyway.
                    cache?.put(id, data)


                    EventBus.getDefault().post(SCLikeUpdateEvent(data))
                    // Returns true only when the flag changed and was stored. An unchanged flag,
                    // or any thrown exception, yields false and posts no event.
                    return true
                } else {
                    Ln.w("fc_tmp", "* * * Warning: SCLikeManager.setLike() - like not changed -> ignore")
                    return false
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }

        @JvmStatic
        fun setDislike(id: String, dislike: Boolean): Boolean {
            try {
                // Works like setLike but for the dislike flag. The row's like flag is kept as it
                // was read.
                val data = SCLikeData.dao().queryForId(id) ?: SCLikeData(id)
                if (dislike != data.isDislike) {

                    data.isDislike = dislike
                    SCLikeData.dao().createOrUpdate(data)
                    cache?.put(id, data)

                    EventBus.getDefault().post(SCLikeUpdateEvent(data))
                    return true
                } else {
                    Ln.w("fc_tmp", "* * * Warning: SCLikeManager.setDislike() - dislike not changed -> ignore")
                    return false
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }

        @JvmStatic
        fun listLikedBy(likeId: Long): ArrayList<LikedByList.LikedBy> {
            // A null reply from the mediator becomes an empty list, so callers can iterate without
            // a null check.
            return C2CallServiceMediator.getInstance().getLikedBy(likeId) ?: ArrayList()
        }

        @JvmStatic
        fun listDislikedBy(likeId: Long): ArrayList<LikedByList.DislikedBy> {
            return C2CallServiceMediator.getInstance().getDislikedBy(likeId) ?: ArrayList()
        }

        @JvmStatic
        fun getLikedByString(lb: ArrayList<String>?): String? {
            if(lb == null)
                return null

            // Duplicates collapse here. HashSet iteration order is not the list order, so which
            // names come first is not fixed.
            val set = HashSet<String>(lb)
            val res = ArrayList<String>()
            val ownId = SCCoreFacade.instance().profile?.id
            val strUnknown = C2CallSdk.context().getString(R.string.sc_std_label_unknown)
            for(id in set){
                if(id == ownId)
                    continue

                val name = C2CallSdk.contactResolver().getDisplayNameByUserid(id, false)

                // Drops ids the resolver could not name: a null result, the id echoed back, or the
                // localized unknown label.
                if(name != null && name != id && name != strUnknown)
                    res.add(name)
            }

            if(res.size == 0)
                return null

            if(res.size == 1)
                return "<b>${res.get(0)}</b>"

            if(res.size == 2)
                return "<b>${res.get(0)}</b> and <b>${res.get(1)}</b>"

            // Only three names are shown, however many remain. For example, ids [a, b, a, own]
            // give the set {a, b, own}. Own is skipped, and if a and b resolve to Ann and Bob the
            // result is <b>Ann</b> and <b>Bob</b>, in set order.
            return "<b>${res.get(0)}</b>, <b>${res.get(1)}</b> and <b>${res.get(2)}</b>"
        }

        @JvmStatic
        fun likeTimeline(contentId: String): Boolean {
            // The server call comes first, and local state changes only when it returns true, so a
            // failed request leaves the stored flag as it was. Across these eight helpers, the
            // third likeContent argument is true only in the un- variants and the fourth only in
            // the dislike variants. The second argument names the content type.
            return C2CallServiceMediator.getInstance().likeContent(
                contentId,
                "timeline",
                false,
                false
            ).also {
                if (it) setLike(contentId, true)
            }
        }

        @JvmStatic
        fun unlikeTimeline(contentId: String): Boolean {
            return C2CallServiceMediator.getInstance().likeContent(
                contentId,
                "timeline",
                true,
                false
            ).also {
                if (it) setLike(contentId, false)
            }
        }

        @JvmStatic
        fun likeCampaign(contentId: String): Boolean {
            return C2CallServiceMediator.getInstance().likeContent(
                contentId,
                "campaign",
                false,
                false
            ).also {
                if (it) setLike(contentId, true)
            }
        }

        @JvmStatic
        fun unlikeCampaign(contentId: String): Boolean {
            return C2CallServiceMediator.getInstance().likeContent(
                contentId,
                "campaign",
                true,
                false
            ).also {
                if (it) setLike(contentId, false)
            }
        }

        @JvmStatic
        fun dislikeTimeline(contentId: String): Boolean {
            return C2CallServiceMediator.getInstance().likeContent(
                contentId,
                "timeline",
                false,
                true
            ).also {
                if (it) setDislike(contentId, true)
            }
        }

        @JvmStatic
        fun undislikeTimeline(contentId: String): Boolean {
            return C2CallServiceMediator.getInstance().likeContent(
                contentId,
                "timeline",
                true,
                true
            ).also {
                if (it) setDislike(contentId, false)
            }
        }

        @JvmStatic
        fun dislikeCampaign(contentId: String): Boolean {
            return C2CallServiceMediator.getInstance().likeContent(
                contentId,
                "campaign",
                false,
                true
            ).also {
                if (it) setDislike(contentId, true)
            }
        }

        @JvmStatic
        fun undislikeCampaign(contentId: String): Boolean {
            return C2CallServiceMediator.getInstance().likeContent(
                contentId,
                "campaign",
                true,
                true
            ).also {
                if (it) setDislike(contentId, false)
            }
        }
    }
}
