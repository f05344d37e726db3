package com.telnevex.sip.audio;

import com.telnevex.audio.AudioControl;
import com.telnevex.lib.mixer.AudioProperties;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.util.PrivateNotifier;

import javaport.sound.sampled.DataLine;

/**
 * Superklasse für Module, die Audiodaten an der Mikrofon-Schnittstelle erfassen
 */
public abstract class Capture extends PrivateNotifier implements Runnable
{

	/**
	 * global silence
	 */
	private static boolean isGlobalSilence = false;

	/**
	 * minimum Volume to send at
	 */
	private float minVolume = 0.7f;

	/**
	 * AudiProperties
	 */
	private AudioProperties audioProperties = null;

	/**
	 * Silence if active
	 */
	protected boolean silence = false;

	/**
	 * RTPSession to send the data
	 */
	protected RTPSession rtpSession = null;

	/**
	 * The flag is static, so it is shared by every Capture instance.
	 */
	public static void setGlobalSilence(boolean isSilent)
	{
		isGlobalSilence = isSilent;
	}

	public static boolean isGlobalSilence()
	{
		return isGlobalSilence;
	}

	/**
	 * Does nothing when the line has no volume control.
	 */
	protected void setMinVolume(DataLine line)
	{
		if( AudioControl.isVolumeSupported(line))
		{
			// Unmutes the line first, so the check below works on a line that is actually sending
			// sound.
			if (AudioControl.getMute(line))
			{
				AudioControl.setMute(line, false);
			}
			float volume = AudioControl.getVolume(line);
			// Only raises the volume to 0.7. A higher volume that is already set stays as it is,
			// and the volume is never lowered.
			if (volume < minVolume)
			{
				AudioControl.setVolume(line,minVolume);
			}
		}
	}
	
	/**
	 * The RTP session and audio properties are set afterwards through the setters.
	 */
	public Capture()
	{
		super();
	}

	/**
	 * Listener beenden
	 */
	public abstract void stopProcessing();

	/**
	 * @return the audioProperties
	 */
	public AudioProperties getAudioProperties()
	{
		return audioProperties;
	}

	/**
	 * @param audioProperties
	 *            the audioProperties to set
	 */
	public void setAudioProperties(AudioProperties audioProperties)
	{
		this.audioProperties = audioProperties;
	}

	/**
	 * @return the rtpSession
	 */
	public RTPSession getRtpSession()
	{
		return rtpSession;
	}

	/**
	 * @param rtpSession
	 *            the rtpSession to set
	 */
	public void setRtpSession(RTPSession rtpSession)
	{
		this.rtpSession = rtpSession;
	}

	/**
	 * Sendet immer Audiopacket mit Stille
	 * 
	 * @return the silence
	 */
	public boolean isSilence()
	{
		return silence;
	}

	/**
	 * Sendet immer Audiopacket mit Stille
	 * 
	 * @param silence
	 *            the silence to set
	 */
	public void setSilence(boolean silence)
	{
		this.silence = silence;
	}

}
