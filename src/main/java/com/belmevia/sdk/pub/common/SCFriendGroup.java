/*
 * Models a friend group that is read from and written to XML through Simple framework annotations,
 * passed between processes as a Parcelable, and can be secured with a key pair of its own. Members
 * are held twice: _members holds plain ids and _memberIds holds detailed SCGroupMember entries.
 * fromXml copies the detailed ids into _members, and toXml rebuilds the detailed set from the
 * friend database and the profile on a clone before writing. Key-value user data carries the group
 * public key, a public-group flag and, per member, the group private key encrypted with that
 * member's public key. The security manager is created from the group id, so an id must be set
 * before enableSecurity, setWrappedPK or updateWrappedPKs run, because they dereference it without
 * a check.
 */
package com.belmevia.sdk.pub.common;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.util.Base64;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.security.C2SecurityManager;
import com.belmevia.sdk.lib.common.aidl.IBroadcast;
import com.belmevia.sdk.lib.util.Xml;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.data.SCUserData;
import com.belmevia.sdk.pub.db.datamanager.SCFriendGroupManager;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.runtime.UserSecurityManager;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.security.KeyPair;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false, name = "FriendCallerGroup")
public class SCFriendGroup extends IBroadcast.Stub implements Parcelable, Cloneable {

	/**
	 * Prefix of user-data keys that hold a wrapped group private key. The rest of the key is the
	 * member id, so member 42 gets "PK-42".
	 */
	private static final String PK_PREFIX = "PK-";
	/**
	 * User-data key under which setPublicKey stores the group public key, Base64 encoded without
	 * line wrapping.
	 */
	private static final String USERDATA_PUBLIC_KEY = "C2_PUBLIC_KEY";
	/**
	 * User-data key for the public-group flag. isPublicGroup parses the value with
	 * Boolean.valueOf, so a missing entry reads as false.
	 */
	public static final String ATTR_PUBLIC_GROUP = "C2GROUP_ATTR_PUBLIC";
	
	

	@Attribute(required = false, name = "Groupid")
	private String _id;

	@Attribute(required = false, name = "GroupOwner")
	private String _owner;

	@Attribute(required = false, name = "GroupName")
	private String _name;

	@Attribute(required = false, name = "GroupImage")
	private String _image;

	@Attribute(required = false, name = "GroupImageTimestamp")
	private String _imageTimestamp;
	
	/**
	 * Detailed members as serialized in XML. syncMembers copies their ids into _members after
	 * reading, and fillGroupDetails rebuilds the set before writing.
	 */
	@ElementList(required = false, inline = true, entry = "MemberId")
	private Set<SCGroupMember> _memberIds = new HashSet<SCGroupMember>();

	/**
	 * Key-value pairs serialized in XML. Lookups match the exact key, except
	 * deleteUserData(String), which matches by prefix.
	 */
	@ElementList(required = false, inline = true, entry = "UserData")
	private Collection<SCUserData> _userData = new ArrayList<SCUserData>();
	
	/**
	 * Plain member ids used for database queries and key wrapping. The field has no XML
	 * annotation, so it reaches XML only through _memberIds.
	 */
	private Set<String> _members = new HashSet<String>();
	
	private final SCFriendGroupManager _manager = new SCFriendGroupManager(this);
	
	/**
	 * Stays null until initSecurityManager runs with a non-null id; methods that call it unchecked
	 * throw NullPointerException before that.
	 */
	private C2SecurityManager _securityManager;
	
	
	/**
	 * Leaves _id and _securityManager unset; fromXml calls initSecurityManager after the fields
	 * are read.
	 */
	public SCFriendGroup() {
	}

	/**
	 * The member-detail and member-id sets are shared with the source group by reference, while
	 * user data is copied into a new list. The security manager comes from the three-argument
	 * constructor.
	 */
	public SCFriendGroup(SCFriendGroup group) {
		this(group._id, group._owner, group._name);
		setMembers (group._members);
		setImage (group._image);
		setUserData(group._userData);
		setMemberIds(group.getMemberIds());
	}

	/**
	 * Collects the "PK-" entries first and removes them afterwards, so _userData is never modified
	 * while it is being iterated.
	 */
	private void clearWrappedPKs() {
		List<SCUserData> userDataToDelete = new ArrayList<SCUserData>();
		
		for (SCUserData d : _userData) {
			
			if (d.getKey().startsWith(PK_PREFIX)) {
				userDataToDelete.add(d);
			}
		}
		
		deleteUserData(userDataToDelete);
	}

	/**
	 * Rebuilds _memberIds from friend rows whose ids are in _members, plus an entry built from the
	 * local profile if it is a member. Ids with no friend row and no profile match are dropped,
	 * and entries whose construction throws are skipped.
	 */
	private void fillGroupDetails() {
		
		Set<SCGroupMember> memberDetails = new HashSet<SCGroupMember>();
		
		List<SCFriendData> friends = getFriendDataOfMembers();
		
		// Cleared first so that detail entries read from XML do not survive next to the rebuilt
		// ones.
		_memberIds.clear();
		
		if (friends != null) {
			
			for (SCFriendData friend : friends) {
				
				try {
					SCGroupMember member = new SCGroupMember(
										friend.getFirstname(), 
										friend.getLastname(), 
										friend.getEmail(), 
										friend.getId());
				
					memberDetails.add(member);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		SCProfile profile = SCProfileHandler.instance().getProfile();
		
		if(profile == null) {
			Ln.w("fc_tmp", "* * * Warning: SCFriendGroup.fillGroupDetails() - profile is null!");
		}
		
		if (profile != null && _members.contains(profile.getId())) {
			memberDetails.add(new SCGroupMember(
													profile.getFirstName(), 
													profile.getLastName(), 
													profile.getEmail(), 
													profile.getId()));
		}
		
		_memberIds.addAll(memberDetails);
	}

	/**
	 * Returns null if parsing yields nothing or anything throws. Otherwise it derives _members and
	 * sets up the security manager, which the XML reader leaves unset.
	 */
	public static SCFriendGroup fromXml(String xml) {

		try {

			Ln.d("fc_tmp", "FrienCallerGroup.fromXml() - %s", xml);

			SCFriendGroup res = Xml.read(SCFriendGroup.class, xml);

			if (res == null)
				return null;

			// After parsing only _memberIds is filled; this step fills _members, which the key and
			// query methods use.
			res.syncMembers();
			
			Ln.d("fc_tmp", "FrienCallerGroup.fromXml() - memberIds: %d, members: %d",
					res.getMemberIds() == null ? -1 :res.getMemberIds().size(),
					res.getMembers() == null? -1 : res.getMembers().size());

			res.initSecurityManager();
			
			return res;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Returns a map from member id to wrapped key. The profile member is wrapped with the
	 * profile's public key string; other members use their stored friend key and are left out if
	 * they have none. A missing group key pair makes setWrappedPK throw, and that is caught per
	 * member, so the map ends up empty.
	 */
	private Map<String, String> generateWrappedPKs() {
		
		Ln.d("fc_tmp", "SCFriendGroup.generateWrappedPKs()...");

		Map<String, String> wrappedPKs = new HashMap<String, String>();
		
		// Old wrapped keys are removed first, so members no longer in _members keep no entry.
		clearWrappedPKs();
		
		for (String id : _members) {
			
			try {
				Ln.d("fc_tmp", "SCFriendGroup.generateWrappedPKs()... - cur member: %s", id);
				String wrappedPK = null;
				
				if (SCProfileHandler.instance().isProfileUserId(id)) {
					Ln.d("fc_tmp", "SCFriendGroup.generateWrappedPKs()... - cur member is profile: %s", id);
					SCProfile p = SCProfileHandler.instance().getProfile();
					
					wrappedPK = setWrappedPK(p.getId(), p.getPublicKeyString());
					
					Ln.d("fc_tmp", "SCFriendGroup.generateWrappedPKs() - Profile key:\n\t%s\n\t%s"
							, p.getPublicKeyString()
							, wrappedPK);
					wrappedPKs.put(id, wrappedPK);
					continue;
				}
				
				wrappedPK = setWrappedPK(id);
				
				if (wrappedPK != null) {
					wrappedPKs.put(id, wrappedPK);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		Ln.d("fc_tmp", "SCFriendGroup.generateWrappedPKs()... done.");
		
		
		return wrappedPKs;
	}
	
	/**
	 * Strips the prefix from each "PK-" key, so an entry "PK-42" becomes 42 mapped to its value. A
	 * null user-data list gives an empty map.
	 */
	private Map<String, String> getWrappedPKs() {
		Map<String, String> res = new HashMap<String, String>();
		
		if(_userData == null)
			return res;
		
		for(SCUserData ud : _userData) {
			String key = ud.getKey();
			
			if (key.startsWith(PK_PREFIX)) {
				res.put(key.substring(PK_PREFIX.length()), ud.getValue());
			}
		}
		
		return res;
	}
	
	/**
	 * With a null id the existing manager is kept. Exceptions from creating the manager or loading
	 * its key pair are logged and not rethrown.
	 */
	private void initSecurityManager() {
		if(_id == null) {
			Ln.w("fc_tmp", "* * * Warning: SCFriendGroup.initSecurityManager() - _id is null -> cannot initiate SecurityManager for this group!");
			return;
		}
		
		
		try {
			
			_securityManager = new C2SecurityManager(_id);
			_securityManager.setUserid(_id);
			_securityManager.loadKeyPair(C2CallSdk.context());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Loads the key pair stored for any id without binding it to a group.
	 */
	public static KeyPair loadKeyPair(Context ctx, String id) {
		C2SecurityManager secMgr = new C2SecurityManager(id);
		secMgr.loadKeyPair(ctx);
		return secMgr.getKeyPair();
	}

	/**
	 * Adds ids to whatever _members already holds, so this merges rather than replaces.
	 */
	private void syncMembers() {
		
		if(_memberIds != null) {
			
			for(SCGroupMember m : _memberIds) {
				_members.add(m.id);
			}
			
		}
		
		
	}
	
	/**
	 * Removes only the first entry whose key starts with the given key, not one matching it
	 * exactly. Returns false for an empty key, a null list or no match.
	 */
	public boolean deleteUserData(String key) {
		if(StringUtil2.isEmpty(key) || _userData == null)
			return false;
		
		SCUserData toDel = null;
		for(SCUserData ud : _userData) {
			
			if(ud.getKey().startsWith(key)) {
				toDel = ud;
				break;
			}
				
		}
		
		if(toDel != null)
			return _userData.remove(toDel);
		
		return false;
	}

	/**
	 * The current key pair is always discarded first. Enabling generates a new pair, wraps its
	 * private key for each member and stores the public key, returning false only if something
	 * throws. Disabling deletes all wrapped keys and the public-key entry.
	 */
	public boolean enableSecurity(boolean isSecure) {
		
		Ln.d("fc_tmp", "SCFriendGroup.enableSecurity() - isSecure: %b"
				, isSecure);
		
		if(_securityManager.hasKeyPair()) {
			_securityManager.removeKeyPair(C2CallSdk.context());
		}
		
		if(isSecure) {
			

			try {
				
				Ln.d("fc_tmp", "SCFriendGroup.enableSecurity() - generating keypair...");
				KeyPair c2keyPair = _securityManager.generateKeyPair(C2CallSdk.context());
				Ln.d("fc_tmp", "SCFriendGroup.enableSecurity() - generating keypair... - done.");
				
				
				// Must follow generateKeyPair, because wrapping encrypts the new private key.
				generateWrappedPKs();
								
				setPublicKey(c2keyPair.getPublic());
				
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			clearWrappedPKs();
			deleteUserData(USERDATA_PUBLIC_KEY);
			return true;
		}
		
		return false;
	}

	/**
	 * Removal uses the entries' equality. Returns false if either collection is null or nothing
	 * was removed.
	 */
	public boolean deleteUserData(Collection<SCUserData> userData) {
		if(userData != null && _userData != null) {
			return _userData.removeAll(userData);
		} else
			return false;
	}

	/**
	 * Runs an ORMLite query selecting friend rows whose _ID is in _members and reads every row
	 * into a list. Any exception yields an empty list.
	 */
	public List<SCFriendData> getFriendDataOfMembers() {
		CloseableIterator<SCFriendData> iter = null;

		try {
			List<SCFriendData> res = new ArrayList<SCFriendData>();
			Dao<SCFriendData, String> dao = DatabaseHelper.getObservableDao(C2CallSdk.instance().getContext(), SCFriendData.class);

			QueryBuilder<SCFriendData, String> builder = dao.queryBuilder();
			
			
			builder.selectColumns(SCFriendData.PROJECTION_ALL).where()
			.in(BaseColumns._ID, _members);

			iter = dao.iterator(builder.prepare());

			while (iter.hasNext()) {
				res.add(iter.next());
			}

			return res;

		} catch (Exception e) {
			e.printStackTrace();
			if (iter != null) {
				iter.closeQuietly();
			}
		}

		return new ArrayList<SCFriendData>();
	}

	/**
	 * The friend row whose id equals the group id. updateWrappedPKs compares its dbt stamp with
	 * those of the members.
	 */
	public SCFriendData getGroupUser() {
		try {
			
			return SCFriendData.dao().queryForId(_id);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	public String getId() {
		return _id;
	}

	public String getImage() {
		return _image;
	}

	public SCFriendGroupManager getManager() {
		return _manager;
	}

	public Set<SCGroupMember> getMemberIds() {
		return _memberIds;
	}

	public Set<String> getMembers() {
		return _members;
	}

	public String getName() {
		return _name;
	}

	public String getOwner() {
		return _owner;
	}
	
	public String getPublicKey() {
		return getUserDataValue(USERDATA_PUBLIC_KEY);
	}
	
	public C2SecurityManager getSecurityManager() {
		return _securityManager;
	}

	/**
	 * Returns null for an empty key, a null list or no exact match; the first match wins.
	 */
	public SCUserData getUserData(String key) {
		
		if(_userData != null  ) {
			if(StringUtil2.isEmpty(key))
				return null;
			else {
				for(SCUserData ud : _userData) {
					if(key.equals(ud.getKey()))
						return ud;
				}
			}
		}
		return null;
	}

	public int getUserDataSize() {
		return _userData != null ? _userData.size() : 0;
	}

	public String getUserDataValue(String key) {
		SCUserData ud = getUserData(key);
		
		return ud != null ? ud.getValue() : null;
	}

	public String getWrappedPK(String id) {
		return getUserDataValue(PK_PREFIX + id);
	}

	/**
	 * The owner field may hold either the profile's email or its user id, so both are checked.
	 */
	public boolean isOwner() {
		return SCProfileHandler.instance().isProfileUserEmail(_owner)
				|| SCProfileHandler.instance().isProfileUserId(_owner);
	}

	public boolean isPublicGroup() {
		String val =  getUserDataValue(ATTR_PUBLIC_GROUP);
		
		return Boolean.valueOf(val);
	}

	/**
	 * Re-creates the security manager so that the loaded key pair follows the new id.
	 */
	public void setId(String groupId) {
		_id = groupId;
		initSecurityManager();
	}

	public void setImage(String image) {
		_image = image;
	}
	
	/**
	 * Stored by reference and not synced with _members.
	 */
	public void setMemberIds(Set<SCGroupMember> memberIds) {
		_memberIds = memberIds;
	}

	public void setMembers(Set<String> members) {
		_members = members;
	}

	public void setName(String groupName) {
		_name = groupName;
	}

	public void setOwner(String owner) {
		_owner = owner;
	}
	
	/**
	 * Stores "true" when enabled. Otherwise it removes the flag through the prefix-matching
	 * delete.
	 */
	public void setPublicGroup(boolean p) {
		if(p) {
			setUserData(ATTR_PUBLIC_GROUP, Boolean.toString(p), true);
		} else {
			deleteUserData(ATTR_PUBLIC_GROUP);
		}
	
		Ln.d("fc_tmp", "SCFriendGroup.setPublicGroup() - id: %s, public: %b", getId(), isPublicGroup());
	}

	/**
	 * A null key removes the stored entry; otherwise the encoded key bytes are stored as public
	 * user data.
	 */
	public void setPublicKey(PublicKey publicKey) {
		if (publicKey == null) {
			deleteUserData(USERDATA_PUBLIC_KEY);
			return;
		}
		setUserData(USERDATA_PUBLIC_KEY, Base64.encodeToString(publicKey.getEncoded(), Base64.NO_WRAP), true);
		
	}

	/**
	 * Updates an entry with the exact key in place, or appends a new one. A null list is created
	 * first.
	 */
	public void setUserData(String key, String value, boolean isPublic) {
		
		if(_userData == null)
			_userData = new ArrayList<SCUserData>();
		
		SCUserData ud = getUserData(key);
		
		if(ud != null ) {
			ud.setValue(value);
			ud.setPublic(isPublic);
		} else {
			_userData.add(new SCUserData(key, value, isPublic));
		}
	}

	/**
	 * Wraps the group private key with the member's public key from the friend database. Returns
	 * null for an empty id, a failed lookup, a missing row, or a row without an id or key.
	 */
	public String setWrappedPK(String id) {
		if(StringUtil2.isEmpty(id))
			return null;
		
		SCFriendData user;
		try {
			user = SCFriendData.dao().queryForId(id);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		if (user == null || StringUtil2.anyEmpty(user.getId(), user.getPublicKey())) {
			Ln.d("fc_tmp", "SCFriendGroup.setWrappedPK()... - no pub_key found for: %s", user);
			return null;
		} else {
			return setWrappedPK(user.getId(), user.getPublicKey());
		}
	}

	/**
	 * Throws IllegalStateException without a group key pair and RuntimeException if encryption
	 * fails. An empty public key returns null and stores nothing; a result replaces any previous
	 * "PK-"+id entry.
	 */
	public String setWrappedPK(String id, String publicKey) {
		Ln.d("fc_tmp", "SCFriendGroup.setWrappedPK() - user: %s, key: %s", id, publicKey);
				
		if(!_securityManager.hasKeyPair()) {
			throw new IllegalStateException("This group has no keypair - group: " + _id);
		}
		if(StringUtil2.isEmpty(publicKey)) {
			return null;
		}
		
		// The private key is Base64 text before encryption, so decrypting it yields the encoded
		// key as a string.
		String gpk = Base64.encodeToString(_securityManager.getKeyPair().getPrivate().getEncoded(), Base64.NO_WRAP);
		String wrappedKey = null;
		
		try {
			
			wrappedKey = C2SecurityManager.encryptMessageBase64(gpk, publicKey);
			

			Ln.d("fc_tmp", "SCFriendGroup.setWrappedPK() - wrappedKey: %s", wrappedKey);
		} catch (Exception e) {
			e.printStackTrace();
			
			throw new RuntimeException(e);
		}
		
		
			
			setUserData(PK_PREFIX + id, wrappedKey, true);
		
		return wrappedKey;
		
	}

	@Override
	public String toString() {
		return toXml();
	}

	public String toXml() {
		return toXml(true);
	}
	
	/**
	 * Regenerates every wrapped key only when this profile owns the group, holds its key pair, and
	 * a change is found. A change is either the profile's own wrapped key failing to decrypt or
	 * decrypting empty, or a member row stamped no older than the group row. Scanning stops at the
	 * first change. Other per-member errors are logged and skipped, such as a member without a
	 * friend row. Returns whether regeneration ran.
	 */
	public boolean updateWrappedPKs() {
		KeyPair keyPair = _securityManager.getKeyPair();
		
		if(keyPair == null) {
			
			Ln.d("fc_tmp", "SCFriendGroup.udpateWrappedPKs() - this group has no private key -> ignore");
			return false;
		} else if (!SCProfileHandler.instance().isProfileUserId(getOwner())) {
		
			Ln.d("fc_tmp", "SCFriendGroup.udpateWrappedPKs() - we are not the owner of this group!");
			return false;
		}
		
		if(_members == null) {
			Ln.d("fc_tmp", "SCFriendGroup.udpateWrappedPKs() - no member details found for this group!");
			return false;
		}
		
				
		boolean res = false;
		
		SCFriendData groupUser = getGroupUser();
		
		if(groupUser == null) {
			Ln.e("fc_tmp",  "* * * Error: SCFriendGroup.udpateWrappedPKs() no group user found for this group: %s", _id);
			return false;
		}

		for(String id : _members) {
			
			Ln.d("fc_tmp", "SCFriendGroup.udpateWrappedPKs()... - cur member: %s", id);
			
			try {
				
				String wrappedPK = getWrappedPK(id);
				
				if (SCProfileHandler.instance().isProfileUserId(id)) {
					String fridensKey = null;
					Ln.d("fc_tmp", "SCFriendGroup.generateWrappedPKs()... - cur member is profile: %s", id);
					SCProfile p = SCProfileHandler.instance().getProfile();
										
					Ln.d("fc_tmp", "SCFriendGroup.udpateWrappedPKs() - Profile key:\n\t%s\n\t%s"
							, p.getPublicKeyString()
							, wrappedPK);
					
					
					try {
						// Decrypts with the user's current key. A failure means the entry was
						// wrapped for a different key pair.
						fridensKey = UserSecurityManager.getInstance().decryptMessage(wrappedPK);
					} catch (Exception e) {
						
						e.printStackTrace();
						
						Ln.d("fc_tmp", "SCFriendGroup.udpateWrappedPKs() - Looks like our own key changed -> update");
						res = true; 
											
						break;
					}
					
					

					Ln.d("fc_tmp", "SCFriendGroup.udpateWrappedPKs() - key decrypted: %b"
							, fridensKey != null );
					
					
					if (StringUtil2.isEmpty(fridensKey)) {
						Ln.d("fc_tmp", "SCFriendGroup.udpateWrappedPKs() - Decrypted key is empty. Looks like our own key changed -> update");
						res = true; 
						
						break;
					}
										
					// The profile member is checked only by decryption, never by timestamp.
					continue;	// continue with the next member
				}
			
				SCFriendData user = SCFriendData.dao().queryForId(id);
			
			
			
			
				Ln.d("fc_tmp", "SCFriendGroup.udpateWrappedPKs() - timestamps: %d / %d, compare: %d"
						, groupUser.getDbtStamp()
						, user.getDbtStamp()
						, groupUser.getDbtStamp() - user.getDbtStamp()
						);
				
				// With the group stamped 100 and a member stamped 100 or 120, the wrapped keys are
				// regenerated; with the member stamped 90 the scan goes on.
				if(user.getDbtStamp() >= groupUser.getDbtStamp()) {
					
					Ln.d("fc_tmp", "SCFriendGroup.udpateWrappedPKs() - this user is newer than the group. user: %s, group: %s"
							, user.getId()
							, groupUser.getId());
					
					res = true; 
					
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(res)
			generateWrappedPKs();
		
		return res;
		
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_id);
		dest.writeString(_owner);
		dest.writeString(_name);
		dest.writeString(_image);
		dest.writeString(_imageTimestamp);
		
		List<SCGroupMember> tmp = new ArrayList<SCGroupMember>(_memberIds);
		
		dest.writeList(tmp);
		
		dest.writeStringArray(_members.toArray(new String[_members.size()]));
		
		dest.writeTypedArray(_userData != null ? _userData.toArray(new SCUserData[getUserDataSize()]) : null, 0);

	}

	public static final Parcelable.Creator<SCFriendGroup> CREATOR = new Parcelable.Creator<SCFriendGroup>() {
		public SCFriendGroup createFromParcel(Parcel in) {
			return new SCFriendGroup(in);
		}

		public SCFriendGroup[] newArray(int size) {
			return new SCFriendGroup[size];
		}
	};

	@Override
	public SCFriendGroup clone(){
		Parcel p = Parcel.obtain();
		SCFriendGroup res = null;
		try {
			writeToParcel(p,0);
			p.setDataPosition(0);
			res = new SCFriendGroup(p);
			return res;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			p.recycle();
		}
		return null;
	}

	/**
	 * Works on a clone so that filling details leaves this object's _memberIds unchanged. If clone
	 * returns null, the resulting exception is caught and null is returned.
	 */
	public String toXml(boolean withDetails) {
		try {
			SCFriendGroup tmp = clone();
			
			if (withDetails == true) {
			
				tmp.fillGroupDetails();
			}
			
			String xml = Xml.write(tmp);
			
			Ln.d("fc_tmp", "FrienCallerGroup.toXml() - xml: %s", xml);

			return xml;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	public Collection<SCUserData> getUserData() {
		return _userData;
	}
	/**
	 * Copies into a new list; null gives an empty list.
	 */
	public void setUserData(Collection<SCUserData> userData) {
		
		if(userData == null)
			_userData = new ArrayList<SCUserData>();
		else
			_userData = new ArrayList<SCUserData>(userData);
	}
	/**
	 * Reads in the write order and adds members into the empty sets from the field initializers.
	 */
	public SCFriendGroup(Parcel parcel) {
		_id = parcel.readString();
		_owner = parcel.readString();
		_name = parcel.readString();
		_image = parcel.readString();
		_imageTimestamp = parcel.readString();
	
		ArrayList<SCGroupMember> tmp = parcel.readArrayList(SCGroupMember.class.getClassLoader());
		
		if(tmp != null)
			_memberIds.addAll(tmp);
		
		String[] members = parcel.createStringArray();
		
		if(members != null) {
			for(String s : members) {
				_members.add(s);
			}
		}
		
		_userData = new ArrayList<SCUserData>();
		// The cast holds because _userData was just assigned an ArrayList.
		parcel.readTypedList((ArrayList<SCUserData>) _userData, SCUserData.CREATOR);
		
		initSecurityManager();
	}



	public SCFriendGroup(String id, String owner, String name) {
		this._id = id;
		this._owner = owner;
		this._name = name;

		initSecurityManager();
	}
	


}
