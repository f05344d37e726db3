/*
 * Stores a like flag and a dislike flag for one id in c2call_like, and can pass the record between
 * Android components as a Parcelable. writeToParcel writes the id and then the two flags as single
 * bytes, and the Parcel constructor reads them back in that same order.
 */
package com.belmevia.sdk.pub.db.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.db.util.core.UriPaths;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@UriPaths({"likes", "likes/#"})
@DatabaseTable(tableName = "c2call_like")
public class SCLikeData extends SCBaseData<String> implements Parcelable{


	public final static String ENTITY = "like";
	public final static String ENTITY_PL = "likes";
	
	public final static String LIKE = "like";
	public final static String DISLIKE = "disklike";
	
	// Column order for queries on this table: id, then like, then dislike.
	public final static String[] PROJECTION_ALL = {"_id", LIKE, DISLIKE };
    
	
	// Used by Android to rebuild records from a Parcel through the protected Parcel constructor.
	public static final Parcelable.Creator<SCLikeData> CREATOR = new Parcelable.Creator<SCLikeData>() {
		@Override
		public SCLikeData createFromParcel(Parcel in) {
			return new SCLikeData(in);
		}

		@Override
		public SCLikeData[] newArray(int size) {
			return new SCLikeData[size];
		}
	};

	public static ObservableDao<SCLikeData, String> dao(){
    	return DatabaseHelper.getDefaultDao(SCLikeData.class);
    }

    @DatabaseField(canBeNull = true, columnName = "_id", id = true)
    private String _id; 
    
    @DatabaseField(canBeNull = true, columnName = LIKE)
    private boolean _like;
    
    @DatabaseField(canBeNull = true, columnName = DISLIKE)
    private boolean _dislike;

    
	
	// Returns 0 because the parcel holds no file descriptors.
	@Override
	public int describeContents() {
		return 0;
	}

	public boolean isDislike() {
		return _dislike;
	}

	public boolean isLike() {
		return _like;
	}
	
	public void setDislike(boolean dislike) {
		this._dislike = dislike;
	}
	
	public void setId(String id) {
		_id = id;
	}
	
	public void setLike(boolean like) {
		this._like = like;
	}

	@Override
	public String toString() {
		StringBuilder out = new StringBuilder();
		out.append("SCLikeData{");
		out.append("_id='").append(_id).append('\'');
		out.append(", _like='").append(_like).append('\'');
		out.append(", _dislike='").append(_dislike).append('\'');
		out.append('}');
		return out.toString();
	}
	
	public SCLikeData() {}
	public SCLikeData(String id) {
		setId(id);
	}
	
	@Override
	public String getId() {
		return _id;
	}
	
	// Booleans go out as bytes 1 or 0; this field order must match the Parcel constructor.
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(_id);
		out.writeByte(_like ? (byte) 1 : (byte) 0);
		out.writeByte(_dislike ? (byte) 1 : (byte) 0);
	}

	// Reads in write order; any nonzero byte counts as true.
	protected SCLikeData(Parcel in) {
		this._id = in.readString();
		this._like = in.readByte() != 0;
		this._dislike = in.readByte() != 0;
	}

}
