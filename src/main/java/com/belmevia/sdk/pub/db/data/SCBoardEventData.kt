/*
 * Maps one event record onto three formats: an ORMLite table "c2call_event", XML elements read by
 * Simple XML with strict = false, and an Android Parcel. The primary key is eventId, and the
 * scalar fields sit beside foreign references to a friend, media, secure message and extra record,
 * plus a multi-part collection that loads eagerly. Each instance carries an SCBoardEventManager;
 * the String constructor asks it to create or get the media and secure message data right after
 * the id is set. The companion object holds the column names, the full projection, the Parcelable
 * CREATOR and dao(), which goes through DatabaseHelper.
 */
package com.belmevia.sdk.pub.db.data

import android.os.Parcel
import android.os.Parcelable
import com.belmevia.sdk.pub.db.datamanager.SCBoardEventManager
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper
import com.belmevia.sdk.pub.db.util.core.DefaultSortOrder
import com.belmevia.sdk.pub.db.util.core.ObservableDao
import com.belmevia.sdk.pub.db.util.core.UriPaths
import com.j256.ormlite.dao.ForeignCollection
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.field.ForeignCollectionField
import com.j256.ormlite.table.DatabaseTable
import java.math.BigDecimal
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Queries without their own order come back sorted by the timevalue column, ascending; that column
 * holds timestamp. UriPaths registers the plural entity path both alone and followed by "/#".
 */
@DefaultSortOrder("timevalue ASC")
@DatabaseTable(tableName = "c2call_event")
@Root(strict = false)
@UriPaths([
    SCBoardEventData.ENTITY_PL,
    SCBoardEventData.ENTITY_PL + "/#"])
class SCBoardEventData : SCBaseData<String>, Parcelable {

    /**
     * The friend's key is stored in column "contact" and joined on the friend's "_id".
     * foreignAutoRefresh makes ORMLite load the whole friend row when an event is read, not just
     * its id.
     */
    @DatabaseField(canBeNull = true, columnName = CONTACT, foreign = true, foreignAutoRefresh = true, foreignColumnName = "_id")
    var friend: SCFriendData? = null

    /**
     * eventId is both the "_id" primary key and the XML element EventId; getId and setId read and
     * write this one field.
     */
    @DatabaseField(columnName = "_id", id = true)
    @get:Element(name = "EventId", required = false)
    @set:Element(name = "EventId", required = false)
    var eventId: String? = null

    @DatabaseField(canBeNull = true, columnName = MEDIA, foreign = true, foreignAutoRefresh = true, foreignColumnName = "_id")
    var mediaData: SCMediaData? = null

    @DatabaseField(canBeNull = true, columnName = SECURE_MESSAGE, foreign = true, foreignAutoRefresh = true, foreignColumnName = "_id")
    var secureMessage: SCSecureMessageData? = null


    /**
     * Unlike the other foreign fields, this one has no foreignAutoRefresh, so after a query only
     * the extra's id is filled in until it is refreshed.
     */
    @DatabaseField(canBeNull = true, columnName = EXTRA, foreign = true)
    var extra: SCBoardEventExtraData? = null

    /**
     * eager = true loads all related multi-part rows whenever the event is read, instead of
     * loading them on iteration.
     */
    @ForeignCollectionField(eager = true, columnName = MULTI_PART)
    private var multiPart: ForeignCollection<SCMultiPartData?>? = null

    @DatabaseField(canBeNull = true, columnName = EVENT_TYPE, index = true)
    @get:Element(name = "EventType", required = false)
    @set:Element(name = "EventType", required = false)
    var type: String? = null
    /**
     * mediaType has no XML element, so only the database and the parcel fill it; it is a nullable
     * Int, which is why the parcel code uses writeValue and readValue for it.
     */
    @DatabaseField(canBeNull = true, columnName = MEDIA_TYPE, index = true)
    var mediaType: Int? = null

    @DatabaseField(canBeNull = true, columnName = USERID, index = true)
    @get:Element(name = "Contact", required = false)
    @set:Element(name = "Contact", required = false)
    var userid: String? = null

    @DatabaseField(canBeNull = true, columnName = TIMEVALUE, index = true)
    @get:Element(name = "Timevalue", required = false)
    @set:Element(name = "Timevalue", required = false)
    var timestamp: Long = 0

    @DatabaseField(canBeNull = true, columnName = DURATION)
    @get:Element(name = "Duration", required = false)
    @set:Element(name = "Duration", required = false)
    var duration: Long = 0

    @DatabaseField(canBeNull = true, columnName = MISSED, index = true)
    @get:Element(name = "Missed", required = false)
    @set:Element(name = "Missed", required = false)
    var isMissed = false

    @DatabaseField(canBeNull = true, columnName = STATUS)
    @get:Element(name = "Status", required = false)
    @set:Element(name = "Status", required = false)
    var status = 0

    @DatabaseField(canBeNull = true, columnName = DESCRIPTION)
    @get:Element(name = "Description", required = false)
    @set:Element(name = "Description", required = false)
    var description: String? = null

    @DatabaseField(canBeNull = true, columnName = ORIGINAL_SENDER)
    @get:Element(name = "OriginalSender", required = false)
    @set:Element(name = "OriginalSender", required = false)
    var originalSender: String? = null
    /**
     * With no Element annotation, XML parsing never sets xcallerid.
     */
    @DatabaseField(canBeNull = true, columnName = XCALLERID)
    var xcallerid: String? = null

    @DatabaseField(canBeNull = true, columnName = LINE)
    @get:Element(name = "Line", required = false)
    @set:Element(name = "Line", required = false)
    var line: String? = null

    @DatabaseField(canBeNull = true, columnName = TOTAL_CHARGE)
    @get:Element(name = "TotalCharge", required = false)
    @set:Element(name = "TotalCharge", required = false)
    var totalCharge: BigDecimal? = null

    @DatabaseField(canBeNull = true, columnName = BROADCAST, index = true)
    @get:Element(name = "Broadcast", required = false)
    @set:Element(name = "Broadcast", required = false)
    var isBroadcast = false

    @DatabaseField(canBeNull = true, columnName = MEETING, index = true)
    @get:Element(name = "Meeting", required = false)
    @set:Element(name = "Meeting", required = false)
    var isMeeting = false

    // Names the Kotlin callers use for the three flags above.
    var broadcast: Boolean @JvmName("broadcastFlag") get() = isBroadcast
        /**
         * The JVM setter Kotlin makes for isBroadcast is already named setBroadcast, so these
         * accessors get JvmName names to avoid a clashing signature. Both properties read and
         * write the same stored field.
         */
        @JvmName("setBroadcastFlag") set(value) { isBroadcast = value }
    var meeting: Boolean @JvmName("meetingFlag") get() = isMeeting
        @JvmName("setMeetingFlag") set(value) { isMeeting = value }
    var missed: Boolean @JvmName("missedFlag") get() = isMissed
        @JvmName("setMissedFlag") set(value) { isMissed = value }

    @DatabaseField(canBeNull = true, columnName = REPLYTO, index = true)
    @get:Element(name = "ReplyTo", required = false)
    @set:Element(name = "ReplyTo", required = false)
    var replyTo: String? = null

    @DatabaseField(canBeNull = true, columnName = USER_TYPE, index = true)
    @get:Element(name = "UserType", required = false)
    @set:Element(name = "UserType", required = false)
    var userType = 0

    /**
     * The initializer already builds a manager around this instance, so the lazy path in manager
     * only runs if _manager has been set to null.
     */
    private var _manager: SCBoardEventManager? = SCBoardEventManager(this)

    /**
     * Locking on the instance means two threads that find _manager null cannot each build a
     * manager; after the first build, every caller gets the same one.
     */
    val manager: SCBoardEventManager get() {
        synchronized(this) {
            var current = _manager
            if (current == null) {
                current = SCBoardEventManager(this)
                _manager = current
            }
            return current
        }
    }

    fun setId(id: String) {
        eventId = id
    }

    fun getMultiPart(): ForeignCollection<SCMultiPartData?>? {
        return multiPart
    }

    override fun getId(): String? {
        return eventId
    }

    /**
     * Calling manager here means toString can create the manager as a side effect.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("SCBoardEventData{")
                .append("id='").append(id).append('\'')
                .append(", eventType='").append(type).append('\'')
                .append(", description='").append(description).append('\'')
                .append(", xcallerid='").append(xcallerid).append('\'')
                .append(", line='").append(line).append('\'')
                .append(", userid='").append(userid).append('\'')
                .append(", userType='").append(userType).append('\'')
                .append(", replyTo='").append(replyTo).append('\'')
                .append(", timevalue='").append(timestamp).append('\'')
                .append(", _actionType='").append(manager.getActionType()).append('\'')
                .append('}')
        return sb.toString()
    }

    /**
     * Values are written in a fixed order that the Parcel constructor must read back exactly.
     * friend, mediaData, secureMessage, extra and multiPart are not written, so a copy rebuilt
     * from a parcel has them null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(userid)
        dest.writeString(eventId)
        dest.writeString(type)
        // writeValue stores a type tag, so a null mediaType comes back as null rather than 0.
        dest.writeValue(mediaType)
        dest.writeLong(timestamp)
        dest.writeLong(duration)
        // Each boolean takes one byte, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte((if (isMissed) 1 else 0).toByte())
        dest.writeInt(status)
        dest.writeString(description)
        dest.writeString(originalSender)
        dest.writeString(xcallerid)
        dest.writeString(line)
        // BigDecimal is Serializable, and a null charge is written and read back as null.
        dest.writeSerializable(totalCharge)
        dest.writeByte((if (isBroadcast) 1 else 0).toByte())
        dest.writeByte((if (isMeeting) 1 else 0).toByte())
        dest.writeString(replyTo)
        dest.writeInt(userType)
    }

    /**
     * ORMLite and Simple XML create instances through a no-argument constructor.
     */
    constructor() {}
    constructor(src: SCBoardEventData) {}
    /**
     * Builds an event with the given key, then asks its manager to create or get the media and
     * secure message records for it.
     */
    constructor(id: String) {
        setId(id)
        manager?.createOrGetMediaData()
        manager?.createOrGetSecureMessageData()
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * CREATOR calls this constructor; it reads the fields in the same order writeToParcel wrote
     * them, for example mediaType right after type and before the two longs.
     */
    protected constructor(`in`: Parcel) {
        userid = `in`.readString()
        eventId = `in`.readString()
        type = `in`.readString()
        // readValue returns an Integer or null, and the cast keeps null.
        mediaType = `in`.readValue(Int::class.java.classLoader) as Int?
        timestamp = `in`.readLong()
        duration = `in`.readLong()
        isMissed = `in`.readByte().toInt() != 0
        status = `in`.readInt()
        description = `in`.readString()
        originalSender = `in`.readString()
        xcallerid = `in`.readString()
        line = `in`.readString()
        totalCharge = `in`.readSerializable() as BigDecimal?
        isBroadcast = `in`.readByte().toInt() != 0
        isMeeting = `in`.readByte().toInt() != 0
        replyTo = `in`.readString()
        userType = `in`.readInt()
    }

    companion object {

        /**
         * JvmField exposes CREATOR as a static field, which is where Android's Parcelable
         * mechanism looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SCBoardEventData> = object : Parcelable.Creator<SCBoardEventData> {
            override fun createFromParcel(source: Parcel): SCBoardEventData {
                return SCBoardEventData(source)
            }

            override fun newArray(size: Int): Array<SCBoardEventData?> {
                return arrayOfNulls(size)
            }
        }

        const val ENTITY = "event"
        const val ENTITY_PL = "events"
        /**
         * These names are used both in the DatabaseField annotations and in PROJECTION_ALL, so
         * changing one renames the database column.
         */
        const val EVENT_TYPE = "type"
        const val CONTACT = "contact"
        const val TIMEVALUE = "timevalue"
        const val DURATION = "duration"
        const val MISSED = "missed"
        const val STATUS = "status"
        const val DESCRIPTION = "description"
        const val EXTRA = "extra_id"
        const val MEDIA_TYPE = "media_type"
        const val ORIGINAL_SENDER = "osender"
        const val XCALLERID = "xcallerid"
        const val LINE = "line"
        const val TOTAL_CHARGE = "charge"
        const val MULTI_PART = "muiltipart"
        const val MEDIA = "media_id"
        const val SECURE_MESSAGE = "secmessage"
        const val BROADCAST = "broadcast"
        const val REPLYTO = "replyto"
        const val MEETING = "meeting"
        const val USER_TYPE = "usertype"
        const val USERID = "userid"
        /**
         * Lists "_id" and all twenty other column constants, one for each stored field. The
         * multi-part collection has no column in the event table, so it is not listed.
         */
        @JvmField
        val PROJECTION_ALL = arrayOf<String>(
                "_id", EVENT_TYPE, MEDIA_TYPE, CONTACT,
                USERID, TIMEVALUE, DURATION, MISSED, STATUS,
                USER_TYPE, DESCRIPTION, EXTRA,
                MEDIA, ORIGINAL_SENDER, XCALLERID, LINE,
                TOTAL_CHARGE,
                SECURE_MESSAGE,
                BROADCAST, MEETING,
                REPLYTO)

        /**
         * JvmStatic lets Java call SCBoardEventData.dao() directly; it returns the default DAO
         * that DatabaseHelper gives for this class, keyed by String ids.
         */
        @JvmStatic
        fun dao(): ObservableDao<SCBoardEventData, String> {
            return DatabaseHelper.getDefaultDao(SCBoardEventData::class.java)
        }
    }
}
