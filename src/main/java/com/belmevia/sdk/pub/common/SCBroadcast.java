/*
 * A broadcast group that adds schedule, media, audience, tag and location data to SCFriendGroup.
 * The same object is mapped to a BroadcastGroup XML element by Simple XML and passed between
 * components as a Parcelable. writeToParcel first writes the superclass state and then each field.
 * The Parcel constructor must read them back in exactly that order, so the two have to change
 * together. The nested Location is both an XML element and a Parcelable of its own.
 */
package com.belmevia.sdk.pub.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.device.MapsUtil;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false, name="BroadcastGroup")
public class SCBroadcast extends SCFriendGroup implements Parcelable, Cloneable {
	
	/**
	 * In XML a constant is written by its name, but in a parcel it is written by its ordinal.
	 * Reordering or inserting constants therefore changes how parcelled values are read back.
	 */
	@Root(name = "GroupType", strict = false)
	public static enum GroupType {
		BCG_PUBLIC,
		BCG_FRIENDS,
		BCG_PRIVATE;
	}
	
	@Root(name = "Location", strict=false)
	public static class Location implements Parcelable {
		@Attribute(name = "Name", required = false)
		public String name;
		
		@Attribute(name = "Longitude", required = false)
		public double longitude;
		
		@Attribute(name = "Latitude", required = false)
		public double latitude;
		
		public Location() {}
		
		/**
		 * Uses the address lines joined with ", " as the name.
		 */
		public static Location create(android.location.Address a) {
			final String name = MapsUtil.joinAddressLines(a, ", ");
			return new Location(name, a.getLongitude(), a.getLatitude());
		}
		
		/**
		 * A platform location carries no place name, so name stays null.
		 */
		public static Location create(android.location.Location a) {
			return new Location(null, a.getLongitude(), a.getLatitude());
		}
		
		/**
		 * The parameters come longitude first and then latitude, so callers must not swap them.
		 */
		public Location(String name, double longitude, double latitude) {
			super();
			this.name = name;
			this.latitude = latitude;
			this.longitude = longitude;
		}
		
		public Location(Location other) {
			this(other.name, other.longitude, other.latitude);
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
			dest.writeString(name);
			dest.writeDouble(longitude);
			dest.writeDouble(latitude);
		}
		
		/** Parcelable constructor */
		protected Location(Parcel in) {
			this.name = in.readString();
			this.longitude = in.readDouble();
			this.latitude = in.readDouble();
		}

		/** Parcelable instances creator  */
		public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
			public Location createFromParcel(Parcel source) {
				return new Location(source);
			}

			public Location[] newArray(int size) {
				return new Location[size];
			}

		};
	}
	
	@Attribute(name = "GroupType", required = false)
	private GroupType _groupType;
	
	@Attribute(name = "StartDate", required = false)
	private long _startDate;
	
	@Attribute(name = "EndDate", required = false)
	private long _endDate;
	
	@Attribute(name = "MediaUrl", required = false)
	private String _mediaUrl;
	
	@Attribute(name = "OnlineUsers", required = false)
	private int _onlineUsers;
	
	@Attribute(name = "live", required = false)
	private boolean _isLive;	
	
	@Attribute(name = "featured", required = false)
	private boolean _isFeatured;
	
	@Element(name = "Description", required = false)
	private String _description;
	
	@Attribute(name = "Reward", required = false)
	private String _reward;
	
	/**
	 * Inline with entry Tag, so each tag is a repeated Tag element directly under BroadcastGroup.
	 * It stays null if none are present.
	 */
	@ElementList(entry = "Tag", required = false, inline= true)
	private ArrayList<String> tagList;
	
	@Element(name = "Location", required = false)
	private Location _location;


	public SCBroadcast() {
		super();
	}
	
	public SCBroadcast(String id, String name, String ownerId) {
		super(id, name, ownerId);
	}
	
	/**
	 * Copies the SCFriendGroup state from any group. The broadcast fields are copied only when the
	 * argument is itself an SCBroadcast. The tag list and Location are copied into new objects so
	 * that the copy can change them on its own, while strings and primitives are shared. A warning
	 * is logged on every call.
	 */
	public SCBroadcast(SCFriendGroup group) {
		super(group);
		Ln.w("fc_tmp", 
				"* * * Warning: SCBroadcast.SCBroadcast(SCFriendGroup) - " +
				"this constructor is only used for testing until the broadcast stuff is implemented on server");
		if(group instanceof SCBroadcast) {
			SCBroadcast other = (SCBroadcast)group;
			_groupType = other._groupType; 
			_startDate = other._startDate;
			_endDate = other._endDate;
			_mediaUrl = other._mediaUrl;
			_onlineUsers = other._onlineUsers;
			_isLive = other._isLive;			
			_description = other._description;
			_isFeatured = other._isFeatured;
			_reward = other._reward;
			tagList = other.tagList != null ? new ArrayList<String>(other.tagList) : null;
			_location = other._location != null ? new Location(other._location) : 
				null;
		}
	}

	public String getDescription() {
		return _description;
	}


	public long getEndDate() {
		return _endDate;
	}


	public GroupType getGroupType() {
		return _groupType;
	}

	public Location getLocation() {
		return _location;
	}	
	
	public String getMediaUrl() {
		return _mediaUrl;
	}

	public int getOnlineUsers() {
		return _onlineUsers;
	}
	
	public String getReward() {
		return _reward;
	}
	
	public long getStartDate() {
		return _startDate;
	}

	public boolean isFeatured() {
		return _isFeatured;
	}

	public boolean isLive() {
		return _isLive;
	}

	public void setDescription(String description) {
		_description = description;
	}


	public void setEndDate(long endDate) {
		_endDate = endDate;
	}


	public void setFeatured(boolean isFeatured) {
		this._isFeatured = isFeatured;
	}


	public void setGroupType(GroupType groupType) {
		this._groupType = groupType;
	}

	public void setLive(boolean isLive) {
		_isLive = isLive;
	}

	public void setLocation(Location location) {
		_location = location;
	}
	
	public void setMediaUrl(String mediaUrl) {
		_mediaUrl = mediaUrl;
	}

	public void setOnlineUsers(int onlineUsers) {
		_onlineUsers = onlineUsers;
	}
	
	public void setReward(String reward) {
		_reward = reward;
	}
	
	public void setStartDate(long startDate) {
		_startDate = startDate;
	}

    /**
     * A null array leaves the current list untouched, unlike the ArrayList overload, which stores
     * null. Otherwise the elements are copied into a new list.
     */
    public void setTagList(String[] tagList) {
        if (tagList != null) {
            ArrayList<String> list = new ArrayList<String>();
            for (String item : tagList ) {
                list.add(item);
            }
            this.tagList = list;
        }
    }

    /**
     * The tag list is not included in this text.
     */
    @Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("SCBroadcast{");
		sb.append("id=").append(getId());
        sb.append("name=").append(getName());
		sb.append("_groupType=").append(_groupType);
		sb.append(", _startDate=").append(_startDate);
		sb.append(", _endDate=").append(_endDate);
		sb.append(", _mediaUrl='").append(_mediaUrl).append('\'');
		sb.append(", _onlineUsers=").append(_onlineUsers);
		sb.append(", _isLive=").append(_isLive);
		sb.append(", _isFeatured=").append(_isFeatured);
		sb.append(", _reward=").append(_reward);
		sb.append("', _description='").append(_description).append('\'');
		sb.append(", _location=").append(_location);
		sb.append('}');
		return sb.toString();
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
		super.writeToParcel(dest, flags);
		dest.writeInt(_groupType == null ? -1: _groupType.ordinal());
		dest.writeLong(this._startDate);
		dest.writeLong(this._endDate);
		dest.writeString(this._mediaUrl);
		dest.writeInt(this._onlineUsers);
		dest.writeByte(_isLive ? (byte)1 : (byte)0);
		dest.writeByte(_isFeatured ? (byte)1 : (byte)0);
		dest.writeString(_description);
		dest.writeString(_reward);
        // A null tag list is replaced by an empty list before writing, so the reader's
        // createStringArray always receives an array. As a side effect, getTagList returns an
        // empty list afterwards instead of null.
        if (tagList == null) tagList = new ArrayList<String>();
        dest.writeStringArray(tagList.toArray(new String[0]));
		dest.writeParcelable(_location, flags);
		
	}
	
	/** Parcelable constructor */
	protected SCBroadcast(Parcel in) {
		super(in);
		final int groupTypeId = in.readInt();
		// -1 stands for a null type; any other value indexes values() and so must be a valid
		// ordinal.
		this._groupType = groupTypeId == -1 ? null : GroupType.values()[groupTypeId];
		this._startDate = in.readLong();
		this._endDate = in.readLong();
		this._mediaUrl = in.readString();
		this._onlineUsers = in.readInt();
		this._isLive = in.readByte() != 0;
		this._isFeatured = in.readByte() != 0;
		this._description = in.readString();
		this._reward = in.readString();
        // The array is never null for data written by writeToParcel above, so the loop can iterate
        // it directly.
        String[] arr = in.createStringArray();
        tagList = new ArrayList<String>();
        for (String item : arr) {
            tagList.add(item);
        }
		// Location's class loader is passed so the parcel can instantiate the nested class.
		this._location = in.readParcelable(Location.class.getClassLoader());
	}
	
	/** Parcelable instances creator  */
	public static final Parcelable.Creator<SCBroadcast> CREATOR = new Parcelable.Creator<SCBroadcast>() {
		public SCBroadcast createFromParcel(Parcel source) {
			return new SCBroadcast(source);
		}

		public SCBroadcast[] newArray(int size) {
			return new SCBroadcast[size];
		}

	};

    /**
     * Returns the stored list itself, so changes through it alter this broadcast. It may be null.
     */
    public ArrayList<String> getTagList() {
        return tagList;
    }

    public void setTagList(ArrayList<String> tagList) {
        this.tagList = tagList;
    }
}
