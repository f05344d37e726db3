/*
 * Parses a friend reference URI into userid, email, name and fbid, and turns the result into
 * display text or an SCFriendData record.
 */
package com.belmevia.sdk.pub.richmessage;

import android.net.Uri;

import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.util.Out;

public class SCFriendStruct{
	
	public String userid;
	public String email;
	public String name;
	public String fbid;
	
	public static SCFriendStruct create(String value, Out<Uri> uri){
		if(value == null){
			return null;
		}
		
		try {
			Uri u = Uri.parse(value);
			if(uri != null){
				uri.value = u;
			}
			if(u == null){
				return null;
			}
			SCFriendStruct result = new SCFriendStruct();
			//
			result.email = u.getQueryParameter("email");
			result.name = u.getQueryParameter("name");
			result.fbid = u.getQueryParameter("fbid");
			
			result.userid = u.getHost();
			return result;

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Falls back from name to email to userid, skipping null or empty values, and returns null if
	 * all three are empty.
	 */
	public String getDisplayName(){
		String result = name;
		if(StringExtra.isNullOrEmpty(result)){
			result = email;
		}
		if(StringExtra.isNullOrEmpty(result)){
			result = userid;
		}
		return result;
	}
	
	public SCFriendData toFriend(){
		SCFriendData result = new SCFriendData(this.userid);
		result.setEmail(this.email);
		result.setFirstname(this.name);
		result.setUserType(0);
		return result;
	}

	@Override
	public String toString() {
		return "FriendStruct [userid=" + userid + ", email=" + email
				+ ", name=" + name + ", fbid=" + fbid + "]";
	}

	
}
