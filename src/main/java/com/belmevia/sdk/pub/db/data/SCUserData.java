/*
 * Holds one key/value entry, optionally marked public and linked to a user, persisted in the
 * c2call_userdata table through ORMLite, read from a UserData XML element, and parceled for
 * Android. The database generates the row id, and the user link is stored as a foreign key to
 * SCFriendData's _id column. Equality and hashing use only the key, so entries with the same key
 * compare equal whatever their value or user.
 */
package com.belmevia.sdk.pub.db.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.db.util.core.UriPaths;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Registers the plural collection path, userdatas, and a per-item path under it.
 */
@UriPaths({
        SCUserData.ENTITY_PL, SCUserData.ENTITY_PL + "/#"
})
@Root(name = "UserData", strict = false)
@DatabaseTable(tableName = "c2call_userdata")
public class SCUserData extends SCBaseData<Long> implements Parcelable {


    private static final long serialVersionUID = 1L;

    public static final String ENTITY = "userdata";
    public static final String ENTITY_PL = ENTITY + "s";

    public static final String KEY = "key";
    public static final String VALUE = "value";
    public static final String PUBLIC = "public";
    public static final String USERID = "userid";

    public static final String[] PROJECTION_ALL = new String[]{
            "_id", KEY, VALUE, SCUserData.USERID, PUBLIC
    };

    // Assigned by ORMLite on insert, so it is null until the entry is stored; it has no XML
    // mapping.
    @DatabaseField(columnName = "_id", generatedId = true)
    private Long _id;

    @DatabaseField(columnName = KEY, canBeNull = true)
    @Attribute(name = "Key", required = false)
    private String _key;

    @DatabaseField(columnName = PUBLIC, canBeNull = true)
    @Attribute(name = "Public", required = false)
    private boolean _isPublic;

    // The value is the element's text content, while the key and public flag are attributes.
    @DatabaseField(columnName = VALUE, canBeNull = true)
    @Text(required = false)
    private String _value;

    // ORMLite stores only the friend's _id in the userid column and, with auto-refresh, loads the
    // friend record when this row is read.
    @DatabaseField(columnName = USERID, canBeNull = true, index = true, foreign = true, foreignAutoRefresh = true, foreignColumnName = "_id")
    @Attribute(name = "user", required = false)
    private SCFriendData _user;


    public SCUserData() {
        super();
    }

    /**
     * @param key
     * @param value
     * @param isPublic
     */
    public SCUserData(String key, String value, boolean isPublic) {
        super();
        _key = key;
        _value = value;
        _isPublic = isPublic;
    }

    /**
     * @param userid
     * @param key
     * @param value
     * @param isPublic
     */
    public SCUserData(String userid, String key, String value, boolean isPublic) {
        // Wraps the userid in a new SCFriendData so the foreign userid column receives that id.
        super();
        _key = key;
        _value = value;
        _isPublic = isPublic;
        _user = new SCFriendData(userid);
    }

    // Fetches the shared DAO for this table from DatabaseHelper, keyed by the generated Long id.
    public static ObservableDao<SCUserData, Long> dao(){
        return  DatabaseHelper.getDefaultDao(SCUserData.class);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Uses only the key, giving 31 * 1 + key hash; a null key hashes to 31, which keeps it
        // consistent with equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((_key == null) ? 0 : _key.hashCode());
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Compares exact classes, so a subclass instance never equals a base instance.
        if (getClass() != obj.getClass())
            return false;
        SCUserData other = (SCUserData) obj;
        // Two null keys count as equal; value, public flag, user and id are ignored.
        if (_key == null) {
            if (other._key != null)
                return false;
        } else if (!_key.equals(other._key))
            return false;
        return true;
    }

    @Override
    public Long getId() {
        return _id;
    }


    /**
     * @param id the _id to set
     */
    public void setId(Long id) {
        this._id = id;
    }

    /**
     * @return the _key
     */
    public String getKey() {
        return _key;
    }

    /**
     * @param key the _key to set
     */
    public void setKey(String key) {
        this._key = key;
    }

    /**
     * @return the _value
     */
    public String getValue() {
        return _value;
    }

    /**
     * @param value the _value to set
     */
    public void setValue(String value) {
        this._value = value;
    }

    /**
     * @return the _isPublic
     */
    public boolean isPublic() {
        return _isPublic;
    }

    /**
     * @param isPublic the _isPublic to set
     */
    public void setPublic(boolean isPublic) {
        this._isPublic = isPublic;
    }



    /**
     * @return the _user
     */
    public SCFriendData getUser() {
        return _user;
    }

    /**
     * @param user the _user to set
     */
    public void setUser(SCFriendData user) {
        this._user = user;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Omits the id and the user.
        return "SCUserData [_key=" + _key + ", _value=" + _value + ", _isPublic=" + _isPublic + "]";
    }


    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format read back by the Parcel constructor; writeValue also
        // handles a null id before the first insert.
        dest.writeValue(this._id);
        // writeSerializable requires SCFriendData to be Serializable; a null user passes through
        // as null.
        dest.writeSerializable(this._user);
        dest.writeString(this._key);
        dest.writeByte(this._isPublic ? (byte) 1 : (byte) 0);
        dest.writeString(this._value);
    }

    protected SCUserData(Parcel in) {
        // Reads in the same order as writeToParcel; readValue gives back null when a null id was
        // written.
        this._id = (Long) in.readValue(Long.class.getClassLoader());
        this._user = (SCFriendData) in.readSerializable();
        this._key = in.readString();
        this._isPublic = in.readByte() != 0;
        this._value = in.readString();
    }

    // Android uses this creator to rebuild entries through the Parcel constructor and to allocate
    // typed arrays.
    public static final Parcelable.Creator<SCUserData> CREATOR = new Parcelable.Creator<SCUserData>() {
        @Override
        public SCUserData createFromParcel(Parcel source) {
            return new SCUserData(source);
        }

        @Override
        public SCUserData[] newArray(int size) {
            return new SCUserData[size];
        }
    };

}
