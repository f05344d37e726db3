/*
 * Models one timeline event that can be read from XML through Simple XML annotations, stored in
 * the c2call_timeline table through ORMLite, and passed between Android components as a
 * Parcelable. Each persisted field carries a column name from the string constants and an XML
 * element name, and PROJECTION_ALL lists the same columns for cursor queries. Setting the tag list
 * also inserts any unknown tag into the tag table through SCTagManager, and getTags resolves the
 * stored tag strings back through that manager. writeToParcel and the Parcel constructor must
 * handle the fields in exactly the same order.
 */
package com.belmevia.sdk.pub.db.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.sdk.pub.db.datamanager.SCTagManager;
import com.belmevia.sdk.pub.db.datamanager.SCTimelineEventManager;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.DefaultSortOrder;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.db.util.core.UriPaths;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Registers the plural collection path, timelines, and a per-item path under it; queries without
 * an explicit order sort by timevalue descending, so the highest timestamp comes first.
 */
@UriPaths({
        SCTimelineEventData.ENTITY_PL, SCTimelineEventData.ENTITY_PL + "/#"
})
@Root(strict = false)
@DatabaseTable(tableName = "c2call_timeline")
@DefaultSortOrder(SCTimelineEventData.TIMEVALUE + " DESC")
public class SCTimelineEventData extends SCBaseData<String> implements Parcelable {

    public static final String           ENTITY           = "timeline";
    public static final String           ENTITY_PL        = "timelines";
    // These column names are shared by the ORMLite annotations and PROJECTION_ALL, so renaming one
    // changes the table schema.
    public static final String           USERID           = "userid";
    public static final String           LINE             = "line";
    public static final String           TIMEVALUE        = "timevalue";
    public static final String           DURATION         = "duration";
    public static final String           MISSED           = "missed";
    public static final String           STATUS           = "status";
    public static final String           DESCRIPTION      = "description";
    public static final String           TOTAL_CHARGE     = "charge";
    public static final String           LIKE_COUNT       = "like_count";
    public static final String           DISLIKE_COUNT    = "dislike_count";

    public static final String           EVENT_TYPE       = "type";
    public static final String           ORIGINAL_SENDER  = "osender";
    public static final String           MEDIA            = "media";
    public static final String           FEATURED         = "featured";
    public static final String           REWARD           = "reward";
    public static final String           TAGS             = "tags";
    public static final String           MEDIAWIDTH       = "mediawidth";
    public static final String           MEDIAHEIGHT      = "mediaheight";
    public static final String           DELETED          = "deleted";
    public static final String           COMMENTID        = "commentid";
    public static final String           LIKEID           = "likeid";
    public static final String           LIKED_BY         = "likedby";
    public static final String           DISLIKED_BY      = "dislikedby";

    // Names the _id column plus every other column declared by the @DatabaseField annotations, for
    // queries that read a full row; a new persisted field needs its constant added here as well.
    public static final String[]         PROJECTION_ALL   = new String[] {
                                                          "_id", EVENT_TYPE, USERID, LINE,
                                                                  TIMEVALUE, DURATION, MISSED, STATUS,
                                                                  DESCRIPTION, ORIGINAL_SENDER, TOTAL_CHARGE, LIKE_COUNT,
                                                                  DISLIKE_COUNT, MEDIA, FEATURED, REWARD,
                                                                  TAGS, MEDIAWIDTH, MEDIAHEIGHT, DELETED, COMMENTID,
                                                                  LIKEID, LIKED_BY, DISLIKED_BY };

    // Carries no ORMLite or XML annotation and is not parceled; the field initializer gives each
    // constructed instance its own manager bound to this object.
    private SCTimelineEventManager _manager         = new SCTimelineEventManager(this);

    // Filled from the XML Contact element; indexed for lookups by user.
    @DatabaseField(columnName = USERID, canBeNull = true, index = true)
    @Element(name = "Contact", required = false)
    private String                 _userid;

    @DatabaseField(columnName = LINE, canBeNull = true)
    @Element(name = "Line", required = false)
    private String                 _line;

    // String primary key taken from the XML EventId element; ORMLite does not generate it, so it
    // must be set before the event is stored.
    @DatabaseField(columnName = "_id", id = true)
    @Element(name = "EventId", required = false)
    private String                 _id;

    @DatabaseField(columnName = EVENT_TYPE, canBeNull = true, index = true)
    @Element(name = "EventType", required = false)
    private String                 _type;

    // Indexed because the default sort orders by this column.
    @DatabaseField(columnName = TIMEVALUE, canBeNull = true, index = true)
    @Element(name = "Timevalue", required = false)
    private long                   _timestamp;

    @DatabaseField(columnName = DURATION, canBeNull = true)
    @Element(name = "Duration", required = false)
    private long                   _duration;

    @DatabaseField(columnName = MISSED, canBeNull = true, index = true)
    @Element(name = "Missed", required = false)
    private boolean                _missed;

    @DatabaseField(columnName = STATUS, canBeNull = true)
    @Element(name = "Status", required = false)
    private int                    _status;

    @DatabaseField(columnName = DESCRIPTION, canBeNull = true)
    @Element(name = "Description", required = false)
    private String                 _description;

    @DatabaseField(columnName = ORIGINAL_SENDER, canBeNull = true)
    @Element(name = "OriginalSender", required = false)
    private String                 _originalSender;

    // Nullable, and parceled as a Serializable, so a missing charge stays null rather than
    // becoming zero.
    @DatabaseField(columnName = TOTAL_CHARGE, canBeNull = true)
    @Element(name = "TotalCharge", required = false)
    private BigDecimal             _totalCharge;

    // Filled from the XML Like element; the dislike count below maps from Dislike the same way.
    @DatabaseField(columnName = LIKE_COUNT, canBeNull = true)
    @Element(name = "Like", required = false)
    private int                    _likeCount;

    @DatabaseField(columnName = DISLIKE_COUNT, canBeNull = true)
    @Element(name = "Dislike", required = false)
    private int                    _dislikeCount;

    // The XML name is MediaUrl while the column is media.
    @DatabaseField(columnName = MEDIA, canBeNull = true)
    @Element(name = "MediaUrl", required = false)
    private String                 _media;

    @DatabaseField(columnName = REWARD, canBeNull = true)
    @Element(name = "Reward", required = false)
    private String                 _reward;

    @DatabaseField(columnName = FEATURED, canBeNull = true)
    @Element(name = "Featured", required = false)
    private boolean                _featured;

    // ORMLite's SERIALIZABLE type stores the whole list as one serialized blob, so SQL cannot
    // filter on a single tag; in XML each tag is a repeated Tag element directly under the root,
    // with no wrapper element.
    @DatabaseField(columnName = TAGS, canBeNull = true, dataType = DataType.SERIALIZABLE)
    @ElementList(entry = "Tag", inline = true, required = false)
    private ArrayList<String>      _tagList;

    @DatabaseField(columnName = MEDIAWIDTH, canBeNull = true)
    @Element(name = "MediaWidth", required = false)
    private int                    mediaWidth;

    @DatabaseField(columnName = MEDIAHEIGHT, canBeNull = true)
    @Element(name = "MediaHeight", required = false)
    private int                    mediaHeight;

    @DatabaseField(columnName = DELETED, canBeNull = true)
    @Element(name = "Deleted", required = false)
    private boolean                deleted;

    @DatabaseField(columnName = COMMENTID, canBeNull = true)
    @Element(name = "CommentId", required = false)
    private String                 commentId;

    // Boxed so an absent like id can be null; the parcel code encodes that null as -1.
    @DatabaseField(columnName = LIKEID, canBeNull = true)
    @Element(name = "LikeId", required = false)
    private Long                 likeId;

    // Stored and read like the tag list: one serialized blob in the table, and inline repeated
    // LikedBy elements in XML.
    @DatabaseField(columnName = LIKED_BY, canBeNull = true, dataType = DataType.SERIALIZABLE)
    @ElementList(entry = "LikedBy", inline = true, required = false)
    private ArrayList<String>      likedBy;

    @DatabaseField(columnName = DISLIKED_BY, canBeNull = true, dataType = DataType.SERIALIZABLE)
    @ElementList(entry = "DislikedBy", inline = true, required = false)
    private ArrayList<String>      dislikedBy;


    public String getCommentId() {
        return commentId;
    }

    public String getDescription() {
        return this._description;
    }

    public int getDislikeCount() {
        return this._dislikeCount;
    }

    public ArrayList<String> getDislikedBy() {
        return this.dislikedBy;
    }

    public long getDuration() {
        return this._duration;
    }

    public int getLikeCount() {
        return this._likeCount;
    }

    public Long getLikeId() {
        return this.likeId;
    }

    public ArrayList<String> getLikedBy() {
        return this.likedBy;
    }

    public String getLine() {
        return this._line;
    }

    // Recreates the manager if the field is null, so callers always get a non-null manager bound
    // to this event.
    public SCTimelineEventManager getManager() {
        if (this._manager == null) {
            this._manager = new SCTimelineEventManager(this);
        }
        return this._manager;
    }

    public String getMedia() {
        return this._media;
    }

    public int getMediaHeight() {
        return this.mediaHeight;
    }

    public int getMediaWidth() {
        return this.mediaWidth;
    }

    public String getOriginalSender() {
        return this._originalSender;
    }

    public String getReward() {
        return this._reward;
    }

    public int getStatus() {
        return this._status;
    }

    // Returns the stored list itself, possibly null; changes made through it alter this event but
    // bypass the tag-table check in setTagList.
    public Collection<String> getTagList() {
        return this._tagList;
    }

    // Resolves the stored tag strings to tag records through SCTagManager, passing the raw list
    // unchanged.
    public Collection<SCTagData> getTags() {
        return SCTagManager.listTags(this._tagList);
    }

    public long getTimestamp() {
        return this._timestamp;
    }

    public BigDecimal getTotalCharge() {
        return this._totalCharge;
    }

    public String getType() {
        return this._type;
    }

    public String getUserid() {
        return this._userid;
    }

    public boolean isDeleted() {
        return this.deleted;
    }

    public boolean isFeatured() {
        return this._featured;
    }

    public boolean isMissed() {
        return this._missed;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDescription(String description) {
        this._description = description;
    }

    public void setDislikeCount(int dislikeCount) {
        this._dislikeCount = dislikeCount;
    }

    public void setDislikedBy(ArrayList<String> dislikedBy) {
        this.dislikedBy = dislikedBy;
    }

    public void setDuration(long duration) {
        this._duration = duration;
    }

    public void setFeatured(boolean featured) {
        this._featured = featured;
    }

    public void setId(String id) {
        this._id = id;
    }

    public void setLikeCount(int likeCount) {
        this._likeCount = likeCount;
    }

    public void setLikedBy(ArrayList<String> likedBy) {
        this.likedBy = likedBy;
    }

    public void setLine(String line) {
        this._line = line;
    }

    public void setMedia(String media) {
        this._media = media;
    }

    public void setMediaHeight(int mediaHeight) {
        this.mediaHeight = mediaHeight;
    }

    public void setMediaWidth(int mediaWidth) {
        this.mediaWidth = mediaWidth;
    }

    public void setMissed(boolean missed) {
        this._missed = missed;
    }

    public void setOriginalSender(String originalSender) {
        this._originalSender = originalSender;
    }

    public void setReward(String reward) {
        this._reward = reward;
    }

    public void setStatus(int status) {
        this._status = status;
    }

    // Stores the list first, then for each tag loads it from the tag table and inserts a new
    // non-featured record when none is found; a null list is stored and skips the table work.
    // Example: tags [a, b] with only a already known stores the list and adds one row for b.
    public void setTagList(ArrayList<String> tagList) {
        this._tagList = tagList;
        if (tagList == null) return;

        // make sure every tag exists in the local tag table
        for (String tag : tagList) {
            SCTagData dbTag = SCTagManager.load(tag);
            if (dbTag == null) {
                dbTag = new SCTagData();
                dbTag.setTag(tag);
                dbTag.setFeatured(false);
                // Inserting here means setting tags writes to the database as a side effect, even
                // if this event itself is never stored.
                dbTag.getManager().store();
            }
        }
    }

    public void setTimestamp(long timestamp) {
        this._timestamp = timestamp;
    }

    public void setTotalCharge(BigDecimal totalCharge) {
        this._totalCharge = totalCharge;
    }

    public void setType(String type) {
        this._type = type;
    }

    public void setUserid(String userid) {
        this._userid = userid;
    }

    @Override
    public String toString() {
        // Lists the main fields for logging; the timestamp, duration, status, charge, like id and
        // the liker lists are left out.
        final StringBuilder builder = new StringBuilder();
        builder.append("SCTimelineEventData{");
        builder.append("_id='").append(_id).append('\'');
        builder.append(", _userid='").append(_userid).append('\'');
        builder.append(", _line='").append(_line).append('\'');
        builder.append(", _type='").append(_type).append('\'');
        builder.append(", _like=").append(_likeCount).append('\'');
        builder.append(", _dislike=").append(_dislikeCount).append('\'');
        builder.append(", _media=").append(_media).append('\'');
        builder.append(", _reward=").append(_reward).append('\'');
        builder.append(", _featured=").append(_featured).append('\'');
        builder.append(", _tags=").append(_tagList).append('\'');
        builder.append(", _description='").append(_description).append('\'');
        builder.append(", mediaWidth=").append(mediaWidth).append('\'');
        builder.append(", mediaHeight=").append(mediaHeight).append('\'');
        builder.append(", deleted=").append(deleted).append('\'');
        builder.append(", commentId=").append(commentId).append('\'');
        builder.append('}');
        return builder.toString();
    }

    // Android uses this creator to rebuild events through the Parcel constructor and to allocate
    // typed arrays.
    public static final Parcelable.Creator<SCTimelineEventData> CREATOR = new Parcelable.Creator<SCTimelineEventData>() {
                                                                            public SCTimelineEventData createFromParcel(Parcel source) {
                                                                                return new SCTimelineEventData(source);
                                                                            }

                                                                            public SCTimelineEventData[] newArray(int size) {
                                                                                return new SCTimelineEventData[size];
                                                                            }
                                                                        };


    // Fetches the shared DAO for this table from DatabaseHelper, typed by the String id.
    public static ObservableDao<SCTimelineEventData, String> dao() {
        return DatabaseHelper.getDefaultDao(SCTimelineEventData.class);
    }


    // ORMLite needs a no-argument constructor to build rows before filling their fields.
    public SCTimelineEventData() {
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the wire format; the Parcel constructor reads the same sequence,
        // so any added field must go in the same place in both.
        dest.writeString(this._userid);
        dest.writeString(this._line);
        dest.writeString(this._id);
        dest.writeString(this._type);
        dest.writeLong(this._timestamp);
        dest.writeLong(this._duration);
        // Booleans travel as one byte, 1 for true and 0 for false.
        dest.writeByte(this._missed ? (byte) 1 : (byte) 0);
        dest.writeInt(this._status);
        dest.writeString(this._description);
        dest.writeString(this._originalSender);
        // The Serializable form keeps the exact BigDecimal and allows null.
        dest.writeSerializable(this._totalCharge);
        dest.writeInt(this._likeCount);
        dest.writeInt(this._dislikeCount);
        dest.writeString(this._media);
        dest.writeString(this._reward);
        dest.writeByte(this._featured ? (byte) 1 : (byte) 0);
        // Null and empty lists are both written as an empty array, so a null tag list comes back
        // as an empty list after unparceling.
        if (this._tagList != null && this._tagList.size() != 0) {
            dest.writeStringArray(this._tagList.toArray(new String[0]));
        } else {
            dest.writeStringArray(new String[0]);
        }
        dest.writeInt(this.mediaWidth);
        dest.writeInt(this.mediaHeight);
        dest.writeByte(this.deleted ? (byte) 1 : (byte) 0);
        dest.writeString(this.commentId);
        // -1 marks a missing likeId
        dest.writeLong(likeId != null ? likeId : -1);
        // The liker lists follow the same rule as the tags: null is written as an empty array.
        if (this.likedBy != null && this.likedBy.size() != 0) {
            dest.writeStringArray(this.likedBy.toArray(new String[0]));
        } else {
            dest.writeStringArray(new String[0]);
        }
        if (this.dislikedBy != null && this.dislikedBy.size() != 0) {
            dest.writeStringArray(this.dislikedBy.toArray(new String[0]));
        } else {
            dest.writeStringArray(new String[0]);
        }

    }

    @Override
    public String getId() {
        // Returns the string key that SCBaseData treats as the row id.
        return this._id;
    }

    // Sets only the id, leaving every other field at its default.
    public SCTimelineEventData(String id) {
        this.setId(id);
    }

    // Reads fields in the exact order writeToParcel wrote them; a mismatch would shift every later
    // read.
    protected SCTimelineEventData(Parcel in) {
        this._userid = in.readString();
        this._line = in.readString();
        this._id = in.readString();
        this._type = in.readString();
        this._timestamp = in.readLong();
        this._duration = in.readLong();
        // Any non-zero byte is read as true.
        this._missed = in.readByte() != 0;
        this._status = in.readInt();
        this._description = in.readString();
        this._originalSender = in.readString();
        this._totalCharge = (BigDecimal) in.readSerializable();
        this._likeCount = in.readInt();
        this._dislikeCount = in.readInt();
        this._media = in.readString();
        this._reward = in.readString();
        this._featured = in.readByte() != 0;
        // Never null here, because the writer always writes an array, so the tag list is non-null
        // after unparceling.
        final String tags[] = in.createStringArray();
        this._tagList = new ArrayList<String>();
        for (String t : tags) {
            this._tagList.add(t);
        }
        this.mediaWidth = in.readInt();
        this.mediaHeight = in.readInt();
        this.deleted = in.readByte() != 0;
        this.commentId = in.readString();
        final long likeId = in.readLong();
        // Example: a like id of 42 reads back as 42, while a null id went out as -1 and reads back
        // as null, so writer and reader must keep the same marker.
        this.likeId = likeId != -1 ? likeId : null;
        this.likedBy = new ArrayList<String>();
        for (String l : in.createStringArray()) {
            this.likedBy.add(l);
        }
        this.dislikedBy = new ArrayList<String>();
        for (String d : in.createStringArray()) {
            this.dislikedBy.add(d);
        }
    }



    public SCTimelineEventData(SCBoardEventData data){};
}
