/*
 * Base for playback runnables: it holds the RTP session to play from, optional audio properties, a
 * silence flag, and a helper that makes a line audible. Subclasses supply run and stopProcessing.
 */
package com.telnevex.sip.audio;

import com.telnevex.audio.AudioControl;
import com.telnevex.lib.mixer.AudioProperties;
import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;

import javaport.sound.sampled.DataLine;

public abstract class Play implements Runnable {
    private float minVolume = 0.7f;

    private AudioProperties audioProperties = null;


    protected boolean silence = false;
    protected RTPSession rtpSession = null;

    /**
     * Acts only when AudioControl reports volume support; it unmutes the line and raises the
     * volume to minVolume when lower, never lowering it.
     */
    protected void setMinVolume(DataLine line) {
        SipLogger.debug("setMinVolume : " + minVolume);
        if (AudioControl.isVolumeSupported(line)) {
            if (AudioControl.getMute(line)) {
                AudioControl.setMute(line, false);
            }
            float rp = AudioControl.getVolume(line);
            if (rp < minVolume) {
                AudioControl.setVolume(line, minVolume);
            }
        }
    }

    /**
     * Any exception while logging, e.g. null properties, is only logged; the field is returned
     * even if null.
     */
    public AudioProperties getAudioProperties() {
        try {
            SipLogger.debug("Play - Speaker : " + audioProperties.getSpeakerMixer().getMixerInfo().getName());
        }
        catch (Exception e) {
            SipLogger.debug("Play: AudioProperties == null!");
        }
        return audioProperties;
    }

    /**
     * The value is stored before logging, so null is accepted and only logged.
     */
    public void setAudioProperties(AudioProperties audioProperties) {
        this.audioProperties = audioProperties;
        try {
            SipLogger.debug("Play - Speaker : " + audioProperties.getSpeakerMixer().getMixerInfo().getName());
        }
        catch (Exception e) {
            SipLogger.debug("Play: AudioProperties == null!");
        }
    }

    public RTPSession getRtpSession() {
        return rtpSession;
    }

    public void setRtpSession(RTPSession rtpSession) {
        this.rtpSession = rtpSession;
    }
    public boolean isSilence() {
        return silence;
    }
    public void setSilence(boolean silence) {
        this.silence = silence;
    }

    public abstract void stopProcessing();
}
