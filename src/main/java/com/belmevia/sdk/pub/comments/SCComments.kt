/*
 * Tracks the comment threads created for timelines, campaigns, broadcasts and vendors, and fetches
 * their contents from the service. A create call runs on that reference type's executor, asks the
 * service mediator for a new comment, records the returned id in the matching map and then reports
 * to the handler. A load call snapshots one map's comment ids, fetches and parses those comments
 * on the same executor, and posts them as an SCCommentsUpdateEvent on the default EventBus. The
 * maps are filled only by the add and create calls, so loads and isComment see only ids registered
 * through this instance.
 */
package com.belmevia.sdk.pub.comments

import com.belmevia.sdk.service.mediator.C2CallServiceMediator
import com.belmevia.sdk.xml.history.HistoryXml
import com.belmevia.sdk.lib.util.Xml
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource
import com.belmevia.sdk.pub.db.data.SCBoardEventData
import com.belmevia.sdk.pub.eventbus.events.SCCommentsUpdateEvent
import com.belmevia.sdk.pub.scloyalty.SCLoyaltyBase
import com.belmevia.sdk.thirdparty.eventbus.EventBus
import java.sql.SQLException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

class SCComments {

    /**
     * Each map is keyed by comment id, so one reference id can own several comments; concurrent
     * maps let executor threads write while callers read.
     */
    val timelineMap = ConcurrentHashMap<String, String>() // commentId -> timeline id
    val campaignMap = ConcurrentHashMap<String, String>() // commentId -> campaign id
    val broadcastMap = ConcurrentHashMap<String, String>() // commentId -> broadcast id
    val vendorMap = ConcurrentHashMap<String, String>() // commentId -> vendor id

    /**
     * Each pool has one thread, so one type's creates and loads run one at a time in submission
     * order, and a load queued after a create for that type sees its id.
     */
    val timelineExecutor = Executors.newFixedThreadPool(1)
    val campaignExecutor = Executors.newFixedThreadPool(1)
    val broadcastExecutor = Executors.newFixedThreadPool(1)
    val vendorExecutor = Executors.newFixedThreadPool(1)

    /**
     * Overwrites any existing mapping for the same comment id; createComment uses these after a
     * successful create.
     */
    fun addCommentForBroadcast(bcastId: String, commentId: String) {
        broadcastMap[commentId] = bcastId
    }

    fun addCommentForCampaign(campaignId: String, commentId: String) {
        campaignMap[commentId] = campaignId
    }

    fun addCommentForTimeline(timelineId: String, commentId: String) {
        timelineMap[commentId] = timelineId
    }

    fun addCommentForVendor(vendorId: String, commentId: String) {
        vendorMap[commentId] = vendorId
    }

    /**
     * Blocks on the mediator on the current thread, so handler callbacks arrive on the executor
     * thread used by the createCommentFor wrappers. A null result, or a success with no CommentId,
     * becomes C2LERR_InternalError; any other status is passed through with the service's comment,
     * or "Unknown Error" if it has none.
     */
    protected fun createComment(referenceId: String, referenceType: String, completionHandler: CreateCommentHandler?) {

        val result = C2CallServiceMediator.getInstance().createComment(referenceId, referenceType)

        if (result == null) {
            completionHandler?.resultError(SCLoyaltyBase.ErrorCode.C2LERR_InternalError.errorCode, "Unknown Error");
            return
        }

        if (result.statusCode == SCLoyaltyBase.ErrorCode.C2LERR_Success.errorCode) {
            val commentId = result.getInfo("CommentId")
            if (commentId != null) {

                // An unrecognised referenceType still reports success but records the id nowhere,
                // so isComment and the loads never see it.
                when (referenceType) {
                    "timeline" -> addCommentForTimeline(referenceId, commentId)
                    "campaign" -> addCommentForCampaign(referenceId, commentId)
                    "broadcast" -> addCommentForBroadcast(referenceId, commentId)
                    "vendor" -> addCommentForVendor(referenceId, commentId)
                }

                completionHandler?.didCreateComment(commentId);
                return
            } else {
                completionHandler?.resultError(SCLoyaltyBase.ErrorCode.C2LERR_InternalError.errorCode, "Unknown Error");
                return
            }
        }

        completionHandler?.resultError(result.statusCode, result.comment ?: "Unknown Error");
    }

    fun createCommentForBroadcast(bcastId: String, completionHandler: CreateCommentHandler?) {
        broadcastExecutor.execute { createComment(bcastId, "broadcast", completionHandler) }
    }

    fun createCommentForCampaign(campaignId: String, completionHandler: CreateCommentHandler?) {
        campaignExecutor.execute { createComment(campaignId, "campaign", completionHandler) }
    }

    fun createCommentForTimeline(timelineId: String, completionHandler: CreateCommentHandler?) {
        timelineExecutor.execute { createComment(timelineId, "timeline", completionHandler) }
    }

    fun createCommentForVendor(vendorId: String, completionHandler: CreateCommentHandler?) {
        vendorExecutor.execute { createComment(vendorId, "vendor", completionHandler) }
    }

    /**
     * True if any of the four maps holds the id, whatever reference type it belongs to.
     */
    fun isComment(commentId: String): Boolean {
        return when {
            timelineMap.containsKey(commentId) -> true
            campaignMap.containsKey(commentId) -> true
            broadcastMap.containsKey(commentId) -> true
            vendorMap.containsKey(commentId) -> true
            else -> false
        }
    }

    fun loadCommentsForBroadcast() {

        // Keys are copied on the caller's thread, so ids added after this point are not in this
        // request; with no ids nothing is queued and no event is posted.
        val idArray = ArrayList<String>()
        for (key in broadcastMap.keys()) {
            idArray += key
        }
        if (idArray.size == 0)
            return

        broadcastExecutor.execute {
            // A missing response or unparsable XML ends the task without posting, so subscribers
            // get no event rather than an error.
            val xml = C2CallServiceMediator.getInstance().getComments(idArray, null) ?: return@execute
            val result = Xml.read(HistoryXml::class.java, xml) ?: return@execute
            EventBus.getDefault().post(SCCommentsUpdateEvent(SCEventSource.APP, result.events));
        }
    }

    fun loadCommentsForCampaign() {

        val idArray = ArrayList<String>()
        for (key in campaignMap.keys()) {
            idArray += key
        }
        if (idArray.size == 0)
            return

        campaignExecutor.execute {
            val xml = C2CallServiceMediator.getInstance().getComments(idArray, null) ?: return@execute
            val result = Xml.read(HistoryXml::class.java, xml) ?: return@execute
            EventBus.getDefault().post(SCCommentsUpdateEvent(SCEventSource.APP, result.events));
        }
    }

    fun loadCommentsForTimeline() {

        val idArray = ArrayList<String>()
        for (key in timelineMap.keys()) {
            idArray += key
        }
        if (idArray.size == 0)
            return

        timelineExecutor.execute {

            val xml = C2CallServiceMediator.getInstance().getComments(idArray, null) ?: return@execute
            val result = Xml.read(HistoryXml::class.java, xml) ?: return@execute

            EventBus.getDefault().post(SCCommentsUpdateEvent(SCEventSource.APP, result.events));
        }
    }

    fun loadCommentsForVendor() {

        val idArray = ArrayList<String>()
        for (key in vendorMap.keys()) {
            idArray += key
        }
        if (idArray.size == 0)
            return

        vendorExecutor.execute {
            val xml = C2CallServiceMediator.getInstance().getComments(idArray, null) ?: return@execute
            val result = Xml.read(HistoryXml::class.java, xml) ?: return@execute
            EventBus.getDefault().post(SCCommentsUpdateEvent(SCEventSource.APP, result.events));
        }
    }

    /**
     * Counts SCBoardEventData rows whose userid column equals the comment id, returning 0 when no
     * dao is available; an SQLException from the query reaches the caller.
     */
    @Throws(SQLException::class)
    fun numberOfComments(commentId: String): Long {
        val dao = SCBoardEventData.dao()
        return dao?.queryBuilder()?.where()?.eq("userid", commentId)?.countOf() ?: 0
    }

    companion object {

        /**
         * Created eagerly when the companion object loads; getInstance hands every caller this
         * same object.
         */
        private val instance = SCComments()

        fun getInstance(): SCComments {
            return instance
        }
    }

    /**
     * Each create call invokes at most one of these, on the executor thread rather than the
     * caller's.
     */
    interface CreateCommentHandler {
        fun didCreateComment(commentId: String)
        fun resultError(errorCode: Int, errorComment: String)
    }
}
