/*
 * Chooses audio codec lists, and reads and writes per-account SharedPreferences. The codec arrays
 * are built once when the class loads, from the G729 resource flag and from isOpusSupported, and
 * the getters hand out those same arrays. Preference access goes through getSharedPreferences,
 * whose file name comes from getPrefsName. Values read or written without an explicit username
 * therefore land in the file of the account whose email C2CallServiceMediator currently reports.
 */
package com.belmevia.sdk.lib.util.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.belmevia.lib.android.cpufeatures.NativeCpuFeatures;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.audio.codec.CodecType;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.util.SCResourceUtil;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;

public class PreferenceUtil {
	private static CodecType[] speexCodecs;
	private static CodecType[] defaultCodecs;
	private static CodecType[] opusCodecs;
	private static CodecType[] nonOpusCodecs;
	
	static{
		
		boolean hasG729 = false;
		// Any failure reading the G729 resource, and any value other than "true", leaves G729 out
		// of every list.
		try{
			
			hasG729 = "true".equals(C2CallSdk.context().getString(R.string.sc_g729_support));
		}catch(Exception ex){
			ex.printStackTrace();
			hasG729 = false;
		}
		// The default list is fixed at class load; unlike getPreferredCodecs it is not
		// re-evaluated later.
		defaultCodecs = (isOpusSupported()) ? new CodecType[]{CodecType.Opus, CodecType.TelephoneEvent} : new CodecType[]{CodecType.GSM610, CodecType.TelephoneEvent};
		// G729b is the only difference between the two branches; the Speex list is the same in
		// both.
		if (hasG729){
			speexCodecs = new CodecType[]{CodecType.Speex};
			opusCodecs = new CodecType[]{CodecType.Opus, CodecType.GSM610, CodecType.G729b, CodecType.ULaw, CodecType.ALaw, CodecType.TelephoneEvent};
			nonOpusCodecs = new CodecType[]{CodecType.GSM610, CodecType.G729b, CodecType.ULaw, CodecType.ALaw, CodecType.TelephoneEvent};
		}else{
			speexCodecs = new CodecType[]{CodecType.Speex};
			opusCodecs = new CodecType[]{CodecType.Opus, CodecType.GSM610, CodecType.ULaw, CodecType.ALaw, CodecType.TelephoneEvent};	
			nonOpusCodecs = new CodecType[]{CodecType.GSM610,  CodecType.ULaw, CodecType.ALaw, CodecType.TelephoneEvent};	
		}		
	}
	
	public static CodecType[] getPreferredCodecs() {
		// Opus support is checked on each call to pick one of the two arrays built above. Callers
		// receive the shared array itself, so changing its entries changes what later callers get.
		return (isOpusSupported()) ? opusCodecs : nonOpusCodecs;
	}
	
	public static CodecType[] getSpeexCodecs(){
		return speexCodecs;
	}
	
	public static CodecType[] getDefaultCodecs() {
		return defaultCodecs;
	}
	
	public static boolean isOpusSupported(){
		// All three must hold: the resource flag, an ARMv7 CPU and more than one core. A
		// single-core ARMv7 device, for example, gets the non-Opus list.
		return SCResourceUtil.getBool(R.string.sc_opus_support) && NativeCpuFeatures.instance().safeIsARMv7() && NativeCpuFeatures.instance().safeGetCpuCount() > 1;  
	}
	
	public static SharedPreferences getSharedPreferences(Context context){		
		return getSharedPreferences(context, null);		
	}

	public static boolean putStringRes(Context context, int keyId, String value) {
		return putString(context, context.getString(keyId), value);
	}
	
	public static SharedPreferences getSharedPreferences(Context context, String username){		
    	String name = getPrefsName(username);
    	Ln.d("fc_tmp", "PreferenceExtra.getSharedPreferences() - name: %s", name);
    	// MODE_PRIVATE keeps the file private to this app.
    	return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
	
    public static boolean putString(Context context, String key, String value){
    	if(key ==  null)
    		return false;
    	SharedPreferences prefs = getSharedPreferences(context);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString(key, value);
    	// commit writes synchronously and returns whether the write succeeded.
    	return editor.commit();
    }
    
    public static String getPrefsName(String username){
    	// Example: username "user1" gives the file friendcaller_settings_user1; a null username
    	// uses the mediator's current email instead.
    	return "friendcaller_settings_" + (username == null ? C2CallServiceMediator.getInstance().getEmail() : username);
    }
    
    public static boolean putInt(Context context, String key, int value){
    	if(key ==  null)
    		return false;
    	SharedPreferences prefs = getSharedPreferences(context);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putInt(key, value);
    	return editor.commit();
    }
    
    
    public static String getStringRes(Context context, int keyId, String defvalue) {
    	SharedPreferences prefs = getSharedPreferences(context);
    	// The key is the string resource keyId resolved through the context, not keyId itself.
    	return prefs.getString(context.getString(keyId), defvalue);
    }
    
	public static boolean removePreference(Context context, String key){
		return removePreference(context, key, true);
	}

	public static String getString(Context context, String key, String defaultValue){
    	SharedPreferences prefs = getSharedPreferences(context);
    	return prefs.getString(key, defaultValue);
    }

	public static boolean removePreference(Context context, String key, boolean commit){
		SharedPreferences prefs = getSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(key);
		return (commit) ? editor.commit() : true;
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue){
		SharedPreferences prefs = getSharedPreferences(context);
	    return prefs.getBoolean(key, defaultValue);
	}

	
	public static int getInt(Context context, String key, int defaultValue){
		SharedPreferences prefs = getSharedPreferences(context);
	    return prefs.getInt(key, defaultValue);
	}
}
