/*
 * Base for the codec encoders: it holds the source stream, the packet counters that subclasses
 * update, and the shared silence settings. Subclasses override setSourceStream to size their
 * buffers, then call this version to store the stream. The stream must be set before any packet is
 * requested.
 */
package com.telnevex.sip.audio.encoder;

import javaport.sound.sampled.AudioInputStream;

/**
 * 
 * <p>
 * <b>Beschreibung:<b>
 * </p>
 * <p>
 * Abstract base class for encoding audio streams
 * </p>
 */
public abstract class AudioEncoder {

  protected AudioInputStream sourceStream = null;
  protected int packetCount = 0;
  protected int silenceCount = 0;
  protected boolean checkSilence = true;
  /**
   * Static, so a change applies to every encoder instance at once.
   */
  protected static int silenceRange = 20;

  public abstract byte[] getEncodedPacket();

  public abstract byte[] getSilencePacket();

  public AudioInputStream getSourceStream() {

    return sourceStream;
  }

  public void setSourceStream(AudioInputStream sourceStream) {

    this.sourceStream = sourceStream;
  }

  /**
   * Percentage of silent packets among all requested, truncated to an int; for example 3 of 40
   * gives 7. Before any packet it returns 0, so the division never runs with a zero count.
   */
  public int getSilenceRatio() {

    if (packetCount == 0)
      return 0;

    return (int)((double)silenceCount / (double)packetCount * 100);
  }

  public boolean isCheckSilence() {

    return checkSilence;
  }

  public void setCheckSilence(boolean checkSilence) {

    this.checkSilence = checkSilence;
  }

  public void checkSilence(byte[] buffer) {

    if (!checkSilence)
      return;
  }

  /**
   * @return the silenceRange
   */
  public static int getSilenceRange() {

    return silenceRange;
  }

  /**
   * @param silenceRange the silenceRange to set
   */
  public static void setSilenceRange(int silenceRange) {

    AudioEncoder.silenceRange = silenceRange;
  }

}
