/*
 * Maps phone numbers to the display name of the friend who owns them, in one shared HashMap filled
 * by populate.
 */
package com.belmevia.sdk.lib.util.pool;

import com.belmevia.sdk.pub.db.data.IBaseFriendData;
import com.belmevia.sdk.pub.db.data.SCPhoneData;

import java.util.HashMap;
import java.util.List;

public class PhoneNameMap extends HashMap<String,String>{
	private static PhoneNameMap instance = new PhoneNameMap();
	
	public static PhoneNameMap getInstance(){
		return instance;
	}
	
	
	/**
	 * A number listed under several friends keeps the name of the last one; any exception,
	 * including one from a null list, is printed and ends the pass with earlier entries kept.
	 */
	public void populate(List<? extends IBaseFriendData> dat){
		try{
			String name;
			for(IBaseFriendData fd: dat){				
				if(fd.getPhoneNumbers() == null) continue;
				name = fd.getDisplayName();
				for(SCPhoneData pd: fd.getPhoneNumbers()){
					put(pd.getNumber(), name);
				}
			}		
		}catch(Exception e){
			e.printStackTrace();
		}		
	}

}
