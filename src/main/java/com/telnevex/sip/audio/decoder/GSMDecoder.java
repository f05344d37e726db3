/*
 * Supplies PCM from GSM RTP payloads in the 8000 Hz format that AudioUtil gives. The constructor
 * reads that format once to fix the output byte order and the byte count reported per packet.
 * decodePacket writes samples into the caller's array from offset 0 and returns that count, or 0
 * when the frame is rejected.
 */
package com.telnevex.sip.audio.decoder;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPPacket;
import com.telnevex.sip.audio.AudioUtil;

import javaport.sound.sampled.AudioFormat;

import org.tritonus.lowlevel.gsm.InvalidGSMFrameException;

/**
 * 
 * <p>
 * <b>Beschreibung:<b>
 * </p>
 * <p>
 * GSM based implementation of the {@link AudioDecoder} class
 * </p>
 */
public class GSMDecoder extends AudioDecoder {

  /**
   * One codec instance, kept for the decoder's life and reused for every packet.
   */
  protected org.tritonus.lowlevel.gsm.GSMDecoder decoder = new org.tritonus.lowlevel.gsm.GSMDecoder();
  protected int pcmPacketSize;
  protected boolean isBigEndian;

  public GSMDecoder() {

    AudioFormat decodedFormat = AudioUtil.getPCMFormat8000();
    // Byte count reported for each decoded frame; it comes from the format, not from what the
    // codec wrote.
    pcmPacketSize = AudioUtil.getPCMBufferSize(decodedFormat);
    isBigEndian = decodedFormat.isBigEndian();
  }

  @Override
  public int decodePacket(RTPPacket packet, byte[] decodedData) {

    try {
      // The payload is read from offset 0, and decodedData must have room for one whole decoded
      // frame.
      decoder.decode(packet.getData(), 0, decodedData, 0, isBigEndian);
    }
    catch (InvalidGSMFrameException e) {
      SipLogger.error("Invalid GSM Frame!");
      // Returning 0 tells the caller that nothing usable was written for this packet.
      return 0;
    }
    return this.pcmPacketSize;
  }

}
