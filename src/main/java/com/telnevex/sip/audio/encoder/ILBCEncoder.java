/*
 * Encodes captured PCM with iLBC. setSourceStream creates and opens a fresh encoder for each
 * stream, then sizes the output array from the encoder's packet size and the read buffer from the
 * stream's PCM format. Each packet call reads one buffer and encodes the bytes actually read. Both
 * methods return the same output array each time, or null at end of stream, and they log any
 * exception instead of throwing it.
 */
package com.telnevex.sip.audio.encoder;

import com.telnevex.logger.SipLogger;
import com.telnevex.sip.audio.AudioUtil;

import javaport.sound.sampled.AudioInputStream;

/**
 * 
 * <p>
 * <b>Beschreibung:<b>
 * </p>
 * <p>
 * Implementation for the iLBC audio codec based on
 * {@link com.telnevex.sip.audio.encoder.AudioEncoder AudioEncoder}
 * </p>
 */
public class ILBCEncoder extends AudioEncoder {

  protected net.java.sip.communicator.impl.media.codec.ilbc.ILBCEncoder encoder;
  protected byte[] sourceBuffer = null;
  protected int bufferSize = 0;
  /**
   * Sized once per stream to the encoder's packet size and reused for every packet.
   */
  byte[] outputBuffer = null;

  public ILBCEncoder() {

  }

  @Override
  public byte[] getEncodedPacket() {
    try {
      int readBytes;
      packetCount++;
      readBytes = this.sourceStream.read(sourceBuffer, 0, bufferSize);
      if (readBytes != -1) {
        checkSilence(sourceBuffer);
        // Only readBytes bytes are passed, so a short read gives the encoder less input than a
        // full buffer.
        encoder.process(sourceBuffer, readBytes, outputBuffer,
            outputBuffer.length);
        return outputBuffer;
      }

    }
    catch (Exception e) {
      SipLogger.error("ILBCEncoder:getEncodedPacket", e);
    }
    return null;
  }

  /* (non-Javadoc)
   * @see com.telnevex.sip.audio.encoder.AudioEncoder#getSilencePacket()
   */
  @Override
  public byte[] getSilencePacket() {
    try {
      packetCount++;
      int readBytes;
      readBytes = this.sourceStream.read(sourceBuffer, 0, bufferSize);

      // On a -1 read this loop does nothing, and the null return below follows.
      for (int i = 0; i < readBytes; i++) {
        sourceBuffer[i] = 0x00;
      }
      if (readBytes != -1) {
        encoder.process(sourceBuffer, readBytes, outputBuffer,
            outputBuffer.length);
        return outputBuffer;
      }
    }
    catch (Exception e) {
      SipLogger.error("ILBCEncoder:getEncodedPacket", e);
    }
    return null;
  }

  @Override
  public void setSourceStream(AudioInputStream sourceStream) {

    // The encoder is built here, not in the constructor, so no packet may be requested before a
    // stream is set.
    encoder = new net.java.sip.communicator.impl.media.codec.ilbc.ILBCEncoder();
    encoder.open();
    outputBuffer = new byte[encoder.getEncodedPacketSize()];
    sourceBuffer = new byte[AudioUtil.getPCMBufferSize(sourceStream.getFormat())];
    bufferSize = sourceBuffer.length;
    SipLogger.debug("Capture: iLBC Framesize : " + bufferSize + " / "
        + encoder.getEncodedPacketSize());
    super.setSourceStream(sourceStream);
  }
}
