/*
 * Builds the address for ordering a DID by filling DID_URL's placeholders in order: session key,
 * default locale string, didNum and didPlan.
 */
package com.tallanix.mobile.android.data.numbermanagment;

import com.belmevia.sdk.pub.facade.SCCoreFacade;

import java.util.Locale;

public class DidManager {
    public static final String	DID_URL	= "https://didserver.example/didmobile/index.html?fc_sessionkey=%s&locale=%s&device=Android&didnum=%d&didplan=%s";
	 
    public static String getOrderDidUrl(int didNum, String didPlan) {
    	// Locale.toString yields a form such as en_US, and didNum fills the %d placeholder as a
    	// plain decimal.
    	return String.format(DID_URL, SCCoreFacade.instance().getSessonKey(), Locale.getDefault().toString(), didNum, didPlan);
    } 
}
