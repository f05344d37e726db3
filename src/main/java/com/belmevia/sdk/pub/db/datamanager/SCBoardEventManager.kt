/*
 * Wraps one board event row and turns its raw description text into what screens and senders need:
 * the message text without its sender prefix, the author, the rich media type and key, and
 * decrypted text. It also reads multipart ids of the form "master#n" and writes the event and its
 * linked friend, extra, media and secure-message rows through their DAOs. Parsing methods build on
 * each other: getDisplayText feeds getMediaTypeAndKey, which feeds getRichMessageType, which
 * drives getBoardListItemType, onCreateSendObject, retrySendMessage and createOrGetMediaData. The
 * store methods are synchronized on this manager and switch DAO notifications off or on around
 * their writes.
 */
package com.belmevia.sdk.pub.db.datamanager

import com.belmevia.lib.androidlog.Ln
import com.belmevia.lib.security.C2Keystore
import com.belmevia.lib.security.C2SecurityManager
import com.belmevia.sdk.R
import com.belmevia.sdk.lib.util.device.StringUtil2
import com.belmevia.sdk.media2.EventCache
import com.belmevia.sdk.pub.common.SCBoardEventType
import com.belmevia.sdk.pub.common.SCMessageActionType
import com.belmevia.sdk.pub.common.SCPushMessage
import com.belmevia.sdk.pub.common.SCRichMessageType
import com.belmevia.sdk.pub.common.interfaces.ILocalMedia
import com.belmevia.sdk.pub.core.C2CallSdk
import com.belmevia.sdk.pub.core.SCNewMessageCache
import com.belmevia.sdk.pub.core.SCProfileHandler
import com.belmevia.sdk.pub.db.data.SCBoardEventData
import com.belmevia.sdk.pub.db.data.SCBoardEventExtraData
import com.belmevia.sdk.pub.db.data.SCFriendData
import com.belmevia.sdk.pub.db.data.SCMediaData
import com.belmevia.sdk.pub.db.data.SCMultiPartData
import com.belmevia.sdk.pub.db.data.SCSecureMessageData
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper
import com.belmevia.sdk.pub.db.util.core.ObservableDao
import com.belmevia.sdk.pub.facade.SCCoreFacade
import com.belmevia.sdk.pub.facade.SCSecurityFacade
import com.belmevia.sdk.pub.gui.boardlistitem.controller.SCBoardListItemType
import com.belmevia.sdk.pub.richmessage.SCBaseRichMessageSendObject
import com.belmevia.sdk.pub.richmessage.SCMediaSendObject
import com.belmevia.sdk.pub.storage.Cache
import com.belmevia.sdk.pub.util.StringPair
import com.belmevia.sdk.runtime.SecureGroupLoader
import com.belmevia.sdk.thirdparty.amazon.AwsBucket
import com.j256.ormlite.dao.ForeignCollection
import java.sql.SQLException
import java.util.Locale

/**
 * Every method reads or changes the same event instance passed in; the ILocalMedia getters read
 * its id and attached media row.
 */
class SCBoardEventManager(private val data: SCBoardEventData) : ILocalMedia {
    /**
     * Holds getRichMediaKey's result once it is non-null; nothing here clears it, so later changes
     * to the description are not picked up.
     */
    private var _richMediaKey: String? = null
    /**
     * Only createOrGetSecureMessageData reads and writes this cache, and it always does so under
     * this event's own id.
     */
    private val _secureMessageCache = Cache<String, SCSecureMessageData>(1000)
    /**
     * Computed once, on first access: "abc#2" gives 2, "abc" gives 0, and a null id gives -1. A
     * later change of the id is not picked up.
     */
    val multiPartIndex: Int by lazy {
        data.id?.let { getMultiPartIndex(it) } ?: -1
    }
    /**
     * Computed once, on first access: "abc#2" gives "abc", while an id without '#' or a null id
     * gives null.
     */
    val multiPartParentId: String? by lazy { getMultiPartParentId(data.id) }

    companion object {
        /**
         * Status codes for data.status; getStatus prefers a value from EventCache over the stored
         * one.
         */
        const val STATUS_NONE: Int = 0
        const val STATUS_PENDING: Int = -1
        const val STATUS_RETRANSMIT: Int = -2
        const val STATUS_SUBMITTED: Int = 1
        const val STATUS_OK: Int = 2
        const val STATUS_ERROR: Int = 3
        const val STATUS_READ: Int = 4
        const val STATUS_DELETED: Int = 5
        const val STATUS_NOT_FOUND: Int = 6
        const val STATUS_PAYMENT_REQUIRED: Int = 5


        /**
         * Drops everything up to and including the first ":\r\n" (three characters), so
         * "bob:\r\nhi" gives "hi"; text without the separator is returned unchanged.
         */
        private fun getMessageText(content: String?): String? {
            if (content == null) {
                return null
            }
            val i = content.indexOf(":\r\n")
            if (i >= 0) {
                return content.substring(i + 3)
            }
            return content
        }

        // replaces the sender id in front of ":\r\n" by its display name, if one is known
        private fun substituteSenderId(description: String): String {
            if (StringUtil2.isEmpty(description)) {
                return description
            }
            val i = description.indexOf(":\r\n")
            // Also rejects a separator at index 0, so an empty sender id is never looked up.
            if (i <= 0) {
                return description
            }
            val senderId = description.substring(0, i)
            val displayName = C2CallSdk.contactResolver().getDisplayNameByUserid(senderId, false)
            if (!StringUtil2.isEmpty(displayName)) {
                return displayName + ":\r\n" + description.substring(i + 3)
            }
            return description
        }

        /**
         * Strips the multipart suffix: "abc#2" gives "abc", and an empty id or an id without '#'
         * is returned as it is.
         */
        @JvmStatic
        fun getMasterId(id: String): String {
            if(StringUtil2.isEmpty(id)) {
                return id
            }

            var result = id;
            val i = id.indexOf('#')
            if(i >= 0) {
                result = id.substring(0, i);
            }

            return result
        }

        @JvmStatic
        fun getMultiPartIndex(id: String): Int {
            // Trailing empty pieces are dropped, so "abc#" gives ["abc"] and index 0. "abc#x" also
            // gives 0 because the second piece is not digits, and "a#3#4" gives 3 because only the
            // second piece is read.
            val mpid = id.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if(mpid.size < 2) {
                return 0
            }

            return if(StringUtil2.isDigits(mpid[1])) {
                mpid[1].toInt()
            } else {
                0
            }
        }

        @JvmStatic
        fun getMultiPartParentId(id: String?): String? {
            if(id == null) {
                return null
            }
            // Unlike getMasterId, an id without '#' yields null here. Ids such as "#" split into
            // nothing and also yield null.
            if(id.indexOf("#") == -1) {
                return null
            }
            val mpid = id.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if(mpid.size == 0) {
                return null
            }

            return mpid[0]
        }

        @JvmStatic
        fun getLastEvent(): SCBoardEventData? {
            try {
                // Newest event by the "timevalue" column; null when the DAO is missing, the table
                // is empty or the query throws.
                return SCBoardEventData.dao()?.queryBuilder()?.orderBy("timevalue", false)?.queryForFirst()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        @JvmStatic
        fun fromPushMessage(src: SCPushMessage): SCBoardEventData {
            val data = SCBoardEventData(src.mid ?: "")
            data.userid = src.uid
            data.broadcast = SCCoreFacade.instance().isBroadcast(src.uid)
            data.replyTo = src.replyTo
            data.line = src.line

            // refreshFriend needs userid, which is set above; it loads the friend row so the
            // meeting flag can be copied from it.
            data.manager.refreshFriend()
            data.friend?.also {
                if(it.isMeeting) {
                    data.isMeeting = true
                }
            }

            // setActionType creates the extra row object in memory when none exists yet.
            data.manager.setActionType(src.actionType ?: SCMessageActionType.None)
            if(src.actionType === SCMessageActionType.BCStartCall) {
                data.broadcast = true
            }

            data.timestamp = System.currentTimeMillis()
            data.description = src.org ?: src.message
            data.originalSender = src.originalSender
            // Direction is decided by comparing the own profile id with originalSender, or with
            // userid when there is no original sender. With no profile, pid is null, so a non-null
            // uid gives MessageIn and a null uid gives MessageOut.
            val profile = SCCoreFacade.instance().profile
            val pid = profile?.id
            val uid = data.originalSender ?: data.userid
            if(pid == uid) {
                data.type = SCBoardEventType.MessageOut.value()
            } else {
                data.type = SCBoardEventType.MessageIn.value()
            }


            return data
        }

        @JvmStatic
        fun createMasterMessage(multiMessagePart: SCBoardEventData?, masterText: String): SCBoardEventData? {
            var data: SCBoardEventData? = null

            val s = multiMessagePart?.id
            if(multiMessagePart != null && s != null) {
                val mpid = s.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if(mpid.size != 2) {
                    return null
                }

                data = SCBoardEventData(mpid[0])
                data.type = multiMessagePart.type
                data.userid = multiMessagePart.userid
                data.broadcast = SCCoreFacade.instance().isBroadcast(multiMessagePart.userid)
                data.manager.refreshFriend()
                data.friend?.also {
                    if(it.isMeeting) {
                        data.isMeeting = true
                    }
                }
                // The same extra object is assigned, so master and part share it in memory.
                data.extra = multiMessagePart.extra

                // The master gets a timestamp one greater than the part's own.
                data.timestamp = multiMessagePart.timestamp + 1
                data.description = masterText
            }
            return data
        }
    }

    /**
     * Runs each time a manager is built and overwrites the flags on data: userType 2 keeps
     * isMeeting but clears broadcast, 4 sets broadcast and clears isMeeting, and any other value
     * clears both.
     */
    init {
        when (data.userType) {
            2 -> {
                data.broadcast = false
            }
            4 -> {
                data.broadcast = true
                data.isMeeting = false
            }
            else -> {
                data.broadcast = false
                data.isMeeting = false
            }
        }

    }

    /**
     * Returns the description unchanged when it is not encrypted, and null when there is no
     * description. A group message yields its sender prefix followed by the decrypted text. A
     * failed direct decryption returns the original, still encrypted description.
     */
    fun decryptMessage(): String? {
        Ln.d("fc_tmp", "SCBoardEventManager.decryptMessage()")
        if(!isEncrypted()) {
            Ln.d("fc_tmp", "SCBoardEventManager.decryptMessage() - message %s is not encrypted.", data.id)
            return data.description
        }

        val description = data.description ?: return null
        var content = description
        // Trailing empty pieces are dropped, so "alice:\r\n" alone gives one piece and is handled
        // as a direct message. Any pieces after the second are ignored.
        val parts: Array<String> = content.split(":\r\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        Ln.d("fc_tmp", "SCBoardEventManager.decryptMessage() - parts: %s", parts.contentToString())
        var prefix = ""
        // group messages carry the sender in front of the encrypted text
        val isGroup = parts.size > 1
        if (isGroup) {
            prefix = parts[0] + ":\r\n"
            content = parts[1]
        }
        val text: String?

        if (isGroup) {
            val groupId = data.userid
            val groupEventId = data.id
            Ln.d("fc_tmp", "SCBoardEventManager.decryptMessage() - group: %s, evtId: %s", groupId, groupEventId)

            // Group messages are decrypted with the private key stored under the group's user id;
            // without a key, a group update for this event is requested and null is returned.
            val keys = C2Keystore.instance().loadUserKey(C2CallSdk.context(), groupId) ?: run {
                Ln.d("fc_tmp", "Message.decrypt() - no key found for group: %s", groupId)
                // Asks for the group to be reloaded for this event, so that a later call can find
                // the key.
                SecureGroupLoader.getInstance().updateGroupForMessage(groupId, groupEventId)

                return null
            }

            try {
                text = SCSecurityFacade.instance().decrypt(C2CallSdk.context(), keys.private, content)
            } catch (e: Exception) {
                e.printStackTrace()
                Ln.d("fc_tmp", "Message.decrypt() - using group key... - failed -> update group")
                // A failed decryption with the group key also requests a group update and returns
                // null rather than the raw text.
                SecureGroupLoader.getInstance().updateGroupForMessage(groupId, groupEventId)
                return null
            }

        } else {
            Ln.d("fc_tmp", "SCBoardEventManager.decryptMessage() - normal message (no group)")
            // Direct messages use tryDecrypt with no explicit key; a null result falls through to
            // returning the original description.
            text = SCSecurityFacade.instance().tryDecrypt(C2CallSdk.context(), content, null)
        }

        Ln.d("fc_tmp", "SCBoardEventManager.decryptMessage() - prefix: %s, decrypted: %b", prefix, text != null)
        return if (text != null) prefix + text else description
    }

    /**
     * The action type is read from the extra row; an event without extra always reports None.
     */
    fun getActionType(): SCMessageActionType {
        data.extra?.also {
            return SCMessageActionType.create(it.getActionType())
        }
        return SCMessageActionType.None
    }

    fun getAwsBucket(): AwsBucket? {
        // Uses the type half of the media type and key pair; null when the display text has no
        // "://".
        return getMediaTypeAndKey().first()?.let { AwsBucket.create(it) }
    }

    /**
     * A rich type maps to its list item, with VCard and Friend both shown as Friend and unknown
     * rich types as File. Non-rich events are shown as Call only for CallIn and CallOut;
     * everything else, including an unknown event type, is shown as Text.
     */
    fun getBoardListItemType(): SCBoardListItemType {
        val richType = getRichMessageType()
        if (richType != null) {
            return when (richType) {
                SCRichMessageType.Image -> SCBoardListItemType.Image
                SCRichMessageType.Video -> SCBoardListItemType.Video
                SCRichMessageType.Audio -> SCBoardListItemType.Audio
                SCRichMessageType.Location -> SCBoardListItemType.Location
                SCRichMessageType.VCard -> SCBoardListItemType.Friend
                SCRichMessageType.Friend -> SCBoardListItemType.Friend
                SCRichMessageType.File -> SCBoardListItemType.File
                else -> SCBoardListItemType.File
            }
        }
        return when (getEventType()) {
            SCBoardEventType.CallIn, SCBoardEventType.CallOut -> SCBoardListItemType.Call
            else -> SCBoardListItemType.Text
        }
    }

    fun getDisplayText(): String? {
        val display: String
        // For plain text the sender prefix is cut off first, so substituteSenderId finds no
        // separator left unless the text held a second one.
        if (!isEncrypted()) {
            display = getMessageText(data.description) ?: ""
            return substituteSenderId(display)
        }

        // Passes refresh=true, so a secure message found in the cache or already attached is
        // reloaded from the database on every call.
        val secMsgData = createOrGetSecureMessageData(true)
        if (secMsgData == null) {
            Ln.w("fc_tmp", "* * * Warning: SCBoardEventManager.getDisplayText() - no SCSecureMessageData entry found in database for: %s", data.getId())
            return C2CallSdk.context().getString(R.string.sc_encrypted_message)
        }
        // Text that still looks encrypted means decryption failed, so the placeholder string is
        // shown instead of cipher text.
        if (C2SecurityManager.isEncrypted(secMsgData.getText())) {
            Ln.w("fc_tmp", "* * * Warning: SCBoardEventManager.getDisplayText() - decryption failed for message: %s", data.getId())
            return C2CallSdk.context().getString(R.string.sc_encrypted_message)
        }
        Ln.d("", "SCBoardEventManager.getDisplayText() - message %s is encrpyted -> return decrypted text", data.getId())
        return substituteSenderId(secMsgData.getText())
    }

    fun getEventType(): SCBoardEventType? {
        return SCBoardEventType.create(data.type)
    }

    /**
     * With refresh, the attached extra is reloaded from the database; if that reload throws, null
     * is returned rather than the unrefreshed object.
     */
    @JvmOverloads
    fun getExtra(refresh: Boolean = false): SCBoardEventExtraData? {
        if (data == null) {
            return null
        }
        if (data.extra == null) {
            return null
        }

        if (!refresh) {
            return data.extra
        }
        val ctx = C2CallSdk.instance().context

        try {
            val dao = DatabaseHelper.getObservableDao(ctx, SCBoardEventExtraData::class.java)
            dao.refresh(data.extra)
            return data.extra
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null


    }

    fun getFriendId(): String? {
        // The linked friend's id wins; the store methods set friend.id from userid, so both
        // usually agree.
        return data.friend?.id ?: data.userid
    }

    fun getMasterId(): String? {
        return data.id?.let { getMasterId(it) }
    }

    @JvmOverloads
    fun getMediaData(refresh: Boolean = false): SCMediaData? {
        if (data == null) {
            return null
        }
        if (data.mediaData == null) {
            return null
        }
        return if (!refresh) data.mediaData else refreshMedia()
    }

    override fun getMediaId(): String? {
        return data.id
    }

    override fun getMediaText(): String? {
        return data.mediaData?.mediaText
    }

    override fun getMediaThumbUri(): String? {
        return data.mediaData?.thumbLocation
    }

    override fun getMediaTypeAndKey(): StringPair {
        val content = getDisplayText() ?: return StringPair(null, null)
        val parts: Array<String?> = content.split("://".toRegex(), limit = 2).toTypedArray()
        if (parts.size != 2) {
            return StringPair(null, null)
        }

        val c2prefix = ":"
        var c2Pos = parts[0]!!.lastIndexOf(c2prefix)
        // The cut is only made when at least two characters follow the ':'; "x:a" keeps "x:a"
        // whole, while "x:ab" becomes "ab".
        if (c2Pos >= 0 && c2Pos < parts[0]!!.length - 2) {
            val str = parts[0]!!.substring(c2Pos + 1)
            var start = 0
            var end = str.length - 1
            var trim = false
            // Moves start forward over control and space characters until a visible one is found,
            // then moves end backward in the same way. For an all-blank string, start passes end
            // and the result is empty.
            while (start <= end) {
                val char = if (!trim) str[start] else str[end]

                // this test tests if the char is not visible -> ignore it, if it's at the start/end of the string
                if (char.code <= ' '.code) {
                    if (!trim) {
                        start++
                    } else {
                        end--
                    }
                } else {
                    if (!trim) {
                        trim = true
                    } else {
                        break
                    }
                }
            }
            parts[0] = str.substring(start, end + 1)
        }


        // The key half is everything after the first "://", and it is not trimmed.
        return StringPair(parts[0], parts[1])
    }

    override fun getMediaUri(): String? {
        return data.mediaData?.location
    }

    /**
     * The contact's display name for originalSender, or else userid, wins when it differs from the
     * raw id; friend groups skip this step. Otherwise the sender prefix before ":\r\n" is used,
     * taking what follows its first ':', so "u:bob" gives "bob". Without a separator, or with an
     * empty description, the friend's display name is returned.
     */
    fun getMessageAuthor(): String? {
        val source = data.description
        var uri = data.originalSender ?: data.userid
        var result: String? = null
        if (uri != null && !SCCoreFacade.instance().isFriendGroup(uri)) {
            val userName = C2CallSdk.contactResolver().getDisplayNameByUserid(uri, false)
            if (userName != null && userName != uri) {
                return userName
            }
        }
        if (source != null && source.isNotEmpty()) {
            val nameEndIdx = source.indexOf(":\r\n")
            if (nameEndIdx < 0) {
                return data.friend?.manager?.getDisplayName()
            }
            uri = source.substring(0, nameEndIdx)
            val uidPrefix = uri.indexOf(":")
            if (uidPrefix >= 0 && uidPrefix != uri.length - 1) {
                result = uri.substring(uidPrefix + 1)
            } else {
                result = uri
            }
        } else {
            result = data.friend?.manager?.getDisplayName()
        }
        return result
    }

    /**
     * The separator ":\r\n" is tried first, then " : ", then "<userid>:"; the first kind found
     * wins, not the earliest position. With userid "bob", "bob: hi" gives "hi". A null userid
     * makes the last pattern "null:".
     */
    fun getMessageText(): String? {
        val content = data.description ?: return null
        val uidPrefix = data.userid + ":"
        val groupPrefix = content.indexOf(":\r\n")
        val pushkPrefix = content.indexOf(" : ")
        val uidPrefixIdx = content.indexOf(uidPrefix)
        var prefix = ":\r\n"
        var prefixIdx = 0
        if (groupPrefix >= 0) {
            prefixIdx = groupPrefix
            prefix = ":\r\n"
        } else if (pushkPrefix >= 0) {
            prefixIdx = pushkPrefix
            prefix = " : "
        } else if (uidPrefixIdx >= 0) {
            prefixIdx = uidPrefixIdx
            prefix = uidPrefix
        } else {
            return content
        }
        // memo: remove any trailing or leading invisible (-> ascii code < 33.toChar())  character
        val str = content.substring(prefixIdx + prefix.length)
        var start = 0
        var end = str.length - 1
        var trim = false
        while (start <= end) {
            val char = if (!trim) str[start] else str[end]
            // this test tests if the char is not visible -> ignore it, if it's at the start/end of the string
            if (char.code <= ' '.code) {
                if (!trim) {
                    start++
                } else {
                    end--
                }
            } else {
                if (!trim) {
                    trim = true
                } else {
                    break
                }
            }
        }
        val result = str.substring(start, end + 1)
        Ln.d("fc_tmp", "SCBoardEventManager.getMessageText() - groupPrefix: %d, pushkPrefix: %d, uidPrefix: %d; %s -> %s", groupPrefix, pushkPrefix, uidPrefixIdx, content, result)
        return result
    }

    /**
     * Linear scan of the event's multipart collection; returns the first part with the index, or
     * null when there is no collection or no match.
     */
    fun getMultiPart(index: Int): SCMultiPartData? {
        Ln.d("tmp", "SCBoardEventManager.getMultiPart() - index: %d", index)
        data.getMultiPart()?.forEach {
            Ln.d("tmp", "SCBoardEventManager.getMultiPart() - cur: %s", it)
            if (it?.index == index) {
                Ln.d("tmp", "SCBoardEventManager.getMultiPart() - match, cur: %s", it)
                return it
            }
        }
        return null
    }

    /**
     * Applies the same separator choice and trimming as getMessageText to the text of part 1; null
     * when part 1 is missing or has no text.
     */
    fun getMultiPartText(): String? {
        val content = getMultiPart(1)?.text ?: return null
        val uidPrefix = data.userid + ":"
        val groupPrefix = content.indexOf(":\r\n")
        val pushkPrefix = content.indexOf(" : ")
        val uidPrefixIdx = content.indexOf(uidPrefix)
        var prefix = ":\r\n"
        var prefixIdx = 0
        if (groupPrefix >= 0) {
            prefixIdx = groupPrefix
            prefix = ":\r\n"
        } else if (pushkPrefix >= 0) {
            prefixIdx = pushkPrefix
            prefix = " : "
        } else if (uidPrefixIdx >= 0) {
            prefixIdx = uidPrefixIdx
            prefix = uidPrefix
        } else {
            return content
        }
        // memo: remove any trailing or leading invisible (-> ascii code < 33.toChar())  character
        val str = content.substring(prefixIdx + prefix.length)
        var start = 0
        var end = str.length - 1
        var trim = false
        while (start <= end) {
            val char = if (!trim) str[start] else str[end]
            // this test tests if the char is not visible -> ignore it, if it's at the start/end of the string
            if (char.code <= ' '.code) {
                if (!trim) {
                    start++
                } else {
                    end--
                }
            } else {
                if (!trim) {
                    trim = true
                } else {
                    break
                }
            }
        }
        val result = str.substring(start, end + 1)
        Ln.d("fc_tmp", "SCBoardEventManager.getMessageText() - groupPrefix: %d, pushkPrefix: %d, uidPrefix: %d; %s -> %s", groupPrefix, pushkPrefix, uidPrefixIdx, content, result)
        return result
    }

    fun getOriginalSender(): String? {
        val type = getEventType()
        // Incoming events, or events of unknown type, report originalSender when it is non-empty
        // and the friend id otherwise; outgoing events report the own profile user id.
        return if (type == null || type.isIncoming) {
            if (!StringUtil2.isEmpty(data.originalSender)) {
                data.originalSender
            } else getFriendId()
        } else SCProfileHandler.instance().getProfileUserId()
    }

    fun getRawMessageText(): String? {
        // Only cuts at ":\r\n"; it neither decrypts, trims nor replaces the sender id, unlike
        // getDisplayText.
        return getMessageText(data.description)
    }

    /**
     * The key is the display text after its first ":\r\n", or the whole text. A null display text
     * is not stored, so the next call tries again.
     */
    fun getRichMediaKey(): String? {
        if (_richMediaKey != null) {
            return _richMediaKey
        }
        val content = getDisplayText() ?: return null
        val index = content.indexOf(":\r\n")
        if (index < 0) {
            _richMediaKey = content
            return content
        }
        _richMediaKey = content.substring(index + 3)
        return _richMediaKey
    }

    fun getRichMessageType(): SCRichMessageType? {
        val text = getDisplayText() ?: return null
        // A VCard is recognised by its prefix anywhere in the text; every other type is looked up
        // from the media type followed by "://".
        if (text.contains(SCRichMessageType.VCard.prefix)) {
            return SCRichMessageType.VCard
        }
        return getMediaTypeAndKey().first()?.let { SCRichMessageType.create("$it://") }
    }

    fun getStatus(): Int {
        // A status held in EventCache wins over the value stored on the row.
        return EventCache.getInstance().getStatus(data.id) ?: data.status
    }

    /**
     * Compares userid, ignoring case in the default locale, with each entry of the anonymous
     * caller id resource array; a null or empty userid is never anonymous.
     */
    fun isAnonymousCaller(): Boolean {
        val ctx = C2CallSdk.context()
        val anonymousUids = ctx.resources.getStringArray(R.array.sc_anonymous_callerids)
                ?: return false
        val uid = data.userid
        if (uid == null || uid.isEmpty() ) {
            return false
        }
        val uidLower = uid.lowercase(Locale.getDefault())
        for (anonymousUid in anonymousUids) {
            val lower = anonymousUid.lowercase(Locale.getDefault())
            if (uidLower == lower) {
                return true
            }
        }
        return false
    }


    /**
     * Two forms count as encrypted: text that starts with "c2sec:", and group text where "c2sec"
     * directly follows a ":\r\n" sender prefix.
     */
    fun isEncrypted(): Boolean {
        val text = data.description
        return text != null && text.isNotEmpty() &&
                (text.startsWith("c2sec:") || text.contains(":\r\nc2sec"))
    }

    fun isRichMediaMessage(): Boolean {
        return getRichMessageType() != null
    }

    /**
     * Only Audio, Image, Video, VCard and File give a send object, using the attached media's
     * location; Location, Friend, unknown types and plain text give null.
     */
    fun onCreateSendObject(): SCBaseRichMessageSendObject? {
        data.also {
            val type = getRichMessageType()
            val location = getMediaData()?.location
            val sendTo = getFriendId()

            return when (type) {
                SCRichMessageType.Audio -> SCMediaSendObject(sendTo, AwsBucket.Audio, location)
                SCRichMessageType.Image -> SCMediaSendObject(sendTo, AwsBucket.Image, location)
                SCRichMessageType.Video -> SCMediaSendObject(sendTo, AwsBucket.Video, location)
                SCRichMessageType.VCard -> SCMediaSendObject(sendTo, AwsBucket.Vcard, location)
                SCRichMessageType.File -> SCMediaSendObject(sendTo, AwsBucket.File, location)
                else -> null
            }
        }
    }

    /**
     * Needs a userid; otherwise null is returned and nothing changes. A missing friend is created
     * in memory, its id is set, and the rest of its columns are loaded from the database.
     */
    @Synchronized
    fun refreshFriend(): SCFriendData? {
        val id = data.userid ?: return null
        var friend = data.friend
        if (friend == null) {
            friend = SCFriendData()
            data.friend = friend
        }

        friend.id = id

        try {
            SCFriendData.dao().refresh(friend)
        } catch (e: SQLException) {
            // A failed load is only logged, and the friend is returned carrying just its id.
            e.printStackTrace()
        }

        return friend
    }

    fun refreshMultipart() {
        // Reloads only when the multipart collection is a DAO-backed foreign collection.
        refreshForeignCollection(data.getMultiPart())
    }

    /**
     * Removes the first part with the given index. When none matches, remove is called with null
     * and its result is returned; false is returned only when there is no collection.
     */
    fun removeMultiPart(index: Int): Boolean {
        var multi: SCMultiPartData? = null
        data.getMultiPart()?.also {
            for (cur in it) {
                if (cur?.getIndex() == index) {
                    multi = cur
                    break
                }
            }
        }
        return data.getMultiPart()?.remove(multi) ?: false
    }

    /**
     * Plain text is resent encrypted when encrypt is set and the friend has a public key, and in
     * clear otherwise. Location and Friend messages are always resent as clear text; other rich
     * types go out as a send object with the key. Any exception is logged and swallowed.
     */
    fun retrySendMessage(encrypt: Boolean) {
        try {
            Ln.d("fc_tmp", "SCBoardEventManager.retrySendMessage() - encrpyt: %b, friend: %s", encrypt, data.friend)
            val type = getRichMessageType()
            val sendTo = data.userid
            val pubKey = if (encrypt) data.friend?.publicKey else null
            Ln.d("fc_tmp", "SCBoardEventManager.retrySendMessage() - found public key: %b", pubKey != null)

            data.also {
                if (type == null) {
                    val message = getDisplayText()
                    Ln.d("fc_test", "id: %s, message: %s", sendTo, message)
                    if (pubKey != null) {
                        SCCoreFacade.instance().sendEncrpytedMessage(C2CallSdk.context(), sendTo, null, message, pubKey)
                    } else {
                        SCCoreFacade.instance().sendMessage(sendTo, "", message)
                    }

                } else when (type) {
                    SCRichMessageType.Location, SCRichMessageType.Friend -> {
                        val message = getDisplayText()
                        Ln.d("fc_test", "id: %s, message: %s", sendTo, message)
                        SCCoreFacade.instance().sendMessage(sendTo, "", message)
                    }
                    else -> {
                        val obj = onCreateSendObject()
                        SCCoreFacade.instance().sendObject(sendTo, null, null, obj, pubKey, true)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Changes the extra row only in memory; a store method has to write it.
     */
    fun setActionType(actionType: SCMessageActionType) {
        var extra = data.extra
        if (extra == null) {
            extra = SCBoardEventExtraData()
            data.extra = extra
        }

        extra.actionType = actionType.value()
    }

    /**
     * Part indexes start at 1, and anything <= 0 is rejected with null. A new part is linked to
     * this event and added to its collection. An existing part gets the new text.
     */
    fun setMultiPart(index: Int, text: String): SCMultiPartData? {
        Ln.d("sc_dao", "SCBoardEventManager.setMultiPart() - index: %d, text: %s", index, text)
        if (index <= 0) {
            Ln.e("sc_dao", "* * * Error: SCBoardEventManager.setMultiPart() - invalid argument, index: %d", index)
            return null
        }

        // Declared outside the try block, so a failed update of an existing part still returns
        // that part; a failure while adding a new part returns null.
        var multiPart: SCMultiPartData? = null
        return try {
            multiPart = getMultiPart(index)
            Ln.d("sc_dao", "SCBoardEventManager.setMultiPart() - existing multipart: %s", multiPart)
            if (multiPart != null) {
                multiPart.text = text
                SCMultiPartData.dao().update(multiPart)
                multiPart
            } else {
                val newPart = SCMultiPartData(index, text)
                Ln.d("sc_dao", "multipart: %s", newPart.getText())
                // The parent link is set before the part is added, so the new part points at this
                // event.
                newPart.setParent(data)
                data.getMultiPart()?.add(newPart)
                newPart
            }
        } catch (e: Exception) {
            Ln.d("sc_dao", "Error: setMultiPart: %s", e.message)
            multiPart
        }
    }

    /**
     * Order: the new-message cache is updated, then the friend link is checked, then the friend,
     * extra, media and secure-message rows are written. The event row comes last, and
     * notifications are switched on again for the event, friend and media DAOs. Only event
     * notifications follow notifyChange; friend and media writes are always silent.
     */
    @Synchronized
    fun storeAll(notifyChange: Boolean): Boolean {
        Ln.d("fc_tmp", "SCBoardEventManager.storeAll() - id: %s, secureMessage: %s", data.getId(), data.secureMessage)
        try {
            updateNewMessageCache()

            // make sure the friend link is valid
            data.userid?.also {
                val friend = data.friend ?: SCFriendData().also {
                    data.friend = it
                }

                friend.id = it
            }

            SCBoardEventData.dao()?.also {
                it.enableNotification(notifyChange)
            }
            data.friend?.also {
                // The friend row is written only when its email is set; otherwise only its id link
                // is kept on the event.
                if (it.getEmail() != null) {
                    SCFriendData.dao().enableNotification(false)
                    SCFriendData.dao().createOrUpdate(it)
                }
            }
            data.extra?.also {
                SCBoardEventExtraData.dao().createOrUpdate(it)
            }

            data.mediaData?.also {
                SCMediaData.dao().enableNotification(false)
                SCMediaData.dao().createOrUpdate(it)
            }

            data.secureMessage?.also {
                SCSecureMessageData.dao().createOrUpdate(it)
            }

            SCBoardEventData.dao()?.createOrUpdate(data)
            SCBoardEventData.dao()?.enableNotification(true)
            SCFriendData.dao().enableNotification(true)
            SCMediaData.dao().enableNotification(true)


            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false


    }

    /**
     * Writes extra, media and event rows but never the friend row, and returns false when the
     * event has no id. It does not update the new-message cache.
     */
    @Synchronized
    fun storeAllButFriend(notifyChange: Boolean): Boolean {
        Ln.d("fc_tmp", "SCBoardEventManager.storeAllButFriend() - id: %s, secureMessage: %s", data.getId(), data.secureMessage)

        try {
            val uid = data.userid
            val id = data.getId() ?: return false
            if (uid != null) {
                val friend = data.friend ?: SCFriendData().also {
                    data.friend = it
                }
                friend.id = uid
            }

            // An encrypted event gets a fresh secure-message object holding only its id, replacing
            // any attached one; this method does not write that object's own row.
            if (isEncrypted()) {
                data.secureMessage = SCSecureMessageData(id)
            }

            SCBoardEventData.dao()?.enableNotification(notifyChange)
            Ln.d("fc_tmp", "BoardEventManager.storeAllButFriend() - media: %s", data.mediaData?.id)
            data.extra?.also {
                SCBoardEventExtraData.dao().createOrUpdate(it)
            }
            data.mediaData?.also {
                SCMediaData.dao().createOrUpdate(it)
            }

            SCBoardEventData.dao()?.createOrUpdate(data)
            SCBoardEventData.dao()?.enableNotification(true)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false

    }

    /**
     * Writes only the extra row, after updating the new-message cache; the event row itself is not
     * written.
     */
    @Synchronized
    fun storeExtra(notifyChange: Boolean): Boolean {
        Ln.d("fc_tmp", "SCBoardEventManager.storeExtra(%b) - id: %s, secureMessage: %s", notifyChange, data.getId(), data.secureMessage)
        try {
            updateNewMessageCache()
            SCBoardEventData.dao()?.enableNotification(notifyChange)
            SCBoardEventExtraData.dao().createOrUpdate(data.extra)
            Ln.d("fc_tmp", "SCBoardEventManager.storeExtra() - id: %s, userid: %s, content: %s", data.getId(), data.userid, data.description)
            SCBoardEventData.dao()?.enableNotification(true)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false

    }

    /**
     * Sets the friend link only for a non-empty userid, then writes just the media row, using the
     * caller's notification choice for the media DAO. It returns true even when there is no media
     * or no media DAO.
     */
    @Synchronized
    fun storeMedia(notifyChange: Boolean): Boolean {
        Ln.d("fc_tmp", "SCBoardEventManager.storeMedia(%b) - id: %s, media: %s", notifyChange, data.getId(), data.mediaData)
        try {
            data.userid?.also {
                if (it.isNotEmpty()) {
                    val friend = data.friend ?: SCFriendData().also {
                        data.friend = it
                    }
                    friend.id = it
                }
            }

            SCMediaData.dao()?.also {
                data.mediaData?.also {media ->
                    it.enableNotification(notifyChange)
                    it.createOrUpdate(media)
                    it.enableNotification(true)
                }
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false

    }

    /**
     * Returns false at once without a secure message. The event row is written both before and
     * after the secure-message row.
     */
    @Synchronized
    fun storeSecureMessage(notifyChange: Boolean): Boolean {
        if (data.secureMessage == null) {
            return false
        }
        try {
            data.userid?.also {
                val friend = data.friend ?: SCFriendData().also {
                    data.friend = it
                }
                friend.id = it
            }
            SCBoardEventData.dao()?.enableNotification(notifyChange)
            SCBoardEventData.dao()?.createOrUpdate(data)
            SCSecureMessageData.dao()?.createOrUpdate(data.secureMessage)
            SCBoardEventData.dao()?.createOrUpdate(data)
            SCBoardEventData.dao()?.enableNotification(true)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Broadcast is switched on when the user id is a broadcast id, when the action is BCStartCall,
     * or when the friend's userType is 4; isMeeting follows the friend. Neither flag is cleared
     * here, and only the event row is written.
     */
    @Synchronized
    fun storeSelf(notifyChange: Boolean): Boolean {
        try {
            data.userid?.also { uid ->
                val friend = data.friend ?: SCFriendData().also {
                    data.friend = it
                }
                friend.id = uid
                if (SCCoreFacade.instance().isBroadcast(uid)) {
                    data.broadcast = true
                }
            }

            if (getActionType() === SCMessageActionType.BCStartCall) {
                data.broadcast = true
            }

            data.friend?.also {ref ->
                if(ref.userType == 4) {
                    Ln.e("fc_tmp", "SCBoardEventManager - storeSelf... - isBroadcast: " + data.id);

                    data.broadcast = true
                }

                if(ref.isMeeting) {
                    Ln.e("fc_tmp", "SCBoardEventManager - ... - isMeeting: " + data.id);
                    data.isMeeting = true;
                }
            }

            updateNewMessageCache()
            SCBoardEventData.dao()?.enableNotification(notifyChange)
            SCBoardEventData.dao()?.createOrUpdate(data)
            SCBoardEventData.dao()?.enableNotification(true)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Updates one column of this event's row by "_id" without touching the in-memory object.
     * Observers get a single explicit update notification instead of the DAO's own. A null id
     * writes nothing but still returns true.
     */
    @Synchronized
    fun updateColumn(col: String, value: Any): Boolean {
        try {
            SCBoardEventData.dao()?.updateBuilder()?.also { updateBuilder ->
                data.id?.also { id ->
                    updateBuilder.where().eq("_id", id)
                    updateBuilder.updateColumnValue(col, value)
                    SCBoardEventData.dao()?.enableNotification(false)
                    updateBuilder.update()
                    SCBoardEventData.dao()?.enableNotification(true)
                    SCBoardEventData.dao()?.notifyObservers(ObservableDao.DaoUpdate<SCBoardEventData>(data, 1))

                }
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Only the stored status column changes; data.status in memory keeps its old value, so
     * getStatus reflects the new status only through EventCache or after a reload. The finally
     * block turns notifications back on even when the update fails.
     */
    @Synchronized
    fun updateStatus(status: Int, notifyChange: Boolean): Boolean {
        try {
            SCBoardEventData.dao()?.updateBuilder()?.also { updateBuilder ->
                SCBoardEventData.dao()?.enableNotification(notifyChange)
                updateBuilder.where().eq("_id", data.id)
                updateBuilder.updateColumnValue("status", status)
                SCBoardEventData.dao()?.enableNotification(false)
                updateBuilder.update()
                SCBoardEventData.dao()?.enableNotification(true)
                SCBoardEventData.dao()?.notifyObservers(ObservableDao.DaoUpdate<SCBoardEventData>(data, 1))

            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        } finally {
            SCBoardEventData.dao()?.enableNotification(true)

        }
    }


    /**
     * Needs a rich message type and records it on data.mediaType. Without attached media, a rich
     * media key is required, then an existing row with the event id is reused or a new one keyed
     * by that id is attached in memory only. With refresh, attached media is reloaded, and null is
     * returned if that fails.
     */
    @JvmOverloads
    fun createOrGetMediaData(refresh: Boolean = false): SCMediaData? {
        val richType = getRichMessageType() ?: return null
        data.mediaType = richType.intValue()

        var mediaData = data.mediaData
        if (mediaData == null) {
            if (getRichMediaKey() == null) {
                return null
            }

            try {
                mediaData = SCMediaData.dao().queryForId(data.id)
                if(mediaData != null) {
                    Ln.d("fc_tmp", "SCBoardEventManager.createOrGetMediaData() - recovered existing MediaData for id: %s", data.id)
                }
            } catch (e: SQLException) {
                e.printStackTrace()
            }
            if(mediaData == null) {
                mediaData = SCMediaData(data.id)
            }

            data.mediaData = mediaData
        } else if (refresh) {
            mediaData = refreshMedia()
        }

        return mediaData
    }

    /**
     * Looks first in the cache, then at the attached object, then in the database by event id, and
     * finally decrypts the message for incoming or untyped events. Outgoing events with nothing
     * stored give null. Empty decrypted text gives null and is not cached, so the next call tries
     * again.
     */
    @JvmOverloads
    fun createOrGetSecureMessageData(refresh: Boolean = false): SCSecureMessageData? {
        if (!isEncrypted()) {
            return null
        }

        // The local data here is the secure message; this.data is the event.
        var data: SCSecureMessageData? = this._secureMessageCache[this.data.getId()] ?: this.data.secureMessage
        if (data == null) {
            try {
                data = SCSecureMessageData.dao().queryForId(this.data.getId())
            } catch (e: SQLException) {
                e.printStackTrace()
            }
            if (data == null) {
                val type = getEventType()
                if (type == null || type.isIncoming) {
                    val text = decryptMessage()
                    if (!StringUtil2.isEmpty(text)) {
                        data = SCSecureMessageData(this.data.id, text)
                    }
                } else {
                    return null
                }
            }

            if (data != null) {
                this.data.secureMessage = data
            }
        } else if (refresh) {
            data = refreshSecureMessageData()
        }

        if (data != null) {
            this._secureMessageCache.put(this.data.id, data)
        }

        return data
    }

    /**
     * Collections that are not foreign collections are left as they are; errors are only logged.
     */
    private fun refreshForeignCollection(collection: Collection<*>?) {
        Ln.d("fc_tmp", "SCBoardEventManager.refreshForeignCollection()... - %s", collection)

        try {
            if (collection == null) {
                return
            }

            if (collection is ForeignCollection<*>) {
                collection.refreshCollection()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the same attached media object after reloading its columns, or null when none is
     * attached or the reload throws.
     */
    private fun refreshMedia(): SCMediaData? {
        val mediaData = data.mediaData ?: return null
        val ctx = C2CallSdk.instance().context

        try {
            val dao = DatabaseHelper.getObservableDao(ctx, SCMediaData::class.java)
            dao.refresh(mediaData)
            return mediaData
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Returns the attached secure message after reloading it, or null when none is attached or the
     * reload throws.
     */
    private fun refreshSecureMessageData(): SCSecureMessageData? {
        val secureMessage = data.secureMessage ?: return null
        try {
            SCSecureMessageData.dao().refresh(secureMessage)
            return secureMessage
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    @Synchronized
    private fun updateNewMessageCache() {
        SCNewMessageCache.instance().onHandleMessage(data)
    }


}
