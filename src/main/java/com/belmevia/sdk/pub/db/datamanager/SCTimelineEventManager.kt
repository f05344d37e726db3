/*
 * Wraps one timeline event record, derives display values from it, persists it through the event
 * DAO and mirrors like or dislike toggles into it. The read-only properties query the profile,
 * contact, event-status and media singletons on every access instead of caching results. The store
 * and status methods are synchronized on the instance and set DAO change notification to the
 * caller's choice, or off, around each write before turning it back on. The notify methods send a
 * "C2TIMELINE" event carrying this record's id to online friends from a new background thread. The
 * companion builds an incoming-message record from a push message.
 */
package com.belmevia.sdk.pub.db.datamanager

import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.media2.EventCache
import com.belmevia.sdk.lib.util.device.ContactExtra
import com.belmevia.sdk.lib.util.device.StringUtil2
import com.belmevia.sdk.pub.comments.SCComments
import com.belmevia.sdk.pub.common.SCBoardEventType
import com.belmevia.sdk.pub.common.SCPushMessage
import com.belmevia.sdk.pub.common.SCRichMessageType
import com.belmevia.sdk.pub.core.C2CallSdk
import com.belmevia.sdk.pub.core.SCNewMessageCache
import com.belmevia.sdk.pub.core.SCProfileHandler
import com.belmevia.sdk.pub.db.data.SCFriendData
import com.belmevia.sdk.pub.db.data.SCMediaData
import com.belmevia.sdk.pub.db.data.SCSecureMessageData
import com.belmevia.sdk.pub.db.data.SCTimelineEventData
import com.belmevia.sdk.pub.facade.SCCoreFacade
import com.belmevia.sdk.pub.storage.Cache
import com.belmevia.sdk.pub.util.StringPair
import com.belmevia.sdk.thirdparty.amazon.AwsBucket

/**
 * The record is exposed as a JVM field, so Java callers read and mutate the same object that the
 * toggles and store methods work on.
 */
class SCTimelineEventManager(@JvmField val data: SCTimelineEventData) {

    private val _secureMessageCache = Cache<String, SCSecureMessageData>(1000)
    private var _richMediaKey: String? = null
    val displayText: String
        get() = data.description

    /**
     * Passes the part of the media string before "://" to AwsBucket.create.
     */
    val awsBucket: AwsBucket?
        get() {
            val arr = mediaTypeAndKey
            return if (arr != null) AwsBucket.create(arr.first()) else null
        }

    val richMessageType: SCRichMessageType
        get() = SCRichMessageType.create(data.media)

    // Splits the media string "type://key" into its type and key
    val mediaTypeAndKey: StringPair?
        get() {
            // A null media string gives a pair of two nulls rather than a null pair.
            val media = data.media ?: return StringPair(null, null)
            val ss = media.split("://".toRegex(), 2).toTypedArray()
            return StringPair(ss[0], if (ss.size > 1) ss[1] else null)
        }

    val sendersDisplayName: String
        get() {
            val result: String
            // The signed-in profile's own name comes from the profile handler; every other sender
            // is resolved through the contact resolver.
            if (SCProfileHandler.instance().isProfileUserId(data.userid)) {
                result = SCProfileHandler.instance().getDisplayName()
            } else {
                result = C2CallSdk.contactResolver().getDisplayNameByUserid(data.userid, false)
            }
            return result
        }

    val sendersProfileImage: String?
        get() {
            val result: String?
            if (SCProfileHandler.instance().isProfileUserId(data.userid)) {
                result = SCProfileHandler.instance().getImage(false)
            } else {
                result = ContactExtra.getUserImageUrl(data.userid, false)
            }
            return result
        }

    val status: Int
        get() {
            // A status held in EventCache for this id takes precedence. The record's stored status
            // is used only when the cache returns null.
            val statex = EventCache.getInstance().getStatus(data.id)
            return statex ?: data.status
        }

    val localMediaData: SCMediaData?
        get() {
            var result: SCMediaData? = null
            try {
                // The media row shares the event's id as its key. Lookup errors are printed and
                // the getter returns null.
                result = SCMediaData.dao().queryForId(data.id)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return result
        }

    val isLiked: Boolean
        get() {
            var result: Boolean?
            val likedBy = data.likedBy
            if (likedBy == null)
                return false
            val profile = SCCoreFacade.instance().getProfile()
            if (profile != null) {
                val id = profile.id
                if (id != null)
                    result = likedBy.contains(id)
                else
                    result = false
            } else {
                result = false
            }
            return result
        }

    val isDisliked: Boolean
        get() {
            var result: Boolean?
            val dislikedBy = data.dislikedBy
            if (dislikedBy == null)
                return false
            val profile = SCCoreFacade.instance().getProfile()
            if (profile != null) {
                val id = profile.id
                if (id != null)
                    result = dislikedBy.contains(id)
                else
                    result = false
            } else {
                result = false
            }
            return result
        }

    val isIncoming: Boolean
        get() = SCProfileHandler.instance().isProfileUserId(data.line)

    val isRichMediaMessage: Boolean
        get() = !StringUtil2.isEmpty(data.media)

    @Synchronized
    private fun updateNewMessageCache() {
        SCNewMessageCache.instance().onHandleMessage(data)
    }

    /**
     * Returns every event with timevalue at or after tstamp, so the bound is inclusive, ordered
     * ascending. A query failure returns null rather than an empty list.
     */
    fun queryItemAfter(tstamp: Long): List<SCTimelineEventData>? {
        var result: List<SCTimelineEventData>? = null

        try {
            result = SCTimelineEventData.dao().queryBuilder().orderBy("timevalue", true)
                    .where().ge("timevalue", tstamp).query()

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * Same inclusive, ascending query as queryItemAfter, limited to rows whose featured column is
     * true.
     */
    fun queryFeaturedItemAfter(tstamp: Long): List<SCTimelineEventData>? {
        var result: List<SCTimelineEventData>? = null

        try {
            result = SCTimelineEventData.dao().queryBuilder()
                    .orderBy("timevalue", true).where()
                    .ge("timevalue", tstamp)
                    .and().eq("featured", true).query()

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    @Synchronized
    fun storeAll(notifyChange: Boolean): Boolean {
        var result = false

        try {
            updateNewMessageCache()
            SCTimelineEventData.dao().enableNotification(notifyChange)
            SCFriendData.dao().enableNotification(false)
            SCMediaData.dao().enableNotification(false)

            if (data.isDeleted())
                SCTimelineEventData.dao().delete(data)
            else
                SCTimelineEventData.dao().createOrUpdate(data)

            SCTimelineEventData.dao().enableNotification(true)
            SCFriendData.dao().enableNotification(true)
            SCMediaData.dao().enableNotification(true)

            result = true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    @Synchronized
    fun storeSelf(notifyChange: Boolean): Boolean {
        var result = false

        try {
            updateNewMessageCache()
            SCTimelineEventData.dao().enableNotification(notifyChange)

            if (data.isDeleted)
                SCTimelineEventData.dao().delete(data)
            else
                SCTimelineEventData.dao().createOrUpdate(data)
            SCTimelineEventData.dao().enableNotification(true)

            if (data.commentId != null)
                SCComments.getInstance().addCommentForTimeline(data.id, data.commentId)

            result = true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    @Synchronized
    fun updateStatus(status: Int, notifyChange: Boolean): Boolean {
        var result = false

        try {
            SCTimelineEventData.dao().enableNotification(notifyChange)

            val builder = SCTimelineEventData.dao().updateBuilder()
            builder.where().eq("_id", data.id)
            // The status getter still prefers an EventCache entry over the value written here.
            builder.updateColumnValue("status", status)
            builder.update()

            SCTimelineEventData.dao().enableNotification(true)

            result = true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * Returns false without any server call when the record has no id. Otherwise the like
     * manager's result decides whether the local count and list change. These changes stay in
     * memory; nothing here writes them to the database.
     */
    fun toggleLike(): Boolean {
        val id = data.id ?: return false
        var result = true
        if (isLiked) {
            result = SCLikeManager.unlikeTimeline(id)
            if (result) {
                // The guard keeps the count from going below zero. For example, 3 becomes 2 after
                // a successful unlike, and 0 stays 0.
                if (data.likeCount > 0)
                    data.likeCount = data.likeCount - 1
                val likedBy = data.likedBy
                val profile = SCCoreFacade.instance().getProfile()
                if (profile != null) {
                    val pid = profile.id
                    if (pid != null && likedBy != null)
                        likedBy.remove(pid)
                }
            }
        } else {
            result = SCLikeManager.likeTimeline(id)
            if (result) {
                data.likeCount = data.likeCount + 1
                var likedBy = data.likedBy
                // The list is created on the first like so the profile id has somewhere to go.
                if (likedBy == null) {
                    likedBy = ArrayList<String>()
                    data.likedBy = likedBy
                }
                val profile = SCCoreFacade.instance().getProfile()
                if (profile != null) {
                    val id = profile.id
                    if (id != null)
                        likedBy.add(id)
                }
            }

        }
        return result
    }

    /**
     * Mirrors toggleLike for dislikes: it returns false when the record has no id and changes the
     * count and list only after the dislike manager succeeds.
     */
    fun toggleDislike(): Boolean {
        val id = data.id ?: return false
        var result = true
        if (isDisliked) {
            result = SCLikeManager.undislikeTimeline(id)
            if (result) {
                // The count never drops below zero here either.
                if (data.dislikeCount > 0)
                    data.dislikeCount = data.dislikeCount - 1
                val dislikedBy = data.dislikedBy
                val profile = SCCoreFacade.instance().getProfile()
                if (profile != null) {
                    val pid = profile.id
                    if (pid != null && dislikedBy != null)
                        dislikedBy.remove(pid)
                }
            }
        } else {
            result = SCLikeManager.dislikeTimeline(id)
            if (result) {
                data.dislikeCount = data.dislikeCount + 1
                var dislikedBy = data.dislikedBy
                // Creates the dislike list on the first dislike.
                if (dislikedBy == null) {
                    dislikedBy = ArrayList<String>()
                    data.dislikedBy = dislikedBy
                }
                val profile = SCCoreFacade.instance().getProfile()
                if (profile != null) {
                    val id = profile.id
                    if (id != null)
                        dislikedBy.add(id)
                }
            }

        }
        return result
    }

    /**
     * Returns at once because the work runs on a new thread. It loads all friends and notifies
     * only those with userType 0 whose status is online. An exception stops the loop, so the
     * remaining friends are not notified.
     */
    fun notifyChangeEventForFriends() {
        object : Thread() {
            override fun run() {
                try {
                    val friends = SCFriendData.dao().queryForAll()
                    if (friends != null) {
                        var friend: SCFriendData?
                        val iter = friends.iterator()
                        while (iter.hasNext()) {
                            friend = iter.next()
                            if (friend.userType == 0 && friend.manager.status.isOnline) {
                                Ln.e("fc_tmp", "SCTimelineEventManager.notifyChangeEventForFriends() - notify friend: %s, msgid: %s",
                                        friend.manager.displayName, data.id)
                                SCCoreFacade.instance().sendEvent(friend.id, "C2TIMELINE", data.id)
                            }
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }.start()
    }

    /**
     * A null array returns without starting a thread. Ids with no stored friend row are skipped,
     * and the same userType and online filter applies.
     */
    fun notifyChangeEventForFriends(friends: Array<String>?) {
        if (friends == null)
            return

        object : Thread() {
            override fun run() {
                try {
                    for (userId in friends) {
                        val friend = SCFriendData.dao().queryForId(userId)
                        if (friend != null && friend.userType == 0 && friend.manager.status.isOnline) {
                            Ln.e("fc_tmp", "SCTimelineEventManager.notifyChangeEventForFriends() - notify friend: %s, msgid: %s",
                                    friend.manager.displayName, data.id)
                            SCCoreFacade.instance().sendEvent(friend.id, "C2TIMELINE", data.id)
                        }

                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }.start()
    }

    companion object {
        val STATUS_NONE = 0
        val STATUS_PENDING = -1
        val STATUS_OK = 2
        val STATUS_PAYMENT_REQUIRED = 5
        val STATUS_ERROR = 3
        val STATUS_READ = 4
        val STATUS_DELETED = 5
        val STATUS_NOT_FOUND = 6

        /**
         * Builds an unsaved record keyed by the push message id and typed as an incoming message.
         * The timestamp is the local clock at conversion, not a time carried by the push.
         */
        fun fromPushMessage(src: SCPushMessage): SCTimelineEventData {

            val data = SCTimelineEventData(src.mid)
            data.userid = src.uid
            data.timestamp = System.currentTimeMillis()
            data.description = src.message
            data.type = SCBoardEventType.MessageIn.value()
            data.originalSender = src.originalSender

            return data
        }
    }
}
