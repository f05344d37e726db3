/*
 * Encodes captured PCM with Speex and adapts the quality to the data rate that the RTP session
 * reports. setSourceStream picks the mode from the sample rate, starts the encoder at quality 8
 * and arms the quality timer. Each packet call reads from the stream, picks a new quality once the
 * timer has run out, and encodes what it read into a new array. getSilencePacket does the same
 * with the read bytes zeroed. Both return null at end of stream or on a read error.
 */
package com.telnevex.sip.audio.encoder;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;

import java.io.IOException;

import javaport.sound.sampled.AudioFormat;
import javaport.sound.sampled.AudioInputStream;

import org.xiph.speex.SpeexEncoder;

/**
 * 
 * <p>
 * <b>Beschreibung:<b>
 * </p>
 * <p>
 * Implementation for the SPEEX audio codec based on
 * {@link com.telnevex.sip.audio.encoder.AudioEncoder AudioEncoder}
 * </p>
 */
@SuppressWarnings("boxing")
public class SPEEXEncoder extends AudioEncoder {

  /**
   * Asked only for its data rate when the quality is re-chosen.
   */
  protected RTPSession rtpSession = null;
  protected float sampleRate = 0;
  protected int channels = 2;
  protected int mode = 0;
  protected int quality = 8;
  protected SpeexEncoder speexEncoder = null;
  protected byte[] sourceBuffer = null;
  protected int bufferSize = 0;
  /**
   * Time in milliseconds after which the next quality check runs.
   */
  protected long qTimer = 0;

  public SPEEXEncoder(RTPSession session) {

    rtpSession = session;
  }

  @Override
  public byte[] getEncodedPacket() {
    byte[] speexData = null;

    try {
      packetCount++;
      int readBytes = sourceStream.read(sourceBuffer, 0, bufferSize);

      // Every 5 seconds (6 after setup) the quality is re-chosen and applied to the encoder.
      // This runs before readBytes is checked, so it also happens at end of stream.
      if (System.currentTimeMillis() > qTimer) {

        int newQuality = getQualityByBandwith();

        // same quality as before: try a higher one
        if (newQuality == quality && newQuality < 8) {
          // Steps up by 3 from low settings and by 1 from 6 or 7; for example 4 becomes 7, 7
          // becomes 8, and 8 stays put.
          if (newQuality <= 5)
            newQuality += 3;
          else
            newQuality += 1;

        }

        // A result that differs from the current one is applied as it is, so a drop in rate lowers
        // quality at once; for example quality 8 with a rate of 16 gives 4.
        quality = newQuality;
        // Only the quality is changed. Mode, rate, channels, settings and codec state stay the same.
        speexEncoder.getEncoder().setQuality(quality);
        SipLogger.debug("Quality : " + quality);
        qTimer = System.currentTimeMillis() + 5000;
      }

      if (readBytes != -1) {
        checkSilence(sourceBuffer);
        speexEncoder.processData(sourceBuffer, 0, readBytes);
        // A new array is sized to what the encoder produced, so callers may keep each packet.
        speexData = new byte[speexEncoder.getProcessedDataByteSize()];
        speexEncoder.getProcessedData(speexData, 0);
      }
    }
    catch (IOException e1) {
    }

    return speexData;
  }

  @Override
  public byte[] getSilencePacket() {
    byte[] speexData = null;

    try {
      packetCount++;
      int readBytes = sourceStream.read(sourceBuffer, 0, bufferSize);
      // Zeroing covers only the bytes read; on -1 nothing is touched.
      for (int i = 0; i < readBytes; i++) {
        sourceBuffer[i] = 0x00;
      }

      if (System.currentTimeMillis() > qTimer) {

        int newQuality = getQualityByBandwith();

        // same quality as before: try a higher one
        if (newQuality == quality && newQuality < 8) {
          if (newQuality <= 5)
            newQuality += 3;
          else
            newQuality += 1;

        }

        quality = newQuality;
        speexEncoder.getEncoder().setQuality(quality);
        SipLogger.debug("Quality : " + quality);
        qTimer = System.currentTimeMillis() + 5000;
      }

      if (readBytes != -1) {
        speexEncoder.processData(sourceBuffer, 0, readBytes);
        speexData = new byte[speexEncoder.getProcessedDataByteSize()];
        speexEncoder.getProcessedData(speexData, 0);
      }
    }
    catch (IOException e1) {
    }

    return speexData;
  }

  @Override
  public void setSourceStream(AudioInputStream sourceStream) {

    AudioFormat captureFormat = sourceStream.getFormat();
    sampleRate = captureFormat.getSampleRate();
    channels = captureFormat.getChannels();

    // Speex encoder initialisieren
    mode = 0;

    // Below 12000 Hz gives mode 0, below 24000 Hz mode 1, and anything higher mode 2; for example
    // 16000 Hz gives mode 1.
    if (sampleRate < 12000) {
      mode = 0;
    }
    else
      if (sampleRate < 24000) {
        mode = 1;
      }
      else {
        mode = 2;
      }

    quality = 8;
    speexEncoder = new SpeexEncoder();
    SipLogger.debug("Capture: Using mode: " + mode + ", sampleRate: "
        + sampleRate + ", channels: " + channels + ", quality: " + quality);
    speexEncoder.init(mode, quality, (int)sampleRate, channels);
    // Complexity is fixed at 7, and voice activity detection and discontinuous transmission are
    // both turned off.
    speexEncoder.getEncoder().setComplexity(7);
    speexEncoder.getEncoder().setVad(false);
    speexEncoder.getEncoder().setDtx(false);

    // Bytes for one frame of 16-bit samples across all channels; a 160-sample frame in mono gives
    // 320.
    bufferSize = channels * 2 * speexEncoder.getFrameSize();
    SipLogger.debug("Capture: Speex Framesize : " + bufferSize + " / "
        + speexEncoder.getFrameSize());
    // Reads stop at bufferSize, so only the start of this larger array is filled.
    sourceBuffer = new byte[50000];
    qTimer = System.currentTimeMillis() + 6000;

    super.setSourceStream(sourceStream);
  }

  /**
   * Maps the session's data rate to a quality: 22 or more gives 8, above 18 gives 6, above 15
   * gives 4, above 13 gives 2, and anything else gives 1. For example 20 gives 6 and 13 gives 1.
   */
  protected int getQualityByBandwith() {

    if (rtpSession.getDataRate() >= 22)
      return 8;

    if (rtpSession.getDataRate() > 18)
      return 6;

    if (rtpSession.getDataRate() > 15)
      return 4;

    if (rtpSession.getDataRate() > 13)
      return 2;

    return 1;
  }
}
