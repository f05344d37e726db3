/*
 * Plays a scripted test call over RTP in three stages: a start prompt, then a recording supplied
 * by the caller, then an end prompt, each encoded as Speex or iLBC depending on the session
 * payload type. run picks the encoder. The capture method reads one PCM buffer, encodes it, sends
 * one packet and paces itself on a 20 ms schedule. Other threads steer it: startMessage sets
 * canStart, setPlaybackFile supplies userMessage and stopProcessing clears active, and each then
 * calls notifyGroup so a loop parked in waitGroup can re-check. The session is terminated in
 * finally on every exit path from the capture loop.
 */
package com.telnevex.sip.audio;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javaport.sound.sampled.AudioFormat;
import javaport.sound.sampled.AudioInputStream;
import javaport.sound.sampled.AudioSystem;

import net.java.sip.communicator.impl.media.codec.ilbc.ILBCEncoder;

import org.tritonus.sampled.convert.gsm.SampleRateConversionProvider;
import org.xiph.speex.SpeexEncoder;

public class CaptureTestCall extends Capture {

    /**
     * The prompt stream currently open (start, later end); null between them and after cleanup,
     * and closed again in finally if still set.
     */
    protected AudioInputStream fileStream = null;
    protected AudioInputStream userMessage = null;
    /**
     * Cleared by stopProcessing from another thread; volatile so the capture loop sees it at the
     * top of its next iteration.
     */
    protected volatile boolean active = true;
    protected InputStream startMessage = null;
    protected InputStream endMessage = null;
    /**
     * Set only by setPlaybackFile, which uses its length when building userMessage.
     */
    protected File playbackFile = null;
    protected String monitor = "monitor";
    protected boolean canStart = false;

    /**
     * startMessage must carry a header AudioSystem can parse; endMessage is later read raw using
     * the start message's format.
     */
    public CaptureTestCall(RTPSession rtpSession, InputStream startMessage, InputStream endMessage) {
        this.rtpSession = rtpSession;
        this.startMessage = startMessage;
        this.endMessage = endMessage;
    }

    /**
     * The loop only tests active at the top of each iteration, so the packet in progress is still
     * sent; the finally wait on sessionDuration still runs.
     */
    @Override
    public void stopProcessing() {
        SipLogger.debug("Capture: StopProcessing()");
        active = false;
        notifyGroup();
        synchronized (this) {
            this.notify();
        }
    }

    /**
     * Payload type 97 selects Speex and 98 selects iLBC; any other value only logs and returns
     * without terminating the session.
     */
    @Override
    public void run() {
        SipLogger.debug("CaptureFile()");
        if (this.rtpSession.getPayloadType() == 97) {
            captureSpeex();
        }
        else if (this.rtpSession.getPayloadType() == 98) {
            captureiLBC();
        }
        else {
            SipLogger.debug("For speex/iLBC codec only!");
        }
    }


    /**
     * Runs the start, playback and end stages through the Speex encoder, sending one RTP packet
     * per PCM buffer read.
     */
    protected void captureSpeex() {
        SipLogger.debug("Capture: Capture Speex Codec!");
        int ms = 20;
        long nextTime = 0;

        byte[] pcmData;
        int pcmRes;

        long sessionDuration = 0;
        long endMessageStart = 0;


        try {
            fileStream = AudioSystem.getAudioInputStream(startMessage);
            AudioFormat format = fileStream.getFormat();
            AudioFormat dataFormat = AudioUtil.getPCMFormat8000();
            float sampleRate = dataFormat.getSampleRate();
            int channels = dataFormat.getChannels();
            int encodingMode = 0;
            // Mode follows the target sample rate, e.g. 8000 is below 12000 and gives mode 0,
            // while 16000 gives mode 1.
            if (sampleRate < 12000) {
                encodingMode = 0;
            }
            else if (sampleRate < 24000) {
                encodingMode = 1;
            }
            else {
                encodingMode = 2;
            }
            SpeexEncoder speex = new SpeexEncoder();
            // Quality 8; rate and channels come from the target PCM format so each read buffer can
            // be fed straight to the encoder.
            speex.init(encodingMode, 8, (int) sampleRate, channels);
            speex.getEncoder().setComplexity(7);
            // With VAD and DTX off every buffer yields an encoded frame, so a packet goes out on
            // each 20 ms step.
            speex.getEncoder().setVad(false);
            speex.getEncoder().setDtx(false);
            // One read fills one buffer of this size; it is logged beside the encoder frame size
            // so a mismatch shows up in the log.
            int bufferSize = AudioUtil.getPCMBufferSize(dataFormat);
            SipLogger.debug("Capture: Speex Framesize : " + bufferSize + " / " + speex.getFrameSize());

            SampleRateConversionProvider resampleProvider = new SampleRateConversionProvider();
            // The start prompt is converted to the target PCM format; the user recording later is
            // read as given, so it must already be in that format.
            AudioInputStream inputStream = resampleProvider.getAudioInputStream(dataFormat, fileStream);
            pcmData = new byte[bufferSize];
            // Used only for logging; pacing uses the fixed ms of 20. For example 320 bytes at
            // frame size 2 and 8000 frames/s gives 160 / 8000 * 1000 = 20 ms.
            float ims = (bufferSize / dataFormat.getFrameSize() / dataFormat.getFrameRate()) * 1000;
            SipLogger.debug("MS per Packet : " + ims + " / " + ( (long) ims - 2));
            nextTime = System.currentTimeMillis();
            // state 0: start message, 1: user playback, 2: end message
            int state = 0;
            readLoop:
            while (active) {
                try {
                    // The first buffer is read before the start check, so it is already held when
                    // the loop waits for canStart.
                    pcmRes = inputStream.read(pcmData, 0, bufferSize);
                    if ( !canStart) {
                        SipLogger.debug("Capture: Wait for StartMessage!");
                        // Waits up to 60000 ms for startMessage; afterwards the end prompt is
                        // scheduled 36662 ms later, and nextTime is reset so the wait is not
                        // treated as lag to catch up.
                        waitGroup(60000);
                        endMessageStart = System.currentTimeMillis() + 36662;
                        nextTime = System.currentTimeMillis();
                    }
                }
                catch (Exception e) {
                    // A read failure is handled like end of stream and moves to the next stage.
                    SipLogger.error("Capture: read()", e);
                    pcmRes = -1;
                }
                // Still not started after the wait (timeout or stop): leave with sessionDuration
                // 0, so finally does not wait.
                if ( !canStart) {
                    SipLogger.debug("Capture: No start message, terminating!");
                    break;
                }
                if (pcmRes == -1) {
                    SipLogger.debug("Capture: Stream END reched!");
                    // Each end of stream advances one stage: 0 to playback, 1 to end prompt, 2
                    // leaves the loop.
                    switch (state) {
                        case 0:
                            inputStream.close();
                            fileStream.close();
                            fileStream = null;
                            state++;
                            // If no recording has arrived yet, waits up to 60000 ms for
                            // setPlaybackFile; if it is still null, sessionDuration is set to now
                            // so finally ends without waiting.
                            if (userMessage == null) {
                                SipLogger.debug("Capture: Wait for playback!");
                                waitGroup(60000);
                            }
                            inputStream = userMessage;
                            if (inputStream == null) {
                                SipLogger.debug("Capture: No playback!");
                                sessionDuration = System.currentTimeMillis();
                                break readLoop;
                            }
                            SipLogger.debug("Capture: Starting playback : " + inputStream.available());
                            nextTime = System.currentTimeMillis();
                            break;
                        case 1:
                            state++;
                            // Holds the end prompt until its scheduled time, e.g. started at T and
                            // recording ended at T+30000 gives a 6662 ms wait.
                            long tt = endMessageStart - System.currentTimeMillis();
                            if (tt > 0) {
                                SipLogger.debug("Wait to start EndMessage : " + tt);
                                waitGroup(tt);
                            }

                            // inputStream is userMessage here, so this closes the recording;
                            // finally closes it again through the field.
                            inputStream.close();
                            // The end data is wrapped with the start prompt's format, so it must
                            // share that format; no header is parsed.
                            fileStream = new AudioInputStream(this.endMessage, format, endMessage.available());
                            inputStream = resampleProvider.getAudioInputStream(dataFormat, fileStream);
                            // finally keeps the call open until 20000 ms after the end prompt
                            // starts, even if the prompt is shorter.
                            sessionDuration = System.currentTimeMillis() + 20000;
                            nextTime = System.currentTimeMillis();
                            break;
                        default:
                            break readLoop;
                    }
                    // The -1 result has no data, so encoding is skipped and the next read uses the
                    // new stream.
                    continue;
                }
                try {
                    // pcmRes may be shorter than a full buffer at the end of a stream, so only the
                    // bytes read are encoded.
                    speex.processData(pcmData, 0, pcmRes);
                }
                catch (Exception e) {
                    SipLogger.debug("Capture: wrong data!");
                    // A failed encode drops the buffer and skips the pacing step, so the next
                    // packet is sent without a pause.
                    continue;
                }
                int encodedSize = speex.getProcessedDataByteSize();
                byte[] encodedData = new byte[encodedSize];
                speex.getProcessedData(encodedData, 0);
                rtpSession.sendRTPPacket(encodedData);
                // The schedule is absolute, so late packets are sent back to back to catch up;
                // e.g. nextTime 1000 and a send at 1005 give nextTime 1020 and a 15 ms sleep.
                nextTime += ms;
                if (nextTime > System.currentTimeMillis()) {
                    Thread.sleep(Math.max(0, nextTime - System.currentTimeMillis()));
                }
            }
        }
        catch (Exception e) {
            // Any failure, including an interrupted sleep, ends the stages and falls through to
            // cleanup.
            SipLogger.error("CaptureTestCall" , e);
        }
        finally {
            // Keeps the call alive for any time left in sessionDuration, then closes streams and
            // terminates the session.
            long tt = sessionDuration - System.currentTimeMillis();
            if (tt > 0) {
                SipLogger.debug("Capture: Wait to finish EndMessage : " + tt);
                waitGroup(tt);
            }
            SipLogger.debug("Capture: Closing FileStream...");
            try {
                if (fileStream != null) {
                    fileStream.close();
                }
                if (userMessage != null) {
                    userMessage.close();
                }
            }
            catch (IOException ex) {
            }
            fileStream = null;
            SipLogger.debug("Capture: ...done!");
            this.rtpSession.terminateSession();
        }
    }

    /**
     * Same stages, timing and cleanup as the Speex path, but each buffer is encoded with iLBC into
     * a packet of fixed encoded size.
     */
    protected void captureiLBC() {
        SipLogger.debug("Capture: Capture iLBC Codec!");
        int ms = 20;
        long nextTime = 0;
        byte[] pcmData;
        int pcmRes;
        long sessionDuration = 0;
        long endMessageStart = 0;
        try {
            fileStream = AudioSystem.getAudioInputStream(startMessage);
            AudioFormat format = fileStream.getFormat();
            AudioFormat dataFormat = AudioUtil.getPCMFormat8000();
            float sampleRate = dataFormat.getSampleRate();
            int channels = dataFormat.getChannels();

            ILBCEncoder speex = new ILBCEncoder();
            speex.open();

            int bufferSize = AudioUtil.getPCMBufferSize(dataFormat);
            SipLogger.debug("Capture: Speex Framesize : " + bufferSize + " / " + speex.getEncodedPacketSize());
            SampleRateConversionProvider resampleProvider = new SampleRateConversionProvider();
            AudioInputStream inputStream = resampleProvider.getAudioInputStream(dataFormat, fileStream);
            pcmData = new byte[bufferSize];
            float ims = (bufferSize / dataFormat.getFrameSize() / dataFormat.getFrameRate()) * 1000;
            SipLogger.debug("MS per Packet : " + ims + " / " + ( (long) ims - 2));
            nextTime = System.currentTimeMillis();
            // state 0: start message, 1: user playback, 2: end message
            int state = 0;
            readLoop:
            while (active) {
                try {
                    pcmRes = inputStream.read(pcmData, 0, bufferSize);
                    if ( !canStart) {
                        SipLogger.debug("Capture: Wait for StartMessage!");
                        waitGroup(60000);
                        endMessageStart = System.currentTimeMillis() + 36662;
                        nextTime = System.currentTimeMillis();
                    }
                }
                catch (Exception e) {
                    SipLogger.error("Capture: read()", e);
                    pcmRes = -1;
                }
                if ( !canStart) {
                    SipLogger.debug("Capture: No start message, terminating!");
                    break;
                }
                if (pcmRes == -1) {
                    SipLogger.debug("Capture: Stream END reached!");
                    switch (state) {
                        case 0:
                            inputStream.close();
                            fileStream.close();
                            fileStream = null;
                            state++;
                            if (userMessage == null) {
                                SipLogger.debug("Capture: Wait for playback!");
                                waitGroup(60000);
                            }
                            inputStream = userMessage;
                            if (inputStream == null) {
                                SipLogger.debug("Capture: No playback!");
                                sessionDuration = System.currentTimeMillis();
                                break readLoop;
                            }
                            SipLogger.debug("Capture: Starting playback : " + inputStream.available());
                            nextTime = System.currentTimeMillis();
                            break;
                        case 1:
                            state++;
                            long tt = endMessageStart - System.currentTimeMillis();
                            if (tt > 0) {
                                SipLogger.debug("Wait to start EndMessage : " + tt);
                                waitGroup(tt);
                            }
                            inputStream.close();
                            fileStream = new AudioInputStream(this.endMessage, format, endMessage.available());
                            inputStream = resampleProvider.getAudioInputStream(dataFormat, fileStream);
                            sessionDuration = System.currentTimeMillis() + 20000;
                            nextTime = System.currentTimeMillis();
                            break;
                        default:
                            break readLoop;
                    }
                    continue;
                }
                int size = speex.getEncodedPacketSize();
                byte[] buffer = new byte[size];
                try {
                    // Encoding and sending share one try, so a failure in either is logged as
                    // wrong data and skips the pacing step.
                    speex.process(pcmData, pcmRes, buffer, size);
                    rtpSession.sendRTPPacket(buffer);
                }
                catch (Exception e) {
                    SipLogger.error("Capture iLBC : wrong data");
                    continue;
                }
                nextTime += ms;
                if (nextTime > System.currentTimeMillis()) {
                    Thread.sleep(Math.max(0, nextTime - System.currentTimeMillis()));
                }
            }
        }
        catch (Exception e) {
            SipLogger.error("CaptureTestCall" , e);
        }
        finally {
            long tt = sessionDuration - System.currentTimeMillis();
            if (tt > 0) {
                SipLogger.debug("Capture: Wait to finish EndMessage : " + tt);
                waitGroup(tt);
            }
            SipLogger.debug("Capture: Closing FileStream...");
            try {
                if (fileStream != null) {
                    fileStream.close();
                }
                if (userMessage != null) {
                    userMessage.close();
                }
            }
            catch (Exception ex) {
            }
            fileStream = null;
            SipLogger.debug("Capture: ...done!");
            this.rtpSession.terminateSession();
        }
    }

    /**
     * If opening the file fails, userMessage keeps its previous value, null if never set, yet the
     * waiting loop is still woken and then ends with no playback.
     */
    public void setPlaybackFile(File name, AudioFormat format) {
        SipLogger.debug("Capture: setPlaybackFile");
        playbackFile = name;
        try {
            userMessage = new AudioInputStream(new FileInputStream(playbackFile), format, playbackFile.length());
        }
        catch (Exception e) {
            SipLogger.error("Capture: setFileStream" , e);
        }
        notifyGroup();
    }

    /**
     * Must be called within 60000 ms of the loop's first read, otherwise the call terminates
     * before any packet is sent.
     */
    public void startMessage() {
        SipLogger.debug("Capture: startMessage");
        canStart = true;
        notifyGroup();
    }


    public static void main(String[] args) {
    }

}
