/*
 * Encodes captured PCM into GSM frames, turning 160 16-bit samples into one 33-byte frame per
 * call. setSourceStream sizes the read buffer from the stream's format and records its byte order.
 * Each packet call reads one buffer, converts the first 160 samples to shorts in that order, and
 * encodes them. getSilencePacket reads the same amount but encodes zeroed samples. Both return
 * null at end of stream or on a read error.
 */
package com.telnevex.sip.audio.encoder;

import com.telnevex.sip.audio.AudioUtil;

import java.io.IOException;

import javaport.sound.sampled.AudioInputStream;

import org.tritonus.lowlevel.gsm.Encoder;
import org.tritonus.share.sampled.TConversionTool;

/**
 * 
 * <p>
 * <b>Beschreibung:<b>
 * </p>
 * <p>
 * Implementation for the GSM audio codec based on
 * {@link com.telnevex.sip.audio.encoder.AudioEncoder AudioEncoder}
 * </p>
 */
@SuppressWarnings("boxing")
public class GSMEncoder extends AudioEncoder {

  protected byte[] sourceBuffer = null;
  protected int bufferSize = 0;
  protected Encoder encoder = new Encoder();
  protected boolean isBigEndian;
  /**
   * Holds 160 samples, so the read buffer must hold at least 320 bytes for the conversion loop.
   */
  protected short[] shortBuffer = new short[160];
  /**
   * Every call returns this same array, so a packet the caller keeps is overwritten by the next
   * encode.
   */
  protected byte[] outputBuffer = new byte[33];

  @Override
  public byte[] getEncodedPacket() {
    byte[] encodedBytes = null;
    try {
      packetCount++;
      int readBytes = sourceStream.read(sourceBuffer, 0, bufferSize);
      if (readBytes != -1) {
        checkSilence(sourceBuffer);
        for (int i = 0; i < 160; i ++)
          shortBuffer[i] =
              TConversionTool.bytesToShort16(sourceBuffer, i * 2, isBigEndian);
        encoder.encode(shortBuffer, outputBuffer);
        encodedBytes = outputBuffer;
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
      // The readBytes check sits in the loop condition, so the whole buffer is zeroed only when
      // something was read.
      for (int i = 0; readBytes != -1 && i < bufferSize; i++) {
        sourceBuffer[i] = 0x00;
      }
      if (readBytes != -1) {
        for (int i = 0; i < 160; i ++)
          shortBuffer[i] =
              TConversionTool.bytesToShort16(sourceBuffer, i * 2, isBigEndian);
        encoder.encode(shortBuffer, outputBuffer);
        encodedBytes = outputBuffer;
      }
    }
    catch (IOException e1) {
    }
    return encodedBytes;
  }

  @Override
  public void setSourceStream(AudioInputStream sourceStream) {

    bufferSize = AudioUtil.getPCMBufferSize(sourceStream.getFormat());
    sourceBuffer = new byte[bufferSize];
    // Recorded so that later conversions read samples in the stream's own byte order.
    isBigEndian = sourceStream.getFormat().isBigEndian();
    super.setSourceStream(sourceStream);
  }

}
