/*
 * Reads incoming RTP audio and discards it, so the session keeps receiving without any playback.
 * setRtpSession must be called before run, because it stores the session and builds the RTPStream
 * that run reads. run loops until stopProcessing is called or the session goes inactive, then
 * closes the stream.
 */
package com.telnevex.sip.audio;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.rtpv2.RTPStream;

import java.io.IOException;

public class PlaySilence extends Play {
    
    /**
     * Volatile so that a stopProcessing call from another thread ends the reading loop.
     */
    protected volatile boolean active = true;
    
    protected RTPStream rtpStream = null;
    public PlaySilence() {
        
    }
    

    public void stopProcessing() {
        SipLogger.debug("Play: StopProcessing()");
        active = false;
    }

    public void run() {
        int sampleCount = 10000;
        // Each read lands here and is overwritten by the next one; nothing is kept.
        byte data[] = new byte[sampleCount];

        // Either one is null when setRtpSession was never called or when building the RTPStream
        // threw.
        if (rtpSession == null || rtpStream == null) {
            SipLogger.error("PlaySilence:run() - No RTPSession defined!");
            return;
        }

        // consume incoming audio without playing it
        while (active && rtpSession.isActive()) {
            try {
                // A read error is logged and ends the loop.
                rtpStream.read(data, 0, data.length);
            } catch (IOException e) {
                SipLogger.debug("Stream closed!");
                break;
            }
        }        
        try {
            rtpStream.close();
        } catch (IOException e) {
            // ignored on shutdown
        }
        SipLogger.debug("Exit PlaySilence!");
      
    }

    
    
    @Override
    public void setRtpSession(RTPSession rtpSession) {    
        super.setRtpSession(rtpSession);
        try {
            rtpStream = new RTPStream(rtpSession);            
        } catch (IOException e) {
            SipLogger.error("setRTPSession",e);
        }
        
    }

}
