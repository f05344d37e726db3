/*
 * Talks to an offer-wall ad network. instance() copies a placement id, a salt and a postback
 * secret from AffiliateManager settings into static fields, and getFeed and handleCPI read them
 * afterwards. getFeed posts user and device identifiers plus an MD5 tracking label to the offers
 * endpoint and wraps the reply in a JSON envelope. handleCPI reports an install from a background
 * thread and records an analytics event on a "yes" reply. Both return early until the placement id
 * and postback secret are loaded, so instance() must first run while the settings exist.
 */
package com.belmevia.sdk.thirdparty.aarki;

import android.content.Context;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.ad.manager.AdNetworkType;
import com.belmevia.sdk.affiliate.AffiliateManager;
import com.belmevia.sdk.lib.util.device.DeviceExtra;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.lib.util.device.HttpUtil;
import com.belmevia.sdk.lib.util.time.NameValuePair;
import com.belmevia.sdk.thirdparty.flurry.Flurry;
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType;

import java.security.MessageDigest;
import java.util.LinkedList;
import java.util.List;

public final class Aarki {
	private static final String __paramPhoneId = "&phone_id=%s";
	private static final String __paramDeviceId = "&device_id=%s";
	/**
	 * These statics are shared by all callers and are overwritten each time instance() finds the
	 * network's setting.
	 */
	private static String __placementId;
	private static String __postbackSecret;
	private static String __cpiPostbackUrl = "https://postback.aarki.net/pbn/install?ofr=%s";
	private static String __salt;

	private static Aarki __instance = new Aarki();
	/**
	 * Stays null when getInstance fails, because the constructor only prints the exception.
	 */
	private MessageDigest _md5;
	

	public Aarki(){
		try{
			_md5 = MessageDigest.getInstance("MD5");
		}
		catch(Exception e){
			e.printStackTrace();
		}		
	}
		
	/**
	 * Hex MD5 of "uid:deviceId:salt"; the shared digest is reset first so that leftover input from
	 * an earlier call cannot change the hash.
	 */
	private String getTrackingLabel(Context context, String uid){
		_md5.reset();
		String str = uid + ":" + DeviceExtra.getDeviceId(context) + ":" + __salt;
		_md5.update(str.getBytes());
		return StringUtil2.bytesToHex(_md5.digest());
	}
	
	public static Aarki instance(){
		// Without this network's setting, the statics keep their earlier values, which are null on
		// first use, so getFeed and handleCPI then return early.
		if(AffiliateManager.getInstance().hasSetting(AdNetworkType.ADN_AARKI)){
			__placementId = AffiliateManager.getInstance().getSetting(AdNetworkType.ADN_AARKI, null);
			__salt = AffiliateManager.getInstance().getSettingText(AdNetworkType.ADN_AARKI, null);
			__postbackSecret = AffiliateManager.getInstance().getSettingByKey(AdNetworkType.ADN_AARKI, "PostbackSecret", null);	
			// The postback URL is rebuilt with the secret as the ofr query value.
			__cpiPostbackUrl = String.format("https://postback.aarki.net/pbn/install?ofr=%s", __postbackSecret);
		}
		return __instance;
	}
	
	

	public String getFeed(Context context, String uid){
		if(__placementId == null || __postbackSecret == null){
			Ln.w("fc_offerwall", "* * * Aarki.getFeed() - placementId or postbackSecret is null");
			return null;
		}
		
		// The qualified uid is used both in the tracking label and as user_id, so the two stay
		// consistent.
		String a_uid = AffiliateManager.getInstance().qualifyUid(uid);
		String tl = getTrackingLabel(context, a_uid);
		LinkedList<NameValuePair<String, String>> params = new LinkedList<>();
		params.add(new NameValuePair("src", __placementId));
		params.add(new NameValuePair("user_id", a_uid));
		params.add(new NameValuePair("phone_id", DeviceExtra.getRandomDeviceId(context)));
		params.add(new NameValuePair("device_id", DeviceExtra.getDeviceId(context)));
		params.add(new NameValuePair("tracking_label", tl));
		String res = HttpUtil.httpPost("https://ar.aarki.net/offers", params);		
		// The raw reply is nested unparsed under response.offers, which gives callers a fixed
		// outer shape.
		res = "{\"response\":{\"offers\":" + res + "}}";
		Ln.d("fc_offerwall", "* * * * * * Aarki Result: %s", res);
		return res;
	}

	public void handleCPI(final Context context){
		if(__placementId == null || __postbackSecret == null){
			Ln.w("fc_offerwall", "* * * Aarki.handleCPI() - placementId or postbackSecret is null");
			return;
		}

		// The GET runs on a new thread so the caller is not blocked; failures are only printed.
		Thread t = new Thread(){
			@Override
			public void run(){
				try{
					StringBuilder url = new StringBuilder(__cpiPostbackUrl);
					String did = DeviceExtra.getDeviceId(context);
					String phoneId = DeviceExtra.getRandomDeviceId(context);
					// The phone id is appended only when it is non-empty and not one of the listed
					// zero strings; the device id is always appended.
					if(phoneId != null && phoneId.length() != 0 && !phoneId.equals("0") && !phoneId.equals("000000000000000"))
						url.append(String.format(__paramPhoneId, phoneId));
					url.append(String.format(__paramDeviceId, did));
					// the postback url carries the secret, so it is masked in the log
					Ln.d("fc_offerwall", "* * * Aarki CPI url: %s", url.toString().replace(__postbackSecret, "***"));
					String res = HttpUtil.httpGet(url.toString());	
					Ln.d("fc_offerwall", "* * * Aarki CPI respones: %s", res);

					// Only an exact "yes" body counts as a confirmed install and triggers the
					// analytics event.
					if("yes".equals(res)){
						Flurry.onEvent(FlurryEventType.AarkiCPI);
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}	
			}
		};
		t.start();
	}
}
