package com.belmevia.sdk.pub.db.data;

import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.db.util.core.UriPaths;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Represents the data model for all kind of media, file data&nbsp; (e. g.
 * Chat-messages with pictures, videos...) a message can have.
 * 
 * 
 */
@DatabaseTable(tableName = "c2call_media")
@UriPaths(value = { "medias", "medias/#" })
public class SCMediaData extends SCBaseData<String> {

	public static final String	ENTITY				= "media";
	public static final String	ENTITY_PL			= "medias";

	public static final String	MEDIA_KEY			= "media_key";
	public static final String	MEDIA_TYPE			= "media_type";
	public static final String	LOCATION			= "loc";
	public static final String	THUMB_LOCATION		= "thumb_loc";
	public static final String	MEDIA_TEXT			= "media_text";

	// The primary key is a caller-assigned string, not a generated one, so it has to be set before
	// the row is stored.
	@DatabaseField(columnName = "_id", id = true)
	private String				_id;

	// Indexed for lookups by media key. The column may stay null.
	@DatabaseField(columnName = MEDIA_KEY, canBeNull = true, index = true)
	private String				_mediaKey;

	@DatabaseField(columnName = MEDIA_TYPE, canBeNull = true)
	private String				_mediaType;

	@DatabaseField(columnName = LOCATION, canBeNull = true)
	private String				_location;

	@DatabaseField(columnName = THUMB_LOCATION, canBeNull = true)
	private String				_thumbLocation;

	@DatabaseField(columnName = MEDIA_TEXT, canBeNull = true)
	private String				_mediaText;

	public SCMediaData() {
	};

	// The argument becomes the row id, not the media_key column, so getMediaKey() stays null until
	// setMediaKey is called.
	public SCMediaData(String mediaKey) {
		setId(mediaKey);
	}

	// Returns the shared DAO for the c2call_media table.
	public static ObservableDao<SCMediaData, String> dao() {
		return DatabaseHelper.getDefaultDao(SCMediaData.class);
	}

	/**
	 * Gets the local url/identifier for this media.<br>
	 * Could be just a numeric id, a full url or an relative url (depending on
	 * implementation).<br>
	 * Media handler should know, how to access media by the given location
	 * identifier.
	 * 
	 * @return
	 */
	public String getLocation() {
		return _location;
	}

	/**
	 * By this Key (or id), this media can be downloaded.
	 * 
	 * @return
	 */
	public String getMediaKey() {
		return _mediaKey;
	}

	/**
	 * Might be arbitrary, non critical raw-text (e.g. just to display when
	 * media cannot be displayed).
	 * 
	 * @return
	 */
	public String getMediaText() {
		return _mediaText;
	}

	/**
	 * By this type, you can identify, how this media is handled (if supported).
	 * 
	 * @return
	 */
	public String getMediaType() {
		return _mediaType;
	}

	/**
	 * The location/url to a thumbnail (if supported/available).<br>
	 * Empty if this media has no thumbnail.
	 * 
	 * @return
	 */
	public String getThumbLocation() {
		return _thumbLocation;
	}

	/**
	 * Do not use. Not public stable API!
	 * 
	 */
	public void setId(String id) {
		_id = id;

	}

	// Internal use:
	public void setLocation(String location) {
		this._location = location;
	}

	// Internal use:
	public void setMediaKey(String mediaKey) {
		this._mediaKey = mediaKey;
	}

	// Internal use:
	public void setMediaText(String mediaText) {
		this._mediaText = mediaText;
	}

	// Internal use:
	public void setMediaType(String mediaType) {
		this._mediaType = mediaType;
	}

	// Internal use:
	public void setThumbLocation(String thumbLocation) {
		this._thumbLocation = thumbLocation;
	}

	@Override
	public String getId() {
		return _id;
	}

	@Override
	public String toString() {
		// Prints every field, including the location and the raw text, so log output can carry the
		// full media record.
		return "SCMediaData [_id=" + _id + ", _mediaKey=" + _mediaKey + ", _mediaType=" + _mediaType + ", _location=" + _location
				+ ", _thumbLocation=" + _thumbLocation + ", _mediaText=" + _mediaText + "]";
	}

}
