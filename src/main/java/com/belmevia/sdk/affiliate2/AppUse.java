/*
 * Named application capabilities whose use values equal their constant names;
 * AffiliateAppConfig.hasUse compares these values with the AppUse strings in the app
 * configuration.
 */
package com.belmevia.sdk.affiliate2;

public enum AppUse {
	USE_VIDEOCALL("USE_VIDEOCALL"), USE_VOIPCALL("USE_VOIPCALL"), USE_INSTANTMESSAGE("USE_INSTANTMESSAGE"), USE_RICHMESSAGE(
			"USE_RICHMESSAGE"), USE_SMS("USE_SMS"), USE_PSTN("USE_PSTN"), 
	USE_GROUPSERVICES("USE_GROUPSERVICES"), USE_FLURRYANALYSIS("USE_FLURRYANALYSIS"), USE_DID("USE_DID"),
	USE_FACEBOOK("USE_FACEBOOK"), USE_CALLMELINK("USE_CALLMELINK")
	, USE_ADS("USE_ADS"), USE_INAPP_PURCHASE("USE_INAPP_PURCHASE")
	, USE_INSTALL_OFFERS("USE_INSTALL_OFFERS");

	private String useValue;
	private static AppUse[] USES = AppUse.values();

	private AppUse(String value) {
		this.useValue = value;
	}

	/**
	 * Returns the exact text matched against configuration entries.
	 */
	public String getUseValue() {
		return this.useValue;
	}

}
