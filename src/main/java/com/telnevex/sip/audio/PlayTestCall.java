/*
 * Records part of a test call's incoming audio and hands it back for playback. run picks a decoder
 * by the session's payload type, Speex for 97 and iLBC for 98, and stops the session for any other
 * type. Each decoding loop reads RTP packets, decodes them to PCM in the format from
 * AudioUtil.getPCMFormat8000, writes a fixed time window of that audio into a temp file and then
 * passes the file to the CaptureTestCall. The loop ends on stopProcessing, at the end of the
 * stream or on a read error.
 */
package com.telnevex.sip.audio;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.rtpv2.RTPStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StreamCorruptedException;

import javaport.sound.sampled.AudioFormat;
import javaport.sound.sampled.AudioInputStream;

import net.java.sip.communicator.impl.media.codec.ilbc.ILBCDecoder;

import org.xiph.speex.NbEncoder;
import org.xiph.speex.SbEncoder;
import org.xiph.speex.SpeexDecoder;

public class PlayTestCall extends Play {

    /**
     * Volatile so that a stopProcessing call from another thread is seen by the decoding loop.
     */
    protected volatile boolean active = true;

    protected AudioInputStream voicePlayback = null;
    protected CaptureTestCall captureTestCall = null;
    protected RTPStream rtpStream;

    /**
     * Builds the RTPStream that both decoding loops read; if this fails, the error is only printed
     * and rtpStream stays null.
     */
    public PlayTestCall(RTPSession rtpSession) {
        // Sets a system property for the whole JVM, not only for this call.
        System.setProperty("TraceAudioConverter","true");
        setRtpSession(rtpSession);
        try {
            rtpStream = new RTPStream(rtpSession);
        } catch (IOException e) {
             e.printStackTrace();
        }
    }


    public void run() {
        SipLogger.debug("PlayAudio()");


        int payloadType = rtpSession.getPayloadType();
        if (payloadType == 97) {
            playSpeex();    //speex
            return;
        }
        if (payloadType == 98) {
            playiLBC();     //iLBC
            return;
        }

        SipLogger.debug("For speex/iLBC codec only!");
        rtpSession.stopSession();


    }


    public void stopProcessing() {
        SipLogger.debug("Play: StopProcessing()");
        active = false;
    }

    protected void playSpeex() {
        FileOutputStream out = null;

        try {
            SipLogger.debug("Play: Using Speex Audio Codec!");
           
            AudioFormat pcmFormat = AudioUtil.getPCMFormat8000();
            AudioUtil.getPCMBufferSize(pcmFormat);

            // The PCM format's sample rate picks the decoder mode: a rate of 8000 is below 12000
            // and gives quality 0, 16000 would give 1, and 32000 would give 2.
            float codecSampleRate = pcmFormat.getSampleRate();
            //narrowband below 12000, wideband below 24000, otherwise ultra-wideband
            int quality = (codecSampleRate < 12000)?0:((codecSampleRate < 24000)?1:2);

            int channels = pcmFormat.getChannels();
            byte[] data = new byte[64*1024];
            SpeexDecoder speexDecoder = new SpeexDecoder();
            speexDecoder.init(quality, (int)codecSampleRate, channels, true);

            // bodyBits becomes the size of one encoded frame, summed over each band the mode uses
            // and taken from entry 8 of each quality map; more than one channel adds one extra
            // byte per band.
            int bodyBits=0,bodyBytes=0;
            int extra = 0;
            switch( quality ) {
            case 0:
                bodyBits = NbEncoder.NB_FRAME_SIZE[NbEncoder.NB_QUALITY_MAP[8]];
                if( channels > 1 ) extra=1;
                break;
            case 1:
                bodyBits = SbEncoder.NB_FRAME_SIZE[SbEncoder.NB_QUALITY_MAP[8]]
                                                                  + SbEncoder.SB_FRAME_SIZE[SbEncoder.WB_QUALITY_MAP[8]];
                if( channels > 1 ) extra=2;
                break;
            case 2:
                bodyBits = SbEncoder.NB_FRAME_SIZE[SbEncoder.NB_QUALITY_MAP[8]]
                                                                  + SbEncoder.SB_FRAME_SIZE[SbEncoder.WB_QUALITY_MAP[8]]
                                                                                                           + SbEncoder.SB_FRAME_SIZE[SbEncoder.UWB_QUALITY_MAP[8]];
                if( channels > 1 ) extra=3;
                break;
            }
            
            // Rounds bits up to whole bytes: 161 bits gives (168 >> 3) = 21 bytes.
            bodyBytes = ((bodyBits + 7) >> 3);
            if( channels > 1 ) {
                bodyBytes += extra;
                SipLogger.debug("Bodybytes : "+bodyBytes+" / "+quality);
            }


            byte[] decoded = new byte[50000];
            // The temp file goes in /tmp with the prefix aanswer and the suffix wav taken as
            // given, so no dot is added before it.
            File playbackFile = File.createTempFile("aanswer", "wav", new File("/tmp"));
            out = new FileOutputStream(playbackFile);

            // The recording window opens 15594 ms and closes 25662 ms after this point, so about
            // 10.07 seconds of decoded audio is kept.
            long startRecordAfterMillis = 15594 + System.currentTimeMillis();
            long endRecordAfterMillis = 25662 + System.currentTimeMillis();

            SipLogger.debug("Play: Starting player!");
            boolean first = true;
            boolean recordingSTarted = false;
            boolean started = false;
            int totalBytes = 0;

            while (active) {
                int bytesRead = 0;
                
                try {
                    // Each read asks for exactly one frame body of bodyBytes; a result of -1 means
                    // the stream ended and stops the loop.
                    bytesRead = rtpStream.read(data, 0, bodyBytes);
                    if (bytesRead == -1) break;
                    // The first packet read calls startMessage on the CaptureTestCall, exactly
                    // once; that field is null unless setCaptureTestCall has run.
                    if (first) {
                        captureTestCall.startMessage();
                        first = false;
                    }

                } catch (IOException e) {
                     e.printStackTrace();
                     break;
                }
                try {
                    // A corrupt frame is only printed, and the decoder's output is still fetched
                    // and used below.
                    speexDecoder.processData( data, 0, bytesRead );
                } catch (StreamCorruptedException e) {
                    e.printStackTrace();
                }
                int processed = speexDecoder.getProcessedData( decoded, 0);
                // The window is checked only when a packet arrives, so the handoff happens at the
                // first packet after the end time, and the started flag limits it to once.
                if (System.currentTimeMillis() > startRecordAfterMillis) {
                    if (System.currentTimeMillis()< endRecordAfterMillis) {
                        if (!recordingSTarted) {
                            SipLogger.debug("Play: Starting Audio recording!");
                            recordingSTarted = true;
                        }
                        out.write(decoded, 0, processed);
                        totalBytes += processed;
                    }

                    if (System.currentTimeMillis() > endRecordAfterMillis && !started){
                        SipLogger.debug("Play: Creating voice playback : "+totalBytes);

                        // The file is flushed and closed before it is handed over, so its contents
                        // are complete; later packets are still decoded but no longer written.
                        out.flush();
                        out.close();
                        captureTestCall.setPlaybackFile(playbackFile, pcmFormat);
                        started = true;
                    }

                }
            }
        } catch (Exception e) {
            SipLogger.error("Play: ",e);
           

        } finally {
            SipLogger.debug("Play: Closing Source Data Line...");
            SipLogger.debug("Play: ...done!");
            // This closes the file when the loop ended before the handoff or an error occurred;
            // closing an already closed FileOutputStream has no effect.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
  

    /**
     * Follows the same flow as playSpeex, but reads packets up to the decoder's maximum packet
     * size and decodes them with ILBCDecoder.
     */
    protected void  playiLBC() {
        FileOutputStream out = null;

        try {
            SipLogger.debug("Play: Using iLBC Audio Codec!");

            AudioFormat pcmFormat = AudioUtil.getPCMFormat8000();
            AudioUtil.getPCMBufferSize(pcmFormat);

            ILBCDecoder iLBCDecoder = new ILBCDecoder();


            byte[] data = new byte[iLBCDecoder.getMAXPacketSize()];
            byte[] decoded = new byte[5000];
 
            File playbackFile = File.createTempFile("aanswer", "wav", new File("/tmp"));
            out = new FileOutputStream(playbackFile);

            long startRecordAfterMillis = 15594 + System.currentTimeMillis();
            long endRecordAfterMillis = 25662 + System.currentTimeMillis();

            SipLogger.debug("Play: Starting player!");
            boolean first = true;
            boolean recordingSTarted = false;
            boolean started = false;
            int totalBytes = 0;

 
            while (active) {
                int bytesRead = 0;

                try {
                    bytesRead = rtpStream.read(data, 0, iLBCDecoder.getMAXPacketSize());                    
                } catch (IOException e) {
                     e.printStackTrace();
                     break;
                }
                // The end of the stream stops the loop before startMessage or decoding is reached.
                if (bytesRead == -1) break;


                if (first) {
                    captureTestCall.startMessage();
                    first = false;
                }
                
                try {
                    // process returns the number of decoded bytes placed in decoded, with 5000
                    // given as the room available; a packet that fails to decode counts as 0
                    // bytes, so nothing of it is written.
                    bytesRead = iLBCDecoder.process(data, bytesRead, decoded,5000);
                } catch (Exception e) {
                    SipLogger.error("Play iLBC : wrong data!");
                    bytesRead = 0;
                }

                // Uses the same recording window and single handoff as playSpeex.
                if (System.currentTimeMillis() > startRecordAfterMillis) {
                    if (System.currentTimeMillis()< endRecordAfterMillis) {
                        if (!recordingSTarted) {
                            SipLogger.debug("Play: Starting Audio recording!");
                            recordingSTarted = true;
                        }
                        out.write(decoded, 0, bytesRead);
                        totalBytes += bytesRead;
                    }

                    if (System.currentTimeMillis() > endRecordAfterMillis && !started){
                        SipLogger.debug("Play: Creating voice playback : "+totalBytes);

                        out.flush();
                        out.close();
                        captureTestCall.setPlaybackFile(playbackFile, pcmFormat);
                        started = true;
                    }

                }
            }
        } catch (Exception e) {
            SipLogger.error("Play: ",e);
           

        } finally {
            SipLogger.debug("Play: Closing Source Data Line...");
            SipLogger.debug("Play: ...done!");
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
                
    }

    /**
     * Must be set before run starts, because both decoding loops call startMessage and
     * setPlaybackFile on this object.
     */
    public void setCaptureTestCall(CaptureTestCall captureTestCall) {
        this.captureTestCall = captureTestCall;
    }

    


}
