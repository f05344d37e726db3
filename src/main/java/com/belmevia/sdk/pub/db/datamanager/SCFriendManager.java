/*
 * Wraps one SCFriendData row with lookup and persistence helpers. Static methods find friends by
 * id or email through the ORMLite DAOs and derive facts such as group type, public key or image
 * modification time, printing errors and returning null, false or 0. Instance methods refresh the
 * row's child collections, save it with its user data, DID extensions and favorite, and build
 * image keys. Store methods set DAO notification from the force flag during the write and switch
 * it back on in finally blocks.
 */
package com.belmevia.sdk.pub.db.datamanager;

import android.content.Context;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.presence.PresenceProvider;
import com.belmevia.sdk.lib.common.NameOrder;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.common.SCOnlineStatus;
import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.core.ImageOwner;
import com.belmevia.sdk.pub.db.data.SCDidExt;
import com.belmevia.sdk.pub.db.data.SCFavoriteData;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.data.SCFriendExtraData;
import com.belmevia.sdk.pub.db.data.SCOpenIdData;
import com.belmevia.sdk.pub.db.data.SCPhoneData;
import com.belmevia.sdk.pub.db.data.SCUserData;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.j256.ormlite.dao.BaseForeignCollection;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public class SCFriendManager extends BaseFriendManager<SCFriendData> implements ImageOwner, Serializable {
	
	/**
	 * Values compared with SCFriendData.getUserType(). TYPE_EXTERNAL and TYPE_LOCAL_CONTACT make
	 * refresh return early. TYPE_EXTERNAL also blocks every store path and makes isFavorite false.
	 */
	public static final int TYPE_FRIEND = 0;
	public static final int TYPE_GROUP = 2;
    public static final int TYPE_BROADCAST = 4;
    public static final int TYPE_FOREIGN_FRIEND = -1;     
    public static final int TYPE_LOCAL_CONTACT = -2; 
    public static final int TYPE_EXTERNAL = -3;    
    
	private boolean _isFavorite;

	public static final String ATTR_PUBLIC_GROUP = "C2GROUP_ATTR_PUBLIC";
	/**
	 * Fixed ids checked by isFriendCallerSystemUser and isTestCall; isArtificialUser is true for
	 * either one.
	 */
	public static final String ID_SYSTEM_USER = "4de69573138f20de09f";
	public static final String ID_TEST_CALL = "9bc2858f1194dc1c107";
	
	public SCFriendManager(SCFriendData data){
		super(data);
		
	}	
	
	/**
	 * An empty id, a missing row or any exception all give null, so callers cannot tell these
	 * cases apart.
	 */
	public static String getPublicKey(String userid){
		try{
			if (StringUtil2.isEmpty(userid))
				return null;
			
			SCFriendData data = SCFriendData.dao().queryForId(userid);
			return data != null ? data.getPublicKey() : null;

		}catch(Exception e){
			e.printStackTrace();
		}
			
		return null;		
	}

	public boolean isTestCall(){
		return ID_TEST_CALL.equals(getData().getId());
	}


	public static boolean isTestCall(String userid){
		return ID_TEST_CALL.equals(userid);
	}

	public static boolean isFriendCallerSystemUser(String id) {
		return ID_SYSTEM_USER.equals(id);
	}

	public boolean isFriendCallerSystemUser() {
		return isFriendCallerSystemUser(this.getData().getId());
	}	
	
	/**
	 * True only when a row exists and its type is TYPE_GROUP; a TYPE_BROADCAST row gives false.
	 */
	public static boolean isGroup(String id){
		try{
			if (StringUtil2.isEmpty(id))
				return false;

			SCFriendData data = SCFriendData.dao().queryForId(id);
			return data != null && data.getManager().isGroup();

		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the stored image modify date. An empty id, an unknown id or a failed query all give
	 * 0.
	 */
	public static long modificationTime(String friendId){
		try{
			if (StringUtil2.isEmpty(friendId))
				return 0;

			SCFriendData data = SCFriendData.dao().queryForId(friendId);
			return data != null ? data.getManager().getImageModTime() : 0;

		}catch(Exception e){
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Unlike the other lookups, there is no empty-id check here; a query exception is printed and
	 * turned into null.
	 */
	public static SCFriendData load(String userid) {
		try{
			Dao<SCFriendData, String> dao = DatabaseHelper.getDefaultDao(SCFriendData.class);
			return dao.queryForId(userid);
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

    /**
     * If several rows share the email, the first row the query returns is used.
     */
    public static SCFriendData loadByEmail(String email) {
        if (StringUtil2.isEmpty(email))
            return null;

        try{
            Dao<SCFriendData, String> dao = DatabaseHelper.getDefaultDao(SCFriendData.class);
            List<SCFriendData> result = dao.queryForEq("email", email);
            return result.isEmpty() == false ? result.get(0) : null;
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

	/**
	 * Only ORMLite ForeignCollection instances are re-read from the database. Null and plain
	 * collections are left as they are, and refresh errors are printed, not thrown.
	 */
	private void refreshForeignCollection(Collection<?> c){
		Ln.d("fc_tmp", "FriendManager.refreshForeignCollection()... - %s", c);
		if (c == null)
			return;
		
		try{			
			if (c instanceof ForeignCollection<?>){
				ForeignCollection<?> fc = (ForeignCollection<?>)c;
				fc.refreshCollection();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The friend list is updated before updateWrappedPKs runs, so the keys are computed after that
	 * update. The group is uploaded only when keys changed, and the upload result is returned;
	 * with no change the result is true.
	 */
	public static boolean updateWrappedKeys(final SCFriendGroup group){
		Ln.d("fc_tmp", "SCFriendManager.updateWrappedKeys()");

		Ln.d("fc_tmp", "SCFriendManager.updateWrappedKeys() - updating friend list...");
		SCCoreFacade.instance().getUpdatedFriendList(7000L);

		Ln.d("fc_tmp", "SCFriendManager.updateWrappedKeys() - updating friend list... - done.");
		
		boolean result = true;
		
		boolean keysUpdated = group.updateWrappedPKs();
		Ln.d("fc_tmp", "SCFriendManager.updateWrappedKeys() - no keys updated.");
		if(keysUpdated){		
			Ln.d("fc_tmp", "SCFriendManager.updateWrappedKeys() - uploading new group to server...");
			result = SCCoreFacade.instance().updateFriendGroup(group);
			Ln.d("fc_tmp", "SCFriendManager.updateWrappedKeys() - uploading new group to server... - done");
		}
		Ln.d("fc_tmp", "SCFriendManager.updateWrappedKeys() - done.");
		return result;
	}
	
	/**
	 * Brings the three child collections up to date. Lazy ORMLite foreign collections are
	 * refreshed in place. A null or plain collection is replaced by a fresh query on the userid
	 * column. After an error the current data is still returned.
	 */
	public SCFriendData refresh(){
		try{
			Ln.d("fc_tmp", "FriendManager.refresh()...");
			
			//We don't need to refresh local contacts
			if (this.getData().getUserType() == TYPE_EXTERNAL ||  this.getData().getUserType() == TYPE_LOCAL_CONTACT){
				Ln.d("fc_tmp", "SCFriendManager.refresh() - this is an external user -> don't refresh");
				return getData();				
			}
				
			Collection<SCPhoneData> phoneData = getData().getPhoneNumbers();
			Collection<SCUserData> userData = getData().getUserData();
			Collection<SCDidExt> didExt = getData().getDidExt();

			// A list set by an earlier requery is not a BaseForeignCollection, so every later
			// refresh queries it again.
			if (phoneData!= null && phoneData instanceof BaseForeignCollection<?,?>)
				refreshForeignCollection(phoneData);
			else{
				List<SCPhoneData> rerefreshed = SCPhoneData.dao().queryForEq("userid", getData().getId());
				getData().setPhoneNumbers(rerefreshed);
			}

			if (userData!= null && userData instanceof BaseForeignCollection<?,?>)
				refreshForeignCollection(userData);
			else{
				List<SCUserData> rerefreshed = SCUserData.dao().queryForEq("userid", getData().getId());
				getData().setUserData(rerefreshed);
			}

			if (didExt!= null && didExt instanceof BaseForeignCollection<?,?>)
				refreshForeignCollection(didExt);
			else{
				List<SCDidExt> rerefreshed = SCDidExt.dao().queryForEq("userid", getData().getId());
				getData().setDidExt(rerefreshed);
			}
			
			Ln.d("fc_tmp", "FriendManager.refresh()... - done");

		}catch(Exception e){
			e.printStackTrace();
		}
		return getData();
	}
	
	/**
	 * Synchronized on the class, so favorite writes run one at a time; the instance overload also
	 * takes this lock. A false favorite flag deletes the row instead of storing it. A missing
	 * favorite returns false and writes nothing.
	 */
	public static synchronized boolean storeFavorite(SCFriendData data, boolean force){
		//External users are not stored
		if (data.getUserType() == TYPE_EXTERNAL){
			Ln.d("fc_tmp", "SCFriendManager.storeFavorite() - this is an external user -> don't store");
			return false;
		}
		
		ObservableDao<SCFavoriteData, String> favDao = null;
		try{	
			favDao = DatabaseHelper.instance(C2CallSdk.instance().getContext()).getObservableDao(SCFavoriteData.class);		
			// The finally block turns notification back on even after the early return or an
			// exception.
			favDao.enableNotification(force);
			
			SCFavoriteData fav = data.getFavorite();
			if (fav == null)
				return false;
			
			if (fav.isFavorite())
				favDao.createOrUpdate(data.getFavorite());
			else
				favDao.delete(fav);
			
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}	
		finally{
			if (favDao != null)
				favDao.enableNotification(true);				
		}
		return false;
	}
	
	/**
	 * Checks the external type itself, then delegates with this manager's data while holding both
	 * the instance lock and the class lock.
	 */
	public synchronized boolean storeFavorite(boolean force){
        if (this.getData().getUserType() == TYPE_EXTERNAL){
            Ln.d("fc_tmp", "SCFriendManager.storeFavorite() - this is an external user -> don't store");
            return false;
        }
        return storeFavorite(getData(), force);
	}
	
	/**
	 * Writes user data and DID extensions with notification off. It then writes the favorite and,
	 * last, the friend row, with notification taken from force. On success it returns true, and
	 * every DAO that was obtained has notification re-enabled.
	 */
	public synchronized boolean storeAll(boolean force){
        if (this.getData().getUserType() == TYPE_EXTERNAL){
            Ln.d("fc_tmp", "SCFriendManager.storeAll() - this is an external user -> don't store");
            return false;
        }		
		ObservableDao<SCFriendData, String> friendDao = null;
		ObservableDao<SCFavoriteData, String> favDao = null;
		ObservableDao<SCUserData, Long> userDao = null;
		ObservableDao<SCDidExt, Long> didExtDao = null;
		try{
			// The returned helper is discarded; the static dao() accessors below supply the DAOs.
			DatabaseHelper.instance(C2CallSdk.instance().getContext());
			friendDao = SCFriendData.dao();
			favDao = SCFavoriteData.dao();
			userDao = SCUserData.dao();
			didExtDao = SCDidExt.dao();
			
			friendDao.enableNotification(force);
			favDao.enableNotification(force);
			userDao.enableNotification(false);
			didExtDao.enableNotification(false);
			Collection<SCUserData> userData = this.getData().getUserData();
			if (userData != null){
				for (SCUserData ud : userData){
					userDao.createOrUpdate(ud);		
				}
			}

			Collection<SCDidExt> extData = this.getData().getDidExt();
			if (extData != null){
				for (SCDidExt ext : extData){
					didExtDao.createOrUpdate(ext);					
				}
			}
			// Unlike storeFavorite, the favorite is written with createOrUpdate whatever its flag;
			// a non-favorite is not deleted here.
			favDao.createOrUpdate(this.getData().getFavorite());
			friendDao.createOrUpdate(this.getData());	
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}	
		finally{
			if (friendDao != null)
				friendDao.enableNotification(true);
			if (favDao != null)
				favDao.enableNotification(true);
			if (userDao != null)
				userDao.enableNotification(true);
			if (didExtDao != null)
				didExtDao.enableNotification(true);
		}
		return false;
	}
	
	/**
	 * A missing favorite counts as not favorite, so the first toggle yields true. Only the stored
	 * SCFavoriteData is read here, not FavoriteManager, so isFavorite can stay true after a toggle
	 * to false.
	 */
	public boolean toggleFavorite(){
		SCFavoriteData data = this.getData().getFavorite();
		boolean favorite = !(data != null && data.isFavorite());
		setFavorite(favorite);
		return favorite;
	}
	
	/**
	 * Creates and attaches a favorite record on first use. It stores with force true, so
	 * notification stays on for this write.
	 */
	public void setFavorite(boolean f){
		Ln.d("fc_tmp", "FriendManager.setFavorite(%b)", f);
		SCFavoriteData data = getData().getFavorite();
		if (data == null){
			data = new SCFavoriteData(this.getData().getId());
			getData().setFavorite(data);
		}
		data.setFavorite(f);
		storeFavorite(true);
	}

	/**
	 * True if either FavoriteManager or the stored favorite flag says so.
	 */
	public boolean isFavorite() {
        if (getData().getUserType() == TYPE_EXTERNAL)
            return false;

		boolean scFav =  this.getData().getFavorite() != null && 
				this.getData().getFavorite().isFavorite(); 
		return FavoriteManager.isFavorite(getData().getId()) | scFav;
	}

    /**
     * Looks the extra data up by email rather than id. With no email it returns null without
     * querying.
     */
    public SCFriendExtraData getExtraData() {
		if(getData() == null || StringUtil2.isEmpty(getData().getEmail()))
			return null;

		Context ctx = C2CallSdk.instance().getContext();
		try {
			ObservableDao<SCFriendExtraData, String> dao = DatabaseHelper.getObservableDao(ctx, SCFriendExtraData.class);
			List<SCFriendExtraData> result = dao.queryForEq("email", getData().getEmail());
			return !result.isEmpty() ? result.get(0) : null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean isGroup() {
		return getData().getUserType() == TYPE_GROUP;
	}

    public boolean isBroadcast() {
        return getData().getUserType() == TYPE_BROADCAST;
    }

    public boolean isGroupOrBroadcast() {
        return isGroup() || isBroadcast();
    }
	
	public boolean isLocal() {
		return getData().getUserType() == TYPE_LOCAL_CONTACT;
	}

	/**
	 * With large set and a stored image, the stored value is returned unchanged. Otherwise a
	 * stored image gets "thumb-" inserted after the UserImage prefix: prefix + "abc.jpg" becomes
	 * prefix + "thumb-abc.jpg".
	 */
	@Override
	public String getImage(boolean large) {

		String image = this.getData().getImageLarge();
		if (large && image != null)
			return image;
		
		if(StringUtil2.isEmpty(image) == false){
			SCRichMessageType type = SCRichMessageType.UserImage;
			image = image.replace(type.getPrefix(), type.getPrefix() + "thumb-");
			return image;
		}

		// No stored image: fall back to the thumbnail key derived from the user id
		return "userimage://thumb-" + this.getData().getId() + ".jpg";
	}

	public String getUserImageKey() {
		return getUserImageKey(false);
	}

	public String getUserImageKey(boolean thumb) {
		return getUserImageKey(getData().getId(), thumb);
	}

	public static String getUserImageKey(String strUserId) {
		return getUserImageKey(strUserId, false);
	}

	/**
	 * Joins the UserImage prefix, "thumb-" when thumb is set, the id and ".jpg". For id u1 with
	 * thumb, that is the prefix followed by "thumb-u1.jpg".
	 */
	public static String getUserImageKey(String strUserId, boolean thumb) {
		String thumbStr = thumb ? "thumb-" : "";
		return SCRichMessageType.UserImage.getPrefix() + thumbStr + strUserId + ".jpg";
	}

	/**
	 * Returns the id of the first entry whose host equals the realm. Entries without a host are
	 * skipped. A null collection or an exception gives null.
	 */
	public String getOpenId(String strRealm) {
		try {
			Collection<SCOpenIdData> openIdColl = getData().getOpenIds();
			if (openIdColl == null)
				return null;
			for (SCOpenIdData openIdData : openIdColl) {
				if (openIdData.getHost() == null) {
					continue;
				}
				if (openIdData.getHost().equals(strRealm)) {
					return openIdData.getId();
				}
			}
		} catch (Exception ex) {
			Ln.e("fc_err", "getOpenId: %s",
					ex.getMessage()
			);
		}
		return null;
	}

	public SCOnlineStatus getStatus() {
		return PresenceProvider.getInstance().getStatus(getData().getId());
	}

	public boolean isArtificialUser() {
		return isTestCall() || isFriendCallerSystemUser();
	}

	public boolean isPhoneNumberContact() {
		return StringUtil2.isPlusPrefixedNumber(getData().getId());
	}

	@Override
	protected String getDisplayNameByNamesOnly(NameOrder nameOrder) {
		// The system user ignores nameOrder and gets first name, one space, then last name, each
		// trimmed with null turned into empty. For example, null and " X " give " X".
		if(isFriendCallerSystemUser()) {
			return StringUtil2.nullToEmpty(getData().getFirstname()).trim() + " " + StringUtil2.nullToEmpty(getData().getLastname()).trim();
		} else {
			return super.getDisplayNameByNamesOnly(nameOrder);
		}
	}

	@Override
	public long getImageModTime() {
		return getData().getImageModifyDate();
	}
}
