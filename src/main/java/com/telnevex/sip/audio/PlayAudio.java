/*
 * Plays the audio of one RTP session on a Java Sound output line, run as a thread whose run()
 * picks a decoding path from the session's payload type. Types 0, 3 and 8 wrap the RTPStream in an
 * AudioInputStream of the codec format and convert it to PCM through the sampled-audio framework.
 * Types 98 and 97 are instead decoded packet by packet in playILBC and playSpeex. Each path opens
 * a SourceDataLine on the configured speaker mixer or the default one, writes frames until active
 * goes false or the stream ends, then drains and closes the line. stopProcessing, called from
 * another thread, clears active and closes whichever converted streams are set so a blocked read
 * can return.
 */
package com.telnevex.sip.audio;

import com.telnevex.lib.mixer.AudioControl;
import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.rtpv2.RTPStream;

import java.io.IOException;
import java.io.StreamCorruptedException;

import javaport.sound.sampled.AudioFormat;
import javaport.sound.sampled.AudioInputStream;
import javaport.sound.sampled.AudioSystem;
import javaport.sound.sampled.LineUnavailableException;
import javaport.sound.sampled.SourceDataLine;

import net.java.sip.communicator.impl.media.codec.ilbc.ILBCDecoder;

import org.tritonus.sampled.convert.gsm.GSMFormatConversionProvider;
import org.xiph.speex.NbEncoder;
import org.xiph.speex.SbEncoder;
import org.xiph.speex.SpeexDecoder;

/**
 * Un objet Thread qui va lire le flux RTPStream et le jouer sur la sortie
 * d'écoute grâce au port Java Sound
 */
public class PlayAudio extends Play {

    /**
     * DataLine utilisée pour la lecture audio
     */
    protected SourceDataLine       sourceLine     = null;

    /**
     * Le flag contrôlant l'arrêt de la lecture
     */
    protected volatile boolean     active         = true;

    /**
     * Le flux d'entrée converti au format d'écoute
     */
    protected AudioInputStream     targetInputStream = null;

    /**
     * La surcouche RTP utilisée pour lire les données audio
     */
    protected RTPStream            rtpStream;

    /**
     * Le flux d'entrée au format du codec RTP
     */
    protected AudioInputStream     playbackInputStream = null;

    /**
     * Le facteur pour le buffer du SourceDataLine par rapport au buffer Java
     * Sound
     */
    protected int                  bufferFactor   = 8;

    /**
     * Le seuil utilisé pour détecter le silence dans le signal
     */
    protected int                  silenceRange   = 20;

    /**
     * Objet constructeur de la classe
     * 
     * @param rtpSession La session RTP dont le flux audio est lu
     */
    public PlayAudio(RTPSession rtpSession) {
        System.setProperty("TraceAudioConverter", "true");
        this.setRtpSession(rtpSession);
        try {
            // If this throws, the error is only logged, rtpStream stays null and the constructor
            // still returns normally.
            this.rtpStream = new RTPStream(rtpSession);
        }
        catch (IOException e) {
            SipLogger.error("PlayAudio", e);
        }
    }

    /**
     * Le point d'entrée du Thread de lecture
     */
    @Override
    public void run() {
        SipLogger.debug("PlayAudio()");

        // The payload type alone chooses the codec. The iLBC and Speex branches run their own loop
        // and return here only when playback has ended; other types fall through to the conversion
        // path below.
        int payloadType = rtpSession.getPayloadType();

        // iLBC
        if (payloadType == 98) {
            playILBC();
            return;
        }

        // Speex
        if (payloadType == 97) {
            playSpeex();
            return;
        }

        try {
            sourceLine = null;
            AudioFormat sourceFormat = null;
            int silenceByte = 0;

            // PCMU
            if (payloadType == 0) {
                sourceFormat = AudioUtil.getULAWFormat();
                silenceByte = 255;
            }

            // GSM
            if (payloadType == 3) {
                sourceFormat = AudioUtil.getGSM610Format();
            }

            // PCMA
            if (payloadType == 8) {
                sourceFormat = AudioUtil.getALAWFormat();
                silenceByte = 213;
            }

            // Only types 0, 3 and 8 set sourceFormat, so any other payload type ends the thread
            // here, before a line is acquired.
            if (sourceFormat == null) {
                SipLogger.debug("Play: Payload Type not supported : " + payloadType);
                return;
            }

            AudioFormat targetFormat = AudioUtil.getPCMFormat8000();

            int targetBufferSize = AudioUtil.getPCMBufferSize(targetFormat);

            SipLogger.debug("Play: TargetFormat : " + targetFormat);

            try {
                // A speaker mixer from the audio properties is tried first. Any failure there is
                // logged and leaves sourceLine null, so the default mixer below is used instead.
                if (getAudioProperties() != null && getAudioProperties().getSpeakerMixer() != null) {
                    try {
                        sourceLine = AudioControl.getSourceDataLine(getAudioProperties()
                                .getSpeakerMixer(), targetFormat);
                    }
                    catch (Exception e1) {
                        sourceLine = null;
                        SipLogger.error("getSourceDataLine", e1);
                    }
                }

                if (sourceLine == null) {
                    SipLogger.debug("Play: Using Default Mixer!");
                    sourceLine = AudioSystem.getSourceDataLine(targetFormat);
                }

                // The line's capacity is bufferFactor times the PCM buffer size; for example a
                // 320-byte buffer with the factor of 8 gives a 2560-byte line buffer.
                sourceLine.open(targetFormat, targetBufferSize * bufferFactor);

                SipLogger.debug("Play: Using Format " + sourceLine.getFormat() + " / Buffer : "
                        + sourceLine.getBufferSize());
                SipLogger.debug("Play: Using Mixer " + sourceLine.getClass().getSimpleName());
            }
            catch (LineUnavailableException lue) {
                SipLogger.debug("Play: Unable to open the line: " + lue);
                // Returning here still runs the finally block below, which releases sourceLine
                // because it was already obtained.
                return;
            }

            setMinVolume(sourceLine);

            this.targetInputStream = null;

            if (payloadType == 0) {
                this.playbackInputStream = new AudioInputStream(this.rtpStream, sourceFormat, AudioSystem.NOT_SPECIFIED);

                this.targetInputStream = AudioSystem.getAudioInputStream(targetFormat,
                        this.playbackInputStream);
            }

            if (payloadType == 3) {
                // GSM is converted by calling the Tritonus provider directly, whereas the PCMU and
                // PCMA branches ask AudioSystem for a converter.
                GSMFormatConversionProvider gsmFramework = new GSMFormatConversionProvider();

                this.playbackInputStream = new AudioInputStream(this.rtpStream, sourceFormat, AudioSystem.NOT_SPECIFIED);

                this.targetInputStream = gsmFramework.getAudioInputStream(targetFormat,
                        this.playbackInputStream);
            }

            if (payloadType == 8) {
                this.playbackInputStream = new AudioInputStream(this.rtpStream, sourceFormat, AudioSystem.NOT_SPECIFIED);

                this.targetInputStream = AudioSystem.getAudioInputStream(targetFormat,
                        this.playbackInputStream);
            }

            if (this.targetInputStream == null) {
                SipLogger.debug("Play: Unable to convert stream of format " + sourceFormat
                        + " to format " + targetFormat);
                return;
            }

            // The read buffer is sized from the source format, and each read asks the converted
            // stream for at most that many bytes.
            int frameSize = AudioUtil.getPCMBufferSize(sourceFormat);

            byte[] buffer = new byte[frameSize];

            SipLogger.debug("Play: Starting Source Data Line : " + frameSize + " / " + frameSize);

            // The line is started before the first write so queued frames begin playing as soon as
            // they are written.
            sourceLine.start();
            int i = 0;
            int errors = 0;

            // The for-update resets read and left, while errors carries the error count from one
            // failed iteration to the next.
            readLoop: for (int read = 0, offset = 0, left = 0; this.active; read = 0, left = 0) {
                try {
                    // This read can block while waiting for RTP data; stopProcessing closes the
                    // stream from another thread so it fails or returns, and the loop condition
                    // then sees active as false.
                    read = this.targetInputStream.read(buffer, 0, frameSize);

                    if (read == -1) {
                        SipLogger.debug("Play: Audio Data Read : EOF");
                        break;
                    }

                    // When the inherited silence flag is set, the frame is zeroed but still
                    // written, so the line keeps receiving data at the normal pace while output is
                    // muted.
                    if (silence) {
                        for (i = 0; i < read; i++) {
                            buffer[i] = 0;
                        }
                    }
                    else {
                        // A frame is dropped only when the line cannot take all of it right now
                        // and AudioUtil.checkSilence, given silenceRange, reports it silent. For
                        // example, 320 bytes read with 100 bytes free drops a frame reported
                        // silent, while any other frame is written and waits for room.
                        if (read > sourceLine.available() && AudioUtil.checkSilence(buffer,
                                silenceRange)) {
                            continue;
                        }
                    }

                    offset = 0;
                    left = read;

                    // write may accept fewer bytes than asked, so offset and left advance until
                    // the whole frame is queued.
                    while (left > 0) {
                        int write = sourceLine.write(buffer, offset, left);
                        offset += write;
                        left -= write;
                    }

                    // Any successful frame resets the count, so only consecutive failures count
                    // toward the limit.
                    errors = 0;

                }
                catch (Exception e) {
                    // errors is the consecutive error counter
                    if (errors % 10 == 0) {
                        // errors is tested before it is incremented, so the 1st, 11th, 21st and
                        // later every tenth consecutive failure is logged.
                        SipLogger.debug("Play: Audio Error : " + e.getMessage());
                        SipLogger.error("run", e);
                    }

                    // The 1001st consecutive failure raises errors to 1001 and ends the loop. An
                    // exception caused by stopProcessing closing the stream also ends it, because
                    // the loop condition rechecks active.
                    if (++errors > 1000) {
                        break readLoop;
                    }

                }
            }

        }
        catch (Exception e) {
            // Failures outside the per-frame handler, such as building the converters, end
            // playback after being logged.
            SipLogger.error("run", e);
        }
        finally {
            // Cleanup runs on every exit once a line was obtained, including the early returns
            // above.
            if (sourceLine != null) {
                SipLogger.debug("Play: Closing Source Data Line...");
                // drain waits until queued audio has played; stop, flush and close then release
                // the line. Close errors on the streams are ignored, since stopProcessing may
                // already have closed them.
                sourceLine.drain();
                sourceLine.stop();
                sourceLine.flush();
                sourceLine.close();
                sourceLine = null;

                try {
                    this.playbackInputStream.close();
                }
                catch (Exception e) {
                }

                this.playbackInputStream = null;

                try {
                    this.targetInputStream.close();
                }
                catch (Exception e) {
                }

                this.targetInputStream = null;

                SipLogger.debug("Play: ...done!");
            }
        }

    }

    /**
     * Arrêter la lecture
     */
    @Override
    public void stopProcessing() {
        // Runs on a thread other than the playback loop.
        SipLogger.debug("Play: StopProcessing()");

        // active is cleared before the streams are closed, so when the blocked read fails or
        // returns, the loop stops instead of reading again.
        this.active = false;

        // The fields are copied to locals because the playback thread may set them to null in its
        // finally block at the same moment.
        AudioInputStream target = this.targetInputStream;
        if (target != null) {
            try {
                SipLogger.debug("Play: stopping targetInputStream...");
                target.close();
                SipLogger.debug("Play: ...done!");
            }
            catch (IOException ioe) {
            }
        }

        // The raw codec-format stream is closed after the converted one; an exception from either
        // is swallowed so stopping always completes.
        AudioInputStream playback = this.playbackInputStream;
        if (playback != null) {
            try {
                SipLogger.debug("Play: stopping playbackInputStream...");
                playback.close();
                SipLogger.debug("Play: ...done!");
            }
            catch (Exception e1) {
            }
        }

    }

    /**
     * Point d'entrée du Thread de lecture.
     * 
     * Cette méthode est utilisée pour la lecture des sessions Speex
     */
    protected void playSpeex() {
        AudioFormat playFormat = null;
        byte[] buffer = null;
        byte[] pcmBuffer = null;
        int frameSize = 0;
        int offset = 0;
        int written = 0;
        int encFrameSize = 0;
        int bodybytes = 0;
        int extra = 0;
        int mode = 0;
        int read = 0;
        int decPayloadSize = 0;
        int decoded = 0;
        int vbrQuality = 8;
        SpeexDecoder decoder = null;

        try {
            SipLogger.debug("Play: Using Speex Audio Codec!");

            this.sourceLine = null;
            // Output format, mixer choice and line size follow the same steps as run(), but here
            // any failure while opening the line ends the method.
            playFormat = AudioUtil.getPCMFormat8000();
            frameSize = AudioUtil.getPCMBufferSize(playFormat);

            try {
                if (getAudioProperties() != null && getAudioProperties().getSpeakerMixer() != null) {
                    try {
                        this.sourceLine = AudioControl.getSourceDataLine(getAudioProperties()
                                .getSpeakerMixer(), playFormat);
                    }
                    catch (Exception e1) {
                        this.sourceLine = null;
                        SipLogger.error("getSourceDataLine", e1);
                    }
                }

                if (this.sourceLine == null) {
                    SipLogger.debug("Play: Using Default Mixer!");

                    this.sourceLine = AudioSystem.getSourceDataLine(playFormat);
                }

                SipLogger.debug("Play: SourceDataLine : " + this.sourceLine.getLineInfo());

                this.sourceLine.open(playFormat, frameSize * bufferFactor);

                setMinVolume(this.sourceLine);

            }
            catch (LineUnavailableException e) {
                SipLogger.error("playSpeex", e);
                return;
            }
            catch (SecurityException e) {
                SipLogger.error("playSpeex", e);
                return;
            }
            catch (Exception e) {
                SipLogger.error("playSpeex", e);
                return;
            }

            // The Speex mode follows the output sample rate: 8000 Hz is below 12000 and selects
            // narrowband mode 0, 16000 selects mode 1, and 24000 or more selects mode 2.
            if (playFormat.getSampleRate() < 12000) {
                // 8 kHz (Narrowband)
                mode = 0;
            }
            else if (playFormat.getSampleRate() < 24000) {
                // 16 kHz (Wideband)
                mode = 1;
            }
            else {
                // 32 kHz (Ultra-wideband)
                mode = 2;
            }

            // Each RTP read fills at most 500 bytes of this payload buffer.
            decPayloadSize = 500;
            buffer = new byte[decPayloadSize];
            decoder = new SpeexDecoder();

            SipLogger.debug("Play: Using mode: " + mode + ", sampleRate: "
                    + playFormat.getSampleRate() + ", channels: " + playFormat.getChannels()
                    + ", quality: " + vbrQuality);

            // The decoder is configured with the same mode, sample rate and channel count as the
            // output line, so decoded PCM can be written without conversion.
            decoder.init(mode, (int) playFormat.getSampleRate(), playFormat.getChannels(), true);
            extra = 0;

            // encFrameSize is the encoded frame length in bits at quality 8, summed over the bands
            // the mode uses. With more than one channel, extra becomes 1, 2 or 3 bytes for modes
            // 0, 1 and 2.
            switch (mode) {
            case 0:
                // 8 kHZ (Narrowband)
                encFrameSize = NbEncoder.NB_FRAME_SIZE[NbEncoder.NB_QUALITY_MAP[vbrQuality]];

                if (playFormat.getChannels() > 1) {
                    extra = 1;
                }

                break;

            case 1:
                // 16 kHz (Wideband)
                int encNnFrameSize = SbEncoder.NB_FRAME_SIZE[SbEncoder.NB_QUALITY_MAP[vbrQuality]];
                int encWbFrameSize = SbEncoder.SB_FRAME_SIZE[SbEncoder.WB_QUALITY_MAP[vbrQuality]];
                encFrameSize = encNnFrameSize + encWbFrameSize;

                if (playFormat.getChannels() > 1) {
                    extra = 2;
                }
                break;

            case 2:
                // 32 kHz (Ultra-wideband)
                int encUwbFrameSize = SbEncoder.SB_FRAME_SIZE[SbEncoder.UWB_QUALITY_MAP[vbrQuality]];
                int encInnFrameSize = SbEncoder.NB_FRAME_SIZE[SbEncoder.NB_QUALITY_MAP[vbrQuality]];
                int encIwFrameSize = SbEncoder.SB_FRAME_SIZE[SbEncoder.WB_QUALITY_MAP[vbrQuality]];
                encFrameSize = encInnFrameSize + encIwFrameSize + encUwbFrameSize;

                if (playFormat.getChannels() > 1) {
                    extra = 3;
                }
                break;
            }

            // Adding 7 and shifting right by 3 rounds bits up to whole bytes; for example 160 bits
            // give 20 bytes and 161 bits give 21.
            bodybytes = (encFrameSize + 7) >> 3;

            if (playFormat.getChannels() > 1) {
                // extra bytes for the stereo layer
                bodybytes += extra;
            }

            SipLogger.debug("Bodybytes : " + bodybytes + " / " + mode);

            // The PCM output buffer holds one frame of the output format and is reused for every
            // packet.
            this.sourceLine.start();
            frameSize = AudioUtil.getPCMBufferSize(playFormat);
            pcmBuffer = new byte[frameSize];

            int i = 0;

            while (this.active) {
                try {
                    // A failed or finished read ends playback, whereas a corrupt packet below is
                    // only logged and the loop moves on.
                    read = this.rtpStream.read(buffer, 0, decPayloadSize);

                    if (read == -1) {
                        break;
                    }
                }
                catch (IOException ioe) {
                    SipLogger.error("playSpeex", ioe);
                    break;
                }

                try {
                    decoder.processData(buffer, 0, read);
                }
                catch (StreamCorruptedException sce) {
                    SipLogger.error("playSpeex", sce);
                }

                // Output is fetched even when processData threw; decoded is the count of PCM bytes
                // placed in pcmBuffer, and the write loop below uses it as the length.
                decoded = decoder.getProcessedData(pcmBuffer, 0);
                offset = 0;

                if (this.silence) {
                    for (i = 0; i < decoded; i++) {
                        pcmBuffer[i] = 0;
                    }
                }
                else {
                    // Muting and dropping of silent frames follow the same rules as the conversion
                    // path in run().
                    if (decoded > this.sourceLine.available() && AudioUtil.checkSilence(pcmBuffer,
                            silenceRange)) {
                        continue;
                    }
                }

                // Partial writes are repeated from the new offset until the whole decoded frame is
                // queued.
                while (decoded > 0) {
                    written = this.sourceLine.write(pcmBuffer, offset, decoded);
                    offset += written;
                    decoded -= written;
                }
            }
        }
        catch (Exception e) {
            SipLogger.error("playSpeex", e);
        }
        finally {
            // This path opens no converted streams, so only the line is released and the stream
            // fields are cleared.
            if (this.sourceLine != null) {
                SipLogger.debug("Play: Closing Source Data Line...");
                this.sourceLine.drain();
                this.sourceLine.stop();
                this.sourceLine.flush();
                this.sourceLine.close();
                this.sourceLine = null;
                this.playbackInputStream = null;
                this.targetInputStream = null;
                SipLogger.debug("Play: ...done!");
            }
        }
    }

    /**
     * Point d'entrée du Thread de lecture.
     * 
     * Cette méthode est utilisée pour la lecture des sessions iLBC
     */
    protected void playILBC() {
        AudioFormat playFormat = null;
        byte[] audiobuffer = null;
        byte[] buffer = null;
        int audioframesize = 0;
        int decPayloadSize = 0;
        int decoded = 0;
        ILBCDecoder decoder = null;
        int offset = 0;
        int written = 0;
        int read = 0;

        try {
            SipLogger.debug("Play: Using iLBC Audio Codec!");

            this.sourceLine = null;
            // Setup matches playSpeex: PCM output line on the configured or default mixer, sized
            // by bufferFactor, and any failure while opening it ends the method.
            playFormat = AudioUtil.getPCMFormat8000();
            audioframesize = AudioUtil.getPCMBufferSize(playFormat);

            try {
                if (getAudioProperties() != null && getAudioProperties().getSpeakerMixer() != null) {
                    try {
                        this.sourceLine = AudioControl.getSourceDataLine(getAudioProperties()
                                .getSpeakerMixer(), playFormat);
                    }
                    catch (Exception e1) {
                        this.sourceLine = null;
                        SipLogger.error("getSourceDataLine", e1);
                    }
                }

                if (this.sourceLine == null) {
                    SipLogger.debug("Play: Using Default Mixer!");

                    this.sourceLine = AudioSystem.getSourceDataLine(playFormat);
                }

                SipLogger.debug("Play: SourceDataLine : " + this.sourceLine.getLineInfo());

                this.sourceLine.open(playFormat, audioframesize * bufferFactor);

                setMinVolume(this.sourceLine);

            }
            catch (LineUnavailableException e) {
                SipLogger.error("playILBC", e);
                return;
            }
            catch (SecurityException e) {
                SipLogger.error("playILBC", e);
                return;
            }
            catch (Exception e) {
                SipLogger.error("playILBC", e);
                return;
            }

            decoder = new ILBCDecoder();
            this.sourceLine.start();
            audioframesize = AudioUtil.getPCMBufferSize(playFormat);
            audiobuffer = new byte[audioframesize];
            // The packet buffer is sized to the decoder's largest packet, so each RTP read is
            // capped at that length.
            decPayloadSize = decoder.getMAXPacketSize();
            buffer = new byte[decPayloadSize];

            while (this.active) {
                // Unlike playSpeex, an IOException from this read is not caught in the loop; it
                // reaches the outer handler and ends playback.
                read = this.rtpStream.read(buffer, 0, decPayloadSize);

                if (read == -1) {
                    break;
                }

                // if decoding fails, nothing is written for this packet
                decoded = 0;

                try {
                    // audioframesize is the capacity of audiobuffer. On failure, decoded stays 0.
                    decoded = decoder.process(buffer, read, audiobuffer, audioframesize);
                }
                catch (Exception e) {
                    SipLogger.error("playILBC", e);
                }

                // offset restarts at zero for each packet because audiobuffer is refilled from its
                // start.
                offset = 0;

                // Muting and dropping of silent frames follow the same rules as the conversion
                // path in run().
                if (this.silence) {
                    for (int i = 0; i < decoded; i++) {
                        audiobuffer[i] = 0;
                    }
                }
                else {
                    if (decoded > this.sourceLine.available() && AudioUtil.checkSilence(audiobuffer,
                            silenceRange)) {
                        continue;
                    }
                }

                // Partial writes are repeated until all decoded bytes are queued; when decoding
                // failed, decoded is 0 and nothing is written.
                while (decoded > 0) {
                    written = this.sourceLine.write(audiobuffer, offset, decoded);
                    offset += written;
                    decoded -= written;
                }
            }
        }
        catch (IOException ioe) {
            SipLogger.error("playILBC", ioe);
        }
        catch (Exception e) {
            SipLogger.error("playILBC", e);
        }
        finally {
            // As in playSpeex, only the line needs releasing, and the stream fields are simply
            // cleared.
            if (this.sourceLine != null) {
                SipLogger.debug("Play: Closing Source Data Line...");
                this.sourceLine.drain();
                this.sourceLine.stop();
                this.sourceLine.flush();
                this.sourceLine.close();
                this.sourceLine = null;
                this.playbackInputStream = null;
                this.targetInputStream = null;
                SipLogger.debug("Play: ...done!");
            }
        }
    }

}
