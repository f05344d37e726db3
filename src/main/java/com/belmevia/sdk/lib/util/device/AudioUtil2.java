/*
 * Reads and changes audio routing through the system AudioManager: speakerphone state, plus wired
 * headset and Bluetooth A2DP detection.
 */
package com.belmevia.sdk.lib.util.device;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.belmevia.sdk.audio2.HeadsetReflector;

public class AudioUtil2 {

	public static void setSpeakerphone(Context context, boolean val){
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		am.setSpeakerphoneOn(val);		
	}
	
	public static boolean isSpeakerphoneOn(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return am.isSpeakerphoneOn();		
	}

	/**
	 * Reads the current state first and sets its opposite; the returned value is the new state,
	 * true meaning the speaker is now on.
	 */
	public static boolean toggleSpeakerphone(Context context) {
		boolean isOn = !isSpeakerphoneOn(context);
		setSpeakerphone(context, isOn);
		return isOn;
	}	

	public static boolean isHeadsetRouted(AudioManager AM) {
		// Below Eclair the routing bitmask for the current mode is tested for the headset bit;
		// newer systems go through HeadsetReflector.
		if( DeviceExtra.getSdkVersion() < Build.VERSION_CODES.ECLAIR) {
			return ((AM.getRouting(AM.getMode())&AudioManager.ROUTE_HEADSET)!=0);
		}
		return HeadsetReflector.isWiredHeadset(AM);
		 
	}
	
	public static boolean isHeadsetOrBluetoothOn(Context context) {
		
		// Any exception here is reported as false.
		try {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			return (isHeadsetRouted(am) || am.isBluetoothA2dpOn());
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return false;
	}

}
