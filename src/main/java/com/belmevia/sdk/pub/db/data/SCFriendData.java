/*
 * Maps one friend record three ways: to a local database row through ORMLite annotations, to and
 * from XML through Simple XML annotations, and from a raw Android cursor through a position table
 * built from PROJECTION_ALL. Besides plain fields it holds child collections of key/value user
 * data, didext entries, open ids and phone numbers, with lookup-or-create helpers for user data
 * and didext. Each instance also builds its own SCFriendManager, which supplies the display name
 * when none is stored.
 */
package com.belmevia.sdk.pub.db.data;

import android.database.Cursor;

import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.db.datamanager.SCFriendManager;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.DefaultSortOrder;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.db.util.core.UriPaths;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Rows live in c2call_friend and are sorted by last name ascending by default; strict=false lets
 * XML parsing skip elements that have no matching field here.
 */
@UriPaths({"friends", "friends/#"})
@DefaultSortOrder(value = "lastname ASC")
@DatabaseTable(tableName = "c2call_friend")
@Root(strict = false)
public class SCFriendData extends SCBaseData<String> implements IBaseFriendData, Serializable {

	// User-data key under which getPublicKey and setPublicKey keep the public key, so the key is
	// stored as an ordinary user data entry rather than a column.
	private static final String USERDATA_PUBLIC_KEY = "C2_PUBLIC_KEY";
	
	private static final long serialVersionUID = 606756724274471130L;
	
	public final static String ENTITY = "friend";
	public final static String ENTITY_PL = "friends";
	
    public final static String CONFIRMED = "confirmed";
    public final static String DID = "did";
    public final static String DID_EXT = "didext";
    public final static String USERTYPE = "usertype";
    
    public final static String DISPLAY_NAME = "dipslay_name";
    public final static String EMAIL = "email";
    public final static String FIRST_NAME = "firstname";
    public final static String LAST_NAME = "lastname";
    public final static String COUNTRY = "country";
    public final static String CITY = "city";
    public final static String STREET = "street";
    public final static String ZIP = "zip";
    public final static String LANGUAGE = "language";
    public final static String OWNNUMBER = "own_number";
    
    public final static String STATUS = "status";
    public final static String CUSTOM_STATUS = "custom_status";
    public final static String CUSTOM_STATUS_TIME = "custom_status_time";

    public final static String IMAGE_SMALL = "image_small";
    public final static String IMAGE_LARGE = "image_large";
    public final static String IMAGE_MODIFY = "image_modify";
    
    public final static String GROUP_INFO = "group_info";
    
    public final static String USER_DATA = "userdata";
    public final static String FAVORITE = "favorite";
    
    public static final String OPEN_ID = "open_ids";
    public static final String PHONE_NUMBERS = "phone_numbers";
    
    public static final String MEETING = "meeting";
    
    public static final String MOD_TIME = "mod_time";
    
    // Obtains the DAO for this table from DatabaseHelper.
    public static ObservableDao<SCFriendData, String> dao(){
    	return DatabaseHelper.getDefaultDao(SCFriendData.class);
    }

    // Column order here fixes the positions mapStarCursor reads, so a query must select these 24
    // columns in exactly this order.
    public final static String[] PROJECTION_ALL = { "_id", EMAIL, FIRST_NAME, LAST_NAME, DISPLAY_NAME, COUNTRY, CITY, STREET, ZIP, LANGUAGE, OWNNUMBER, DID, STATUS, CONFIRMED, USERTYPE, 
    			GROUP_INFO, FAVORITE, IMAGE_SMALL, IMAGE_LARGE, IMAGE_MODIFY, MOD_TIME, CUSTOM_STATUS, CUSTOM_STATUS_TIME, MEETING };
    
    
    
    // Maps each column name to its index in PROJECTION_ALL, e.g. "_id" to 0, EMAIL to 1 and
    // MEETING to 23; reordering the array changes every lookup.
    private static Map<String, Integer> cursorMap = new HashMap<String, Integer>(){{
    	for(int i = 0; i < PROJECTION_ALL.length; ++i){
    		put(PROJECTION_ALL[i], i);
    	}
    }};
    
    // Builds a friend from a cursor row by fixed positions, not by the cursor's own column names.
    // Any exception, such as a cursor with fewer columns, is printed and yields null, so callers
    // must check for null. GROUP_INFO and IMAGE_MODIFY are in the projection but are not read
    // here.
    public static SCFriendData mapStarCursor(Cursor cursor){
    	try{
    		SCFriendData friend = new SCFriendData();
    		friend.setId(cursor.getString(cursorMap.get("_id")));
    		friend.setEmail(cursor.getString(cursorMap.get(EMAIL)));
    		friend.setFirstname(cursor.getString(cursorMap.get(FIRST_NAME)));
    		friend.setLastname(cursor.getString(cursorMap.get(LAST_NAME)));
    		friend.setDisplayName(cursor.getString(cursorMap.get(DISPLAY_NAME)));
    		friend.setCountry(cursor.getString(cursorMap.get(COUNTRY)));
    		friend.setCity(cursor.getString(cursorMap.get(CITY)));
    		friend.setStreet(cursor.getString(cursorMap.get(STREET)));
    		friend.setZip(cursor.getString(cursorMap.get(ZIP)));
    		friend.setLanguage(cursor.getString(cursorMap.get(LANGUAGE)));
    		friend.setOwnNumber(cursor.getString(cursorMap.get(OWNNUMBER)));
    		friend.setDid(cursor.getString(cursorMap.get(DID)));
    		friend.setStatus(cursor.getInt(cursorMap.get(STATUS)));
    		// Stored as an integer, so any nonzero value counts as confirmed.
    		friend.setConfirmed(cursor.getInt(cursorMap.get(CONFIRMED))!=0);
    		friend.setUserType(cursor.getInt(cursorMap.get(USERTYPE)));
    		
    		// Only the favorite's id is in this column; the SCFavoriteData built from it carries
    		// that id alone, and a null column leaves no favorite.
    		String favoriteId = cursor.getString(cursorMap.get(FAVORITE));
    		friend.setFavorite(favoriteId != null ? new SCFavoriteData(favoriteId) : null);
    		
    		friend.setImageSmall(cursor.getString(cursorMap.get(IMAGE_SMALL)));
    		friend.setImageLarge(cursor.getString(cursorMap.get(IMAGE_LARGE)));
    		friend.setDbtStamp(cursor.getLong(cursorMap.get(MOD_TIME)));
    		friend.setDbtStamp(cursor.getLong(cursorMap.get(MOD_TIME)));
    		friend.setCustomStatus(cursor.getString(cursorMap.get(CUSTOM_STATUS)));
    		friend.setCustomStatusTime(cursor.getLong(cursorMap.get(CUSTOM_STATUS_TIME)));
    		
    		// A stored value of 1 gives true; 0 or a negative value gives false.
    		friend.setMeeting(cursor.getInt(cursorMap.get(MEETING)) > 0);
    		
    		return friend;
    		
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return null;
    }
    
    // Primary key, filled from the XML element Userid.
    @DatabaseField(columnName = "_id", id = true)
    @Element (name = "Userid", required = false)
    private String _id;

    // Unique under case-insensitive collation, so two friends whose emails differ only in letter
    // case cannot both be stored.
    @DatabaseField(canBeNull = true, columnDefinition = "VARCHAR COLLATE NOCASE", columnName = EMAIL, unique=true)
    @Element (name = "EMail", required = false)
    private String _email;

    @DatabaseField(canBeNull = true, columnDefinition = "VARCHAR COLLATE NOCASE", columnName = FIRST_NAME, index = true)
    @Element (name = "Firstname", required = false)
    private String _firstname;

    @DatabaseField(canBeNull = true, columnDefinition = "VARCHAR COLLATE NOCASE", columnName = LAST_NAME, index = true)
    @Element (name = "Name", required = false)
    private String _lastname;

    @DatabaseField(canBeNull = true, columnName = COUNTRY)
    @Element (name = "Country", required = false)
    private String _country;
    @DatabaseField(canBeNull = true, columnName = CITY)
    @Element (name = "City", required = false)
    private String _city;

    @DatabaseField(canBeNull = true, columnName = STREET)
    @Element (name = "Street", required = false)
    private String _street;
    

    @DatabaseField(canBeNull = true, columnName = ZIP)
    @Element (name = "ZipCode", required = false)
    private String _zip;
    
    @DatabaseField(canBeNull = true, columnName = LANGUAGE)
    @Element (name = "Language", required = false)
    private String _language;
    
    @DatabaseField(canBeNull = true, columnName = STATUS)
    @Element (name = "OnlineStatus", required = false)
    private int _status;
    
    // Has no XML element, so parsing never sets it; getDisplayName then falls back to the manager.
    @DatabaseField(canBeNull = true, columnDefinition = "VARCHAR COLLATE NOCASE", columnName = DISPLAY_NAME, index = true)
    private String _displayName;
    
    @DatabaseField(canBeNull = true, columnName = CUSTOM_STATUS)
    @Element (name = "Status", required = false)
    private String _customStatus;
    
    @DatabaseField(canBeNull = true, columnName = CUSTOM_STATUS_TIME)
    @Element (name = "StatusTStamp", required = false)
    private long _customStatusTime;

    @DatabaseField(canBeNull = true, columnName = CONFIRMED)
    @Element (name = "ConfirmedToUser", required = false)
    private boolean _confirmed;

    @DatabaseField(canBeNull = true, columnName = USERTYPE)
    @Element (name = "UserType", required = false)
    private int _userType;

    @DatabaseField(canBeNull = true, columnName = IMAGE_SMALL)
    @Element (name = "ImageSmall", required = false)
    private String _imageSmall;

    @DatabaseField(canBeNull = true, columnName = IMAGE_LARGE)
    @Element (name = "ImageLarge", required = false)
    private String _imageLarge;

    @DatabaseField(canBeNull = true, columnName = IMAGE_MODIFY)
    @Element (name = "ImageModifyDate", required = false)
    private long _imageModifyDate; 
    
	// Read from the XML attribute DBTStamp rather than an element, and stored in the mod_time
	// column.
	@DatabaseField(canBeNull = true, columnName = MOD_TIME)
	@Attribute (name = "DBTStamp", required = false)
    private long _dbtStamp;
    
	// Saving a friend also creates the referenced group info row, and loading a friend fetches
	// that row's fields.
	@DatabaseField(canBeNull = true, foreign = true, columnName = GROUP_INFO, foreignAutoCreate = true, foreignAutoRefresh = true)
	@Element (name = "GroupInfo", required = false)
	private SCGroupInfoData _groupInfo;

	// No auto refresh, so a loaded friend's favorite has only its id set.
	@DatabaseField(canBeNull = true,  foreign = true, foreignAutoRefresh = false, columnName = FAVORITE)
	private SCFavoriteData _favorite;
	
	// Loaded eagerly with the friend. The HashSet is the target of the add in setUserData(String,
	// String, boolean).
	@ForeignCollectionField(columnName = USER_DATA, eager = true)
	@ElementList(entry="UserData", required=false, inline=true)
	private Collection<SCUserData> _userData = new HashSet<SCUserData>();


	@DatabaseField(canBeNull = true, columnName = DID)
	@Element (name = "DidNumber", required = false)
	private String _did;

	// Loaded eagerly. setDidExt(int, String) adds to this set.
	@ForeignCollectionField(columnName = DID_EXT, eager=true)
	@ElementList(entry="DidNumberExt", required=false, inline=true)
	private Collection<SCDidExt> _didExt = new HashSet<SCDidExt>();
	
	@DatabaseField(canBeNull = true, columnName = OWNNUMBER)
	@Element (name = "OwnNumber", required = false)
	private String _ownNumber;

	
	@DatabaseField(canBeNull = true, columnName = MEETING, index=true)
	@Element (name = "Meeting", required = false)
	private boolean meeting;
	
	
	// Has no initial value, so it stays null until a setter, the ORM or the XML parser fills it;
	// the methods that read it check for null first.
	@ForeignCollectionField(columnName = OPEN_ID)
	@ElementList(entry="OpenID", required=false, inline=true)
	private Collection<SCOpenIdData> _openIds;

	
	@ForeignCollectionField(columnName = PHONE_NUMBERS)
	@ElementList(entry="Phone", required=false, inline=true)
	private Collection<SCPhoneData> _phoneNumbers = new ArrayList<SCPhoneData>();

	
	// Not a database field; built once per instance with a reference to this friend.
	private final SCFriendManager _manager = new SCFriendManager(this);

	
	public SCFriendData() {
	}

	// True only when an entry with the given didnum has a non-empty number; an entry for didnum 2
	// with an empty number still gives false.
	public boolean containsDidExt(int didNum){
		if(_didExt == null){
			return false;
		}
		for(SCDidExt did : _didExt){
			if(did != null && did.getDidnum() == didNum){
				if(!StringUtil2.isEmpty(did.getNumber())){
					return true;
				}
			}
		}
		return false;
	}
	
	// True whenever the collection exists, even when it holds no entries.
	public boolean containsUserData(){
		return getUserData() != null;
	}

	public String getCity() {
		return _city;
	}
	
	public String getCountry() {
		return _country;
	}
	
	public String getCustomStatus() {
		return _customStatus;
	}
	
	public long getCustomStatusTime() {
		return _customStatusTime;
	}
	
	public long getDbtStamp() {
		return _dbtStamp;
	}

	public String getDid() {
		return _did;
	}
	
	// Returns the first entry whose didnum matches, or null when the collection is null or nothing
	// matches.
	public SCDidExt getDidExt(int didNum){
		if(_didExt == null){
			return null;
		}
		for(SCDidExt did : _didExt){
			if(didNum == did.getDidnum()){
				return did;
			}
		}
		return null;
	}
	
	// Returns null rather than an empty map when the collection is null; if two entries share a
	// didnum, whichever comes later in iteration wins.
	public Map<Integer, String> getDidExtAsMap(){
		if(_didExt == null){
			return null;
		}
		Map<Integer, String> map = new HashMap<Integer, String>();
		for(SCDidExt did : this._didExt){
			map.put(did.getDidnum(), did.getNumber());
		}
		return map;
	}
	
	
	// A null or empty stored name defers to the manager's display name.
	@Override
	public String getDisplayName() {
		if(StringUtil2.isEmpty(_displayName)){
			return this.getManager().getDisplayName();
		}
		else{
			return _displayName;
		}
	}

	@Override
	public String getEmail() {
		return _email;
	}

	public SCFavoriteData getFavorite(){
		return _favorite;
	}
	
	@Override
	public String getFirstname() {
		return _firstname;
	}
	
	public SCGroupInfoData getGroupInfo() {
		return _groupInfo;
	}

	public String getImageLarge() {
		return _imageLarge;
	}
	
	public long getImageModifyDate() {
		return _imageModifyDate;
	}
	
	public String getImageSmall() {
		return _imageSmall;
	}

	public String getLanguage() {
		return _language;
	}

	@Override
	public String getLastname() {
		return _lastname;
	}
	
	public Collection<SCOpenIdData> getOpenIds() {
		return _openIds;
	}
	public String getOwnNumber() {
		return _ownNumber;
	}
	
	@Override
	public Collection<SCPhoneData> getPhoneNumbers() {
		return _phoneNumbers;
	}
	
	public String getPublicKey() {
		return getUserDataValue(USERDATA_PUBLIC_KEY);
	}
	
	public int getStatus() {
		return _status;
	}
	public String getStreet() {
		return _street;
	}
	
	// Linear scan for the first entry with an equal key; an empty or null key returns null without
	// scanning.
	public SCUserData getUserData(String key){
		if(_userData == null || StringUtil2.isEmpty(key)) return null;
		
		for(SCUserData userData : _userData){
			final String ukey = userData.getKey();
			if(key.equals(ukey)){
				return userData;
			}
		}
		return null;
	}
	
	// Returns null when the collection is null; an entry with a repeated key overwrites the
	// earlier one in the map.
	public Map<String, String> getUserDataAsMap(){
		if(_userData == null) return null;
		
		Map<String, String> map = new HashMap<String, String>();
		for(SCUserData ud : _userData){
			map.put(ud.getKey(), ud.getValue());
		}
		return map;
	}
	
	public String getUserDataValue(String key){
		
		final SCUserData userData = this.getUserData(key);
		if(userData != null){
			return userData.getValue();
		}
		
		return null;
	}
	@Override
	public int getUserType() {
		return _userType;
	}
	public String getZip() {
		return _zip;
	}
	
	public boolean isConfirmed() {
		return _confirmed;
	}
	
	public boolean isMeeting() {
		return meeting;
	}
	
	// Points each phone and open-id entry back to this friend. setPhoneNumbers and setOpenIds set
	// no such back-reference, so it is needed after they replace a collection; didext and user
	// data entries get the id in their constructors instead.
	public void linkForeignCollections(){
		if(this._phoneNumbers != null){
			for(SCPhoneData p : _phoneNumbers){
				p.setUser(this);
			}
		}
		if(this._openIds != null){
			for(SCOpenIdData id : _openIds){
				id.setUser(this);
			}
		}
	}
	
	public void setCity(String city) {
		_city = city;
	}

	public void setConfirmed(boolean confirmed) {
		_confirmed = confirmed;
	}
	

	public void setCountry(String country) {
		_country = country;
	}

	public void setCustomStatus(String customStatus) {
		_customStatus = customStatus;
	}
	
	public void setCustomStatusTime(long csTime) {
		_customStatusTime = csTime;
	}
	
	public void setDbtStamp(long dbtStamp) {
		_dbtStamp = dbtStamp;
	}

	public void setDid(String did) {
		_did = did;
	}
	// Updates the number in place when the didnum exists, else adds a new entry tagged with the
	// current getId(), so the id should be set before new entries are created.
	public SCDidExt setDidExt(int didNum, String number){
		SCDidExt ext = this.getDidExt(didNum);
		if(ext != null){
			ext.setNumber(number);
		}
		else{
			ext = new SCDidExt(getId(), didNum, number);
			_didExt.add(ext);
		}
		
		return ext;
	}
	
	public void setDisplayName(String displayname) {
		_displayName = displayname;
	}
	
	public void setEmail(String email) {
		_email = email;
	}
	
	public void setFavorite(SCFavoriteData fav){
		_favorite = fav;
	}
	
	public void setFirstname(String firstname) {
		_firstname = firstname;
	}

	public void setId(String id) {
		this._id = id;
	}
	
	public void setGroupInfo(SCGroupInfoData groupInfo) {
		_groupInfo = groupInfo;
	}
	public void setImageLarge(String imageLarge) {
		this._imageLarge = imageLarge;
	}

	public void setImageSmall(String imageSmall) {
		this._imageSmall = imageSmall;
	}

	public void setLanguage(String language) {
		_language = language;
	}
	

	public void setLastname(String lastname) {
		_lastname = lastname;
	}
	
	public void setMeeting(boolean meeting) {
		this.meeting = meeting;
	}
	
	public void setOpenIds(Collection<SCOpenIdData> openIds) {
		_openIds = openIds;
	}

	public void setOwnNumber(String ownNumber) {
		this._ownNumber = ownNumber;
	}
	
	public void setPhoneNumbers(Collection<SCPhoneData> phoneNumbers) {
		this._phoneNumbers = phoneNumbers;
	}
	
	public void setPublicKey(String publicKey) {
		setUserData(USERDATA_PUBLIC_KEY, publicKey, true);
	}
	
	public void setStatus(int status) {
		_status = status;
	}

	public void setStreet(String street) {
		_street = street;
	}

	// Update-or-insert by key. The modify flag is used only when a new entry is created; an
	// existing entry keeps its flag and only gets the new value.
	public SCUserData setUserData(String key, String value, boolean modify){
		
		SCUserData userData = this.getUserData(key);
		if(userData != null){
			userData.setValue(value);
		}
		else{
			userData = new SCUserData(getId(), key, value, modify);
			_userData.add(userData);
		}
		
		return userData;
	}

	
	public void setUserType(int userType) {
		_userType = userType;
	}
	
	public void setZip(String zip) {
		_zip = zip;
	}

	// Reports only whether a public key is present, not its value.
	@Override
	public String toString() {
		return "SCFriendData{" +
				"_id='" + _id + '\'' +
				", DBTStamp='" + _dbtStamp + '\'' +
				", Email='" + _email + '\'' +
				", Firstname='" + _firstname + '\'' +
				", Lastname='" + _lastname + '\'' +
				", Status=" + _status +
				", userType=" + _userType +
				", publicKey=" + !StringUtil2.isEmpty(getPublicKey()) + "} ";
	}
    
	@Override
	public String getId() {
		return this._id;
	}
    
    @Override
    public SCFriendManager getManager(){
    	return _manager;
    }
    
	public Collection<SCDidExt> getDidExt(){
		return _didExt;
	}
	
	public Collection<SCUserData> getUserData(){
		return _userData;
	}
	
	public void setDidExt(Collection<SCDidExt> didExt){
		_didExt = didExt;
	}
	
	public void setUserData(Collection<SCUserData> userData){
		_userData = userData;
	}
	
	public SCFriendData(String id){
		this.setId(id);
	}
	
	// Copies the listed scalar fields and the favorite reference. The phone list is a new
	// ArrayList holding the same SCPhoneData objects. Display name, custom status, did, own
	// modification stamp, group info, user data, didext and open ids are not copied and keep their
	// defaults.
	public SCFriendData(SCFriendData src) {
		_id = src._id;
		_email = src._email;
		_firstname = src._firstname;
		_lastname = src._lastname;
		_country = src._country;
		_city = src._city;
		_street = src._street;
		_zip = src._zip;
		_language = src._language;
		_status = src._status;
		_confirmed = src._confirmed;
		_userType = src._userType;
		_imageSmall = src._imageSmall;
		_imageLarge = src._imageLarge;
		_imageModifyDate = src._imageModifyDate;
		_favorite = src._favorite;
		_ownNumber = src._ownNumber;
		
        this.setMeeting(src.isMeeting());
		
		if(src._phoneNumbers != null){
			_phoneNumbers = new ArrayList<SCPhoneData>();
			for(SCPhoneData p : src.getPhoneNumbers()){
				_phoneNumbers.add(p);
			}
		}
		
	}

}
