/*
 * Turns Speex RTP payloads into PCM in the 8000 Hz format from AudioUtil. The constructor sets up
 * one Speex decoder in mode 0 with that format's rate and channel count. Each decodePacket call
 * feeds a whole payload to that decoder and copies the decoded bytes into the caller's array. It
 * returns how many bytes were written, or 0 when the stream is corrupted.
 */
package com.telnevex.sip.audio.decoder;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPPacket;
import com.telnevex.sip.audio.AudioUtil;

import java.io.StreamCorruptedException;

import javaport.sound.sampled.AudioFormat;

import org.xiph.speex.SpeexDecoder;

/**
 * 
 * <p>
 * <b>Beschreibung:<b>
 * </p>
 * <p>
 * SPEEX based implementation of the {@link AudioDecoder} class
 * </p>
 */
public class SPEEXDecoder extends AudioDecoder {

  protected SpeexDecoder speexDecoder = new SpeexDecoder();

  public SPEEXDecoder() {

    AudioFormat decodedFormat = AudioUtil.getPCMFormat8000();

    // Speex decoder initialisieren
    int mode = 0; // Möglichkeiten: 0 <= mode <= 2
    SipLogger.debug("Play: Using mode: " + mode + ", sampleRate: "
        + decodedFormat.getSampleRate() + ", channels: "
        + decodedFormat.getChannels());

    // Mode 0 is Speex narrowband, which matches the 8000 Hz output; the last argument turns on the
    // decoder's enhancement.
    speexDecoder.init(mode, (int) (decodedFormat.getSampleRate()),
        decodedFormat.getChannels(), true);

  }

  @Override
  public int decodePacket(RTPPacket packet, byte[] decodedData) {

    try {
      // The whole payload array, from 0 to its length, is handed to the decoder in one call.
      speexDecoder.processData(packet.getData(), 0, packet.getData().length);
    }
    catch (StreamCorruptedException e) {
      SipLogger.error("playSpeex", e);
      return 0;
    }
    // Copies the decoded output into decodedData at offset 0 and returns the byte count the
    // library reports.
    return speexDecoder.getProcessedData(decodedData, 0);

  }

}
