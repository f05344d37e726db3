/*
 * Produces u-law packets by converting the capture stream to AudioUtil's u-law format and reading
 * one buffer per call. setSourceStream must run first to build the converting stream and size the
 * buffers from that format. getEncodedPacket passes the read bytes through. getSilencePacket
 * consumes the same input but fills the packet with the silence byte, so timing stays the same.
 * Both return null at end of stream or on a read error.
 */
package com.telnevex.sip.audio.encoder;

import com.telnevex.sip.audio.AudioUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javaport.sound.sampled.AudioFormat;
import javaport.sound.sampled.AudioInputStream;
import javaport.sound.sampled.AudioSystem;

/**
 * 
 * <p>
 * <b>Beschreibung:<b>
 * </p>
 * <p>
 * Implementation for the ULAW audio codec based on
 * {@link com.telnevex.sip.audio.encoder.AudioEncoder AudioEncoder}
 * </p>
 */
@SuppressWarnings("boxing")
public class ULAWEncoder extends AudioEncoder {

  /**
   * Reused for every read; its length equals bufferSize.
   */
  protected byte[] sourceBuffer = null;
  protected int bufferSize = 0;
  protected ByteArrayOutputStream baos = null;

  @Override
  public byte[] getEncodedPacket() {
    byte[] encodedBytes = null;
    try {
      packetCount++;
      int readBytes = sourceStream.read(sourceBuffer, 0, bufferSize);

      if (readBytes != -1) {
        // Clearing first keeps each packet to this read's bytes, and toByteArray hands the caller
        // its own copy.
        baos.reset();
        baos.write(sourceBuffer, 0, readBytes);
        encodedBytes = baos.toByteArray();
      }
    }
    catch (IOException e1) {
    }
    return encodedBytes;
  }

  @Override
  public byte[] getSilencePacket() {
    byte[] encodedBytes = null;
    try {
      packetCount++;
      int readBytes = sourceStream.read(sourceBuffer, 0, bufferSize);

      // Only the bytes read are replaced, so the silence packet has the same length as the input
      // consumed.
      if (readBytes != -1) {
        // 0xFF is the u-law encoding of silence
        for (int i = 0; i< readBytes; i++) {
          sourceBuffer[i] = (byte)255;
        }

        baos.reset();
        baos.write(sourceBuffer, 0, readBytes);
        encodedBytes = baos.toByteArray();
      }
    }
    catch (IOException e1) {
    }

    return encodedBytes;
  }

  @Override
  public void setSourceStream(AudioInputStream sourceStream) {

    AudioFormat audioFormat = AudioUtil.getULAWFormat();
    AudioInputStream audioInputStream =
        AudioSystem.getAudioInputStream(audioFormat,
            sourceStream);
    // The packet size comes from the PCM helper applied to the u-law format.
    bufferSize = AudioUtil.getPCMBufferSize(audioFormat);
    sourceBuffer = new byte[bufferSize];
    baos = new ByteArrayOutputStream(bufferSize);

    super.setSourceStream(audioInputStream);
  }

}
