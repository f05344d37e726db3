/*
 * Playback runnable that wraps its RTP session in an RTPStreamV2 with a timeout of 900;
 * stopProcessing clears active and closes that stream.
 */
package com.telnevex.sip.audio;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.rtpv2.RTPStreamV2;

import javaport.sound.sampled.SourceDataLine;

public class PlayAudioV2 extends Play {
    protected SourceDataLine sourceLine = null;
    protected boolean active = true;
    protected int bufferFactor = 8;
    protected int silenceRange = 20;

    protected RTPStreamV2 rtpStream;


    /**
     * If the stream cannot be created the error is logged and rtpStream stays null, which
     * stopProcessing checks before closing it.
     */
    public PlayAudioV2(final RTPSession rtpSession){
        setRtpSession(rtpSession);
        try {
            rtpStream = new RTPStreamV2(rtpSession);
            rtpStream.setTimeout(900);
        }catch (Exception e){
            SipLogger.error("PlayAudioV2", e);
        }

    }

    @Override
    public void stopProcessing() {
        SipLogger.debug("Play: StopProcessing()");
        active = false;
        if (rtpStream != null){
            try {
                rtpStream.close();
            }catch (Exception r){}
        }
    }

    @Override
    public void run() {
    }
}
