/*
 * Builds, loads and fills contact records (SCFriendData) and friend groups. createContactOfType
 * picks the source: a bare object for plus-prefixed numbers, the device address book through
 * ContactAPI for user type -2, or the local ORMLite table for any other type. The fill methods
 * copy address-book phone numbers, display name and first email into the record in place and
 * return the same object. Image helpers build picture URLs from a user id or a Facebook id, and
 * the group helpers parse group XML from the service mediator and open a detail popup.
 */
package com.belmevia.sdk.lib.util.device;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.belmevia.android.lib.contactapi.apis.ContactAPI;
import com.belmevia.android.lib.contactapi.common.Email;
import com.belmevia.android.lib.contactapi.common.Phone;
import com.belmevia.android.lib.contactapi.common.PhoneType;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.contacts.util.PhoneUtils;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.common.SCPhoneNumberType;
import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.data.SCPhoneData;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.gui.groupdetail.controller.GroupDetailFactory;
import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;

public class ContactExtra {
	
	
	/**
	 * Returns null for a null contact. With a non-empty large image the manager supplies the URL.
	 * Otherwise the URL is built from the contact's "fb" open id, or is null when that id is
	 * empty, since resolveImageUrl gets no user id here.
	 */
	public static String getContactImage(SCFriendData f, boolean large){
		if(f == null)
			return null;
		if(!StringUtil2.isEmpty(f.getImageLarge())){
			return f.getManager().getImage(large);
		}
		else{
			String fbId = f.getManager().getOpenId("fb");
			String usrId = null;
			return resolveImageUrl(fbId, usrId, large);
		}
	}

	public static String getFacebookPictureUrl(String fbId, boolean large){
		
		if (StringUtil2.isEmpty(fbId))
			return null;
		if(StringUtil2.isEmpty(fbId))
			return null;
		
		String url = "http://graph.facebook.com/" + fbId +"/picture"; 
		return (large) ? url + "?" + "type=large" : url;
	}
	
	public static String getUserImageUrl(String userId, boolean large){
		if(StringUtil2.isEmpty(userId))
			return null;
		// Small images get a "thumb-" prefix, so user "u1" gives the UserImage prefix plus
		// "thumb-u1.jpg", and the large one gives the prefix plus "u1.jpg".
		String sizePrefix = (large) ? "" : "thumb-";
		return SCRichMessageType.UserImage.getPrefix() +  sizePrefix + userId + ".jpg";
	}

	/**
	 * Chooses the URL builder by facebookImage; the user-image branch returns null for an empty
	 * id.
	 */
	public static String getPictureUrl(String id, boolean facebookImage, boolean large){
        if (facebookImage) {
            String url = "http://graph.facebook.com/" + id + "/picture";
            return (large) ? url + "?type=large" : url;
        }else{
            return getUserImageUrl(id, large);
        }
	}

	// The user image takes precedence over the Facebook picture
	private static String resolveImageUrl(String fbId, String userId, boolean large){
		if(!StringUtil2.isEmpty(userId))
			return getPictureUrl(userId, false, large);
		if(!StringUtil2.isEmpty(fbId))
			return getPictureUrl(fbId, true, large);
		return null;
	}
	
	public static SCFriendData fillContactDetails(Context ctx, SCFriendData f){
		// Records without an id are returned untouched, since every lookup below keys on the id.
		if(f == null || f.getId() == null)
			return f;
		try{
			// fillPhoneNumbers has no catch of its own, so if it throws, the last name and email
			// steps are skipped and the partly filled record is still returned.
			fillPhoneNumbers(ctx, f);
			fillLastname(ctx, f);
			fillEmail(ctx, f);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return f;
	}
	
	public static SCFriendData createContactWithId(Context ctx, String id){
		try{
			
			SCFriendData f = new SCFriendData();
			f.setId(id);
			// -2 is the user type that createContactOfType routes to this method.
			f.setUserType(-2);
			
			fillContactDetails(ctx, f);
			return f;
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}
	
	public static SCFriendData createContactOfType(Context ctx, String _id, int userType){
		Ln.d("fc_tmp", "ContactExtra.createContact() - friendId: %s,  userType: %d", _id, userType);
		
		// A plus-prefixed number yields a bare contact without any lookup, whatever userType is.
		if(StringUtil2.isPlusPrefixedNumber(_id)){
			return newContact(_id);
		}

		switch (userType) {
			case -2:{
				return createContactWithId(ctx, _id);
			}
			default:{
				try{
					// Any user type other than -2, including the 0 passed by createContact, is
					// read from the database; the result is null when the row is absent or on
					// error.
					return loadContactFromDb(_id);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
		return null;
	}
	
	public static SCFriendData createContact(Context ctx, String id){
		return createContactOfType(ctx, id, 0);
	}
	
	public static SCFriendData newContact(String id){
		return new SCFriendData(id);
	}
	
	public static SCFriendData loadContact(String id){
		try{
			return SCFriendData.dao().queryForId(id);
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
	}
	
	public static SCFriendData loadContactFromDb(String _id){
		try{
			// Uses the observable DAO on the SDK context, where loadContact uses
			// SCFriendData.dao(); a null DAO gives null.
			Dao<SCFriendData, String> dao = DatabaseHelper.getObservableDao(C2CallSdk.instance().getContext(), SCFriendData.class);
			if(dao == null)
				return null;
			return dao.queryForId(_id);
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
	}
	
	public static String buildDisplayName(String firstName, String lastName, String addressBookDisplayName, String fallbackDisplayName){
		// Example: first name null and last name "Smith" give " Smith", trimmed to "Smith". If
		// both are empty the trim gives "", and the method falls through to the address-book name,
		// then the fallback, and never returns null.
		String fullName = (StringUtil2.nullToEmpty(firstName)
				+ " " + StringUtil2.nullToEmpty(lastName)).trim();
		if(fullName.length() > 0)
			return fullName;
		if(!StringUtil2.isEmpty(addressBookDisplayName))
			return addressBookDisplayName;
		return StringUtil2.nullToEmpty(fallbackDisplayName);
	}
	
	public static SCFriendData fillLastname(Context ctx, SCFriendData f){
		try{
			// The address-book display name is stored whole as the last name.
			String displayName = ContactAPI.instance().getDisplayName(ctx, f.getId());
			f.setLastname(displayName);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return f;		
	}
	
	public static SCFriendData fillEmail(Context ctx, SCFriendData f){
		try{
			ArrayList<Email> emails = ContactAPI.instance().getEmailAddresses(ctx, f.getId());
			if(emails != null && emails.size() > 0){
				// Only the first address is kept; a null or empty result leaves the existing
				// email.
				f.setEmail(emails.get(0).getAddress());
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return f;
	}
	
	public static SCFriendData fillPhoneNumbers(Context ctx, SCFriendData f){
		final ArrayList<Phone> phones = ContactAPI.instance().getPhoneNumbers(ctx, f.getId());
		String strHome = PhoneUtils.findNumberByType(phones, PhoneType.Home);
		String strMobile = PhoneUtils.findNumberByType(phones, PhoneType.Mobile);
		String strWork = PhoneUtils.findNumberByType(phones, PhoneType.Work);
		String strOther = PhoneUtils.findNumberByType(phones, PhoneType.Other);
		
		// Holds at most one number per type, added in Home, Mobile, Work, Other order; the list
		// replaces any numbers the record held.
		ArrayList<SCPhoneData> list = new ArrayList<SCPhoneData>();
		
		if(!StringUtil2.isEmpty(strHome))
			list.add(new SCPhoneData(strHome, SCPhoneNumberType.Home, f));
		if(!StringUtil2.isEmpty(strMobile))
			list.add(new SCPhoneData(strMobile, SCPhoneNumberType.Mobile, f));
		if(!StringUtil2.isEmpty(strWork))
			list.add(new SCPhoneData(strWork, SCPhoneNumberType.Work, f));
		if(!StringUtil2.isEmpty(strOther))
			list.add(new SCPhoneData(strOther, SCPhoneNumberType.Other, f));
		f.setPhoneNumbers(list);
		
		return f;
	}

	public static String joinNames(String firstName, String lastName, String defValue) {
		String fullName = (StringUtil2.nullToEmpty(firstName)
				+ " " + StringUtil2.nullToEmpty(lastName)).trim();
		// Joins the names the same way as buildDisplayName, but an empty result gives defValue,
		// which may be null.
		return (fullName.length() > 0) ? fullName : defValue;
	}

	public static void openContactDetail(Activity parent, int requestCode, SCFriendData f, View v){
		C2CallSdk.startControl().openContactDetail(parent, null, requestCode, f, StartType.Activity);
	}

	public static SCFriendGroup createFriendCallerGroup(String friendCallerId, boolean requestMissing){
		try {
			String groupXml = C2CallServiceMediator.getInstance().getGroup(friendCallerId, requestMissing);
			Ln.d("fc_tmp", "ContactExtra.createFriendCallerGroup() - groupxml: %s", groupXml);
			
			SCFriendData ad = loadContact(friendCallerId);
			String image = null;
			if(ad != null){
				// The large image is read after refresh() and overrides the group image when it is
				// non-null.
				ad.getManager().refresh();
				image = ad.getImageLarge();
			}
			SCFriendGroup result = createGroupFromXml(groupXml, image);
			// If createGroupFromXml returns null, toXml() throws here and the catch turns that
			// into a null return.
			Ln.d("fc_tmp", "ContactExtra.createFriendCallerGroup() - group: %s", result.toXml());
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void openGroupDetail(Activity parent, int requestCode, SCFriendGroup g, View v){
		GroupDetailFactory factory = new GroupDetailFactory(g);
		// Opens the group detail as a popup anchored at v, sized 400 by 500.
		factory.createPopup(parent, requestCode, v, 400, 500);
	}

	public static SCFriendGroup createGroupFromXml(String xml, String image){

		try{
			Ln.d("fc_tmp", "ContextExtra.createGroupFromXml() - %s / %s", image, xml);

			if(xml == null)
				return null;

			SCFriendGroup g = SCFriendGroup.fromXml(xml);
			Ln.d("fc_tmp", "ContextExtra.createGroupFromXml() - SCFriendGroup :%s", g);

			if(g == null)
				return null;

			// -1 marks a missing member list and is used only in the log line.
			int idCount =  (g.getMemberIds() != null) ? g.getMemberIds().size() : -1;
			Ln.d("fc_tmp", "ContextExtra.createGroupFromXml() - SCFriendGroup - id: %s, owner: %s, members: %d", g.getId(), g.getOwner(), idCount);

			if(image != null){
				g.setImage(image);
			}
			return g;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

}
