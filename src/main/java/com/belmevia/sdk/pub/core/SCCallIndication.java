/*
 * Plays the call ringtone and vibration between startIndication and stopIndication; both are
 * synchronized on the instance, so a stop never interleaves with a start. The ringtone comes from
 * getRingtoneUri, which tries a user preference, then a raw resource, then the system ringtone
 * URI. Vibration depends on DeviceExtra.isVibrateMode, sound only on the normal ringer mode.
 */
package com.belmevia.sdk.pub.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.DeviceExtra;
import com.belmevia.sdk.lib.util.device.PreferenceUtil;
import com.belmevia.sdk.lib.util.device.ResourceUtils;

public class SCCallIndication implements ICallIndication {

	/**
	 * Passed to Vibrator.vibrate with repeat index 0: wait 300 ms, vibrate 200 ms, pause 300 ms,
	 * then loop from the start until cancel().
	 */
	private final long[] _vibrationPattern = {300, 200, 300};
	/**
	 * Kept so stopIndication can cancel the pattern started here.
	 */
	Vibrator _vibrator;
	private Ringtone _ringtone;
	
	/**
	 * Returns a URI string that is never null: every branch sets one, and any exception falls back
	 * to the system ringtone setting URI.
	 */
	protected String getRingtoneUri(Context context) 
	{
		String ringtoneUri = null;
		try
		{
			String uri = PreferenceUtil.getStringRes(context, R.string.key_ringtoneCall, (String)null);
			if(uri != null)
			{
				ringtoneUri = uri;
				Ln.d("fc_tmp", "CallIndication.getRingtoneUri() - %s (byPref)", ringtoneUri);
			}
			else if((uri = ResourceUtils.getRawResourceUri("sc_ringtone_call")) != null)	
			{
				ringtoneUri = uri;
				Ln.d("fc_tmp", "CallIndication.getRingtoneUri() - %s (byRes)", ringtoneUri);
			}
			else
			{
				ringtoneUri = "content://settings/system/ringtone";
				Ln.d("fc_tmp", "CallIndication.getRingtoneUri() - %s (byDefault)", ringtoneUri);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			ringtoneUri = "content://settings/system/ringtone";
		}
		return ringtoneUri;
	}
	
	@Override
	public synchronized void startIndication(Context context)
	{
		try
		{

			// Stops a second start while the ringtone still plays; without sound _ringtone is
			// null, so a repeated start restarts the vibration.
			if(_ringtone != null && _ringtone.isPlaying()) 
			{
				Ln.e("fc_tmp", "CallIndication.indicateCall() - rintone is already playing!");
				return;
			}
				
			_vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			final AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			final int mode = audio.getRingerMode();
			
			if(DeviceExtra.isVibrateMode(context, 0)) 
				_vibrator.vibrate(_vibrationPattern, 0);
			
			// Sound is skipped in silent and vibrate ringer modes; vibration above is decided
			// separately.
			if(mode == AudioManager.RINGER_MODE_NORMAL) 
			{

				final String ringtoneUri = getRingtoneUri(context);
				
				Ln.e("fc_tmp", "CallIndication.indicateCall() - ringtoneUri: %s", ringtoneUri);
				
				// getRingtone may return null for an unusable URI, hence the check below.
				_ringtone = RingtoneManager.getRingtone(context, Uri.parse(ringtoneUri));
						
				if(_ringtone != null) {
					_ringtone.play();
					_ringtone.isPlaying();
				}
			}
		}
		
		catch(Exception ex)
		{
			// Any exception is printed and swallowed, so a failed start keeps whatever part had
			// already begun, such as vibration.
			ex.printStackTrace();
		}
	}

	@Override
	public synchronized void stopIndication(Context context)
	{
		// Clearing _ringtone lets the next startIndication pass its already-playing check.
		if(_ringtone != null) {
			_ringtone.stop();
			_ringtone = null;
		}
		if(_vibrator != null) 
			_vibrator.cancel();
	}

}
